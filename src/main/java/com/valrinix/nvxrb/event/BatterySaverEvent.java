package com.valrinix.nvxrb.event;

/**
 * Posted on EventBus when the battery saver has stopped the running apps.
 */
public class BatterySaverEvent {
}
