package com.valrinix.nvxrb.event;

/**
 * Posted while the cooler works: the colour the toolbar and status bar take.
 */
public class CoolingDownEvent {
    public int color;

    public CoolingDownEvent(int color) {
        this.color = color;
    }
}
