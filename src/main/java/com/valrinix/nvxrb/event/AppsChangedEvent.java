package com.valrinix.nvxrb.event;

/**
 * Posted on the EventBus when a package shown in the app list was installed, changed or removed.
 */
public class AppsChangedEvent {
}
