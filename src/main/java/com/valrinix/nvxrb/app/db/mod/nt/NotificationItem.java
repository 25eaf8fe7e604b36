package com.valrinix.nvxrb.app.db.mod.nt;

/**
 * A notification the cleaner took away: its app, title, text and post time (epoch ms). id is the
 * row in NotificationHelper's table.
 */
public class NotificationItem {
    public long id;
    public final String packageName;
    public final String title;
    public final String text;
    public final long time;

    public NotificationItem(String packageName, String title, String text, long time) {
        this.packageName = packageName;
        this.title = title;
        this.text = text;
        this.time = time;
    }
}
