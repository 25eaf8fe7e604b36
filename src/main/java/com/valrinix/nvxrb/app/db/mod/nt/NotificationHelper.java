/*
 * Mirrors one SQLite table of cleaned notifications in an in-memory list: load rebuilds the list
 * from the table, while add and delete change the table and the list in the same call. These three
 * methods are synchronized on the instance, so the table and the list change together, and each
 * ends by posting its listener callbacks to the main looper. The SQLiteOpenHelper opens the
 * database file on the first readable or writable call and creates the table then.
 */
package com.valrinix.nvxrb.app.db.mod.nt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The cleaned notifications, newest first, kept in a small SQLite table. Listeners are told of a
 * reload, an addition and a deletion on the main thread, after the call that caused it returns.
 */
public class NotificationHelper {
    private static NotificationHelper instance;

    private final Context context;
    private final SQLiteOpenHelper db;
    /**
     * Posting through this handler delivers callbacks on the main thread even when the calling
     * method runs on another thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayList<NotificationItem> items = new ArrayList<>();
    private final List<ResetListener> resetListeners = new ArrayList<>();
    private final List<AddListener> addListeners = new ArrayList<>();
    private final List<RemoveListener> removeListeners = new ArrayList<>();

    public interface ResetListener {
        void onReset();
    }

    public interface AddListener {
        void onAdded(NotificationItem notification);
    }

    public interface RemoveListener {
        void onRemoved(NotificationItem notification);
    }

    /** One per application. */
    public static synchronized NotificationHelper get(Context context) {
        Context app = context.getApplicationContext();
        // Keyed on the application context, so a caller's Activity is never held by the singleton.
        if (instance == null || instance.context != app) {
            instance = new NotificationHelper(app);
        }
        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        db = new SQLiteOpenHelper(context, "notifications.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, title TEXT, text TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The items held now, newest first; the list itself, changed by add, delete and load. */
    public ArrayList<NotificationItem> getItems() {
        return items;
    }

    /** Reads the stored items, then calls onReset. */
    public synchronized void load() {
        items.clear();
        // Rows with the same time fall back to _id, newest insert first, so the order is fixed
        // across loads.
        Cursor c = db.getReadableDatabase().query("notification", new String[]{"_id", "package", "title", "text", "time"},
                null, null, null, null, "time DESC, _id DESC");
        try {
            while (c.moveToNext()) {
                // Column indexes follow the projection array: 0 _id, 1 package, 2 title, 3 text, 4
                // time.
                NotificationItem item = new NotificationItem(c.getString(1), c.getString(2), c.getString(3), c.getLong(4));
                item.id = c.getLong(0);
                items.add(item);
            }
        } finally {
            // Closed in finally so an exception while reading does not leave the cursor open.
            c.close();
        }
        // Posted rather than called, so listeners run on the main thread and never inside this
        // method's lock.
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ResetListener listener : new ArrayList<>(resetListeners)) {
                    listener.onReset();
                }
            }
        });
    }

    public synchronized void add(final NotificationItem item) {
        ContentValues values = new ContentValues();
        values.put("package", item.packageName);
        values.put("title", item.title);
        values.put("text", item.text);
        values.put("time", item.time);
        // insert returns the new row id, or -1 when the insert fails; delete later matches rows on
        // this id.
        item.id = db.getWritableDatabase().insert("notification", null, values);
        // Index 0 is where load's ordering puts the newest row.
        items.add(0, item);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AddListener listener : new ArrayList<>(addListeners)) {
                    listener.onAdded(item);
                }
            }
        });
    }

    public synchronized void delete(final NotificationItem item) {
        db.getWritableDatabase().delete("notification", "_id = ?", new String[]{String.valueOf(item.id)});
        // NotificationItem does not override equals, so this removes this exact object; an
        // equal-looking copy would stay in the list.
        items.remove(item);
        main.post(new Runnable() {
            @Override
            public void run() {
                for (RemoveListener listener : new ArrayList<>(removeListeners)) {
                    listener.onRemoved(item);
                }
            }
        });
    }

    public void register(ResetListener listener) {
        // Ignores a listener that is already registered, so it is not called twice per event.
        if (!resetListeners.contains(listener)) {
            resetListeners.add(listener);
        }
    }

    public void register(AddListener listener) {
        if (!addListeners.contains(listener)) {
            addListeners.add(listener);
        }
    }

    public void register(RemoveListener listener) {
        if (!removeListeners.contains(listener)) {
            removeListeners.add(listener);
        }
    }

    public void unregister(ResetListener listener) {
        resetListeners.remove(listener);
    }

    public void unregister(AddListener listener) {
        addListeners.remove(listener);
    }

    public void unregister(RemoveListener listener) {
        removeListeners.remove(listener);
    }
}
