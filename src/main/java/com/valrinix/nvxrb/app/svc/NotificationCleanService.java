/*
 * For each posted notification, four checks decide whether it is cleaned; one that passes is
 * copied into NotificationHelper first and only then cancelled from the status bar.
 */
package com.valrinix.nvxrb.app.svc;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valrinix.nvxrb.app.db.SettingsStore;
import com.valrinix.nvxrb.app.db.mod.apps.AppManager;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationHelper;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationItem;

/**
 * The notification cleaner: while it is on, a clearable notification of another app that the
 * filter does not keep is stored through NotificationHelper and cancelled.
 */
public class NotificationCleanService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // Skips when the cleaner is off, the notification can't be cleared, it is this app's own,
        // or the filter keeps its app.
        if (!new SettingsStore(this).isNotificationCleanEnabled() || !sbn.isClearable()
                || getPackageName().equals(pkg) || AppManager.getInstance(this).isSelected(pkg)) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        NotificationHelper.get(this).add(new NotificationItem(pkg, text(extras, Notification.EXTRA_TITLE),
                text(extras, Notification.EXTRA_TEXT), sbn.getPostTime()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The key form is used from API 21 on; older releases cancel by package, tag and id.
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(pkg, sbn.getTag(), sbn.getId());
        }
    }

    private static String text(Bundle extras, String key) {
        // Missing extras or a missing key give null rather than throwing.
        CharSequence value = extras == null ? null : extras.getCharSequence(key);
        return value == null ? null : value.toString();
    }
}
