package com.valrinix.nvxrb.event;

/**
 * Posted when the user checks or unchecks a junk item: the selected size has changed.
 */
public class SelectedSizeEvent {
}
