/*
 * Binds the RunningAppInfo at each list position to a row showing the app's icon, looked up
 * through the PackageManager, and its stored label.
 */
package com.valrinix.nvxrb.ui.adp;

import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.mm.RunningAppInfo;

import java.util.List;

/**
 * Shows running apps as icon and label, one item per app.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    /**
     * The caller's list, not a copy; after changing it, the caller has to send the matching notify
     * call for the rows to update.
     */
    private final List<RunningAppInfo> apps;

    public AppListAdapter(List<RunningAppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // so the row's layout params are read.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RunningAppInfo app = apps.get(position);
        PackageManager pm = holder.itemView.getContext().getPackageManager();
        try {
            holder.icon.setImageDrawable(pm.getApplicationIcon(app.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            // A package uninstalled since the scan has no icon, so the system's default activity
            // icon is shown.
            holder.icon.setImageDrawable(pm.getDefaultActivityIcon());
        }
        holder.label.setText(app.label);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            label = (TextView) itemView.findViewById(R.id.app_label);
        }
    }
}
