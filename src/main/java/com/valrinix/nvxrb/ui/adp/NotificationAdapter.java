package com.valrinix.nvxrb.ui.adp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationHelper;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationItem;

import java.util.ArrayList;

/**
 * Shows the cleaned notifications (app icon, title, text) in NotificationHelper's order. This list
 * has no dismiss mode: a swiped row is deleted, none is pinned, and hideAt only takes a row off
 * the screen.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
        items.addAll(NotificationHelper.get(context).getItems());
    }

    /** Shows the helper's items again. */
    public void reload() {
        items.clear();
        items.addAll(NotificationHelper.get(context).getItems());
        notifyDataSetChanged();
    }

    /** A new item goes on top; one already shown is left. */
    public void add(NotificationItem item) {
        if (!items.contains(item)) {
            items.add(0, item);
            notifyItemInserted(0);
        }
    }

    public void remove(NotificationItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            hideAt(position);
        }
    }

    /** Takes the row off the screen; the stored item stays. */
    public void hideAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    /** Takes the row off the screen and deletes its stored item. */
    public void deleteAt(int position) {
        NotificationItem item = items.get(position);
        hideAt(position);
        NotificationHelper.get(context).delete(item);
    }

    public boolean isDismissEnabled() {
        return false;
    }

    public boolean isPinnedAt(int position) {
        return false;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        PackageManager pm = context.getPackageManager();
        try {
            holder.icon.setImageDrawable(pm.getApplicationIcon(item.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageDrawable(pm.getDefaultActivityIcon());
        }
        holder.title.setText(item.title);
        holder.text.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            title = (TextView) itemView.findViewById(R.id.title);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
