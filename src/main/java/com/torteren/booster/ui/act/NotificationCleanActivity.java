/*
 * Lists the notifications held by NotificationHelper in a swipeable RecyclerView and keeps that
 * list and a clear-all button in step with the helper. Three listeners registered with the helper
 * update the adapter when items are added or removed or the list is reset. Each listener, a swipe
 * and the clear button recompute the button's visibility from the helper's current items. If this
 * app is not an enabled notification listener, onCreate opens the system listener settings. A
 * banner ad is placed in a container either from the value fetch returns at once or later from its
 * load callback.
 */
package com.torteren.booster.ui.act;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrinix.nvxrb.R;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationItem;
import com.valrinix.nvxrb.app.db.mod.nt.NotificationHelper;
import com.valrinix.nvxrb.util.ConfigUtil;
import com.valrinix.nvxrb.ui.adp.NotificationAdapter;
import com.valrinix.nvxrb.ui.view.ad.holder.BannerViewHolder;
import com.valrinix.nvxrb.ui.view.ad.holder.FacebookViewHolder;
import com.valrinix.nvxrb.ui.view.ad.AdViewBinder;
import com.pmgn.qwhtu.ad.AdResult;
import com.pmgn.qwhtu.ad.AdManager;
import com.pmgn.qwhtu.ad.AdChannels;
import com.pmgn.qwhtu.log.Logger;
import com.pmgn.qwhtu.analytics.Analytics;

import java.util.ArrayList;

public class NotificationCleanActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private Button clearButton;
    private RelativeLayout adContainer;
    /**
     * Assigned twice: from the return value of fetch and again inside its onAdLoaded callback.
     */
    private AdResult adData;

    /**
     * Like the add and remove listeners, this updates the adapter first and then hides the clear
     * button when the helper holds no items; all three are unregistered in onDestroy.
     */
    private NotificationHelper.ResetListener resetListener = new NotificationHelper.ResetListener() {
        @Override
        public void onReset() {
            adapter.reload();
            Logger.info("BKJYZER", "RESET-----" + NotificationHelper.get(NotificationCleanActivity.this).getItems().size());
            clearButton.setVisibility(NotificationHelper.get(NotificationCleanActivity.this).getItems().isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    private NotificationHelper.RemoveListener removeListener = new NotificationHelper.RemoveListener() {
        @Override
        public void onRemoved(NotificationItem notification) {
            adapter.remove(notification);
            Logger.info("BKJYZER", "REMOVE-----" + NotificationHelper.get(NotificationCleanActivity.this).getItems().size());
            clearButton.setVisibility(NotificationHelper.get(NotificationCleanActivity.this).getItems().isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    private NotificationHelper.AddListener addListener = new NotificationHelper.AddListener() {
        @Override
        public void onAdded(NotificationItem notification) {
            adapter.add(notification);
            Logger.info("BKJYZER", "ADD-----" + NotificationHelper.get(NotificationCleanActivity.this).getItems().size());
            clearButton.setVisibility(NotificationHelper.get(NotificationCleanActivity.this).getItems().isEmpty() ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Vertical list; the adapter must exist before attachSwipeHelper, whose callbacks query it.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);
        attachSwipeHelper();
    }

    private void attachSwipeHelper() {
        // No drag directions and left swipe only.
        ItemTouchHelper.SimpleCallback touchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // Filled lazily on the first onChildDraw through initDrawables, then reused for every
            // later frame.
            boolean initialized;
            Drawable background;
            Drawable deleteIcon;
            int iconMargin;

            private void initDrawables() {
                background = new ColorDrawable(Color.LTGRAY);
                deleteIcon = ContextCompat.getDrawable(NotificationCleanActivity.this, R.drawable.ic_delete_white_24dp);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                // getDimension returns pixels as a float; the cast truncates it.
                iconMargin = (int) getResources().getDimension(R.dimen.dp15);
                initialized = true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                // Always false, so dragging never reorders rows.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // In dismiss mode the swiped row is hidden; otherwise it is deleted.
                int swipedPosition = viewHolder.getAdapterPosition();
                if (adapter.isDismissEnabled()) {
                    adapter.hideAt(swipedPosition);
                } else {
                    adapter.deleteAt(swipedPosition);
                }
                clearButton.setVisibility(NotificationHelper.get(NotificationCleanActivity.this).getItems().isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                if (adapter.isDismissEnabled() && adapter.isPinnedAt(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;
                int itemHeight = itemView.getBottom() - itemView.getTop();

                // Returns before super.onChildDraw, so a row that is no longer bound gets neither
                // background nor translation this frame.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }

                if (!initialized) {
                    initDrawables();
                }

                // dX is negative on a left swipe. For right = 1080 and dX = -200 the grey strip
                // spans x 880 to 1080, the area uncovered by the moving row.
                background.setBounds(
                    itemView.getRight() + (int) dX, itemView.getTop(),
                    itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicWidth();

                // The icon sits iconMargin from the right edge and is centred vertically. For an
                // item height of 150 and an icon size of 72, the top is itemTop + (150 - 72) / 2 =
                // itemTop + 39.
                int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int deleteIconRight = itemView.getRight() - iconMargin;
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;

                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);

                // Called last so the translated row is drawn over the background and icon.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void openNotificationSettings() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    private boolean isNotificationListenerEnabled() {
        String pkgName = getPackageName();
        // The setting holds colon-separated flattened component names. Only the package is
        // compared, so any listener component of this app counts as enabled.
        final String flat = Settings.Secure.getString(getContentResolver(),
            "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // Entries that do not parse give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start time for the cost logged after the banner preload.
        long start = System.currentTimeMillis();
        setContentView(R.layout.notify_act_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Intent intent = getIntent();
        boolean isFromWidget = false;
        if (intent != null && intent.hasExtra("entry_point")) {
            String entrance = intent.getStringExtra("entry_point");
            Analytics.trackNotificationCleanerEntry(this, entrance);
            // The entry "junk_notification_cleaner" sets isFromWidget, which is later passed to
            // the banner preload together with the ad-free flag.
            isFromWidget = entrance.equalsIgnoreCase("junk_notification_cleaner");
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(R.string.notification_cleaner);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (isNotificationListenerEnabled()) {
            Logger.debug("BKJYZER", "get the permission.......");
        } else {
            Logger.debug("BKJYZER", "no permission.......");
            // The settings screen is opened when listener access is missing. Any pending message 3
            // on the inherited handler is removed first, so only one is queued 500 ms later.
            openNotificationSettings();
            if (null != handler) {
                if (handler.hasMessages(3)) {
                    handler.removeMessages(3);
                }
                handler.sendEmptyMessageDelayed(3, 500);
            }
        }

        clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loop runs over a copy, so it stays valid even if delete removes items from
                // the list that getItems returned.
                ArrayList<NotificationItem> items = NotificationHelper.get(NotificationCleanActivity.this).getItems();
                ArrayList<NotificationItem> copy = new ArrayList<>();
                copy.addAll(items);
                for (NotificationItem item : copy) {
                    NotificationHelper.get(NotificationCleanActivity.this).delete(item);
                }
                // Hidden directly here rather than recomputed from the helper's list.
                clearButton.setVisibility(View.GONE);
            }
        });

        adContainer = findViewById(R.id.ad_container);
        boolean isAdFree = ConfigUtil.isAdFree(this);
        // Requests a 320 by 80 banner; the boolean is true when the app is ad-free or opened with
        // the widget entry point.
        AdManager.forPlacement(this, AdManager.BANNER_AD).preload(this, 320, 80, isAdFree || isFromWidget);
        Logger.info("BKJYZER", "BKJYZER onCreateView -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - start));

        // fetch may return an ad at once and may also deliver one later through onAdLoaded; both
        // paths render it the same way.
        adData = AdManager.forPlacement(this, AdManager.BANNER_AD).fetch(new AdManager.AdListener() {
            @Override
            public void onAdLoaded(AdResult data) {
                adData = data;
                if (adData != null && !isFinishing()) {
                    View adView;
                    // "fb" and "fb_banner_n" ads are bound into an inflated banner_view. Other
                    // supported channels carry their own view, and unknown types leave the
                    // container unchanged.
                    if (adData.type.equals("fb")) {
                        LayoutInflater layoutInflater = LayoutInflater.from(NotificationCleanActivity.this);
                        View convertView = layoutInflater.inflate(R.layout.banner_view, null);
                        FacebookViewHolder viewHolder = new FacebookViewHolder(convertView);
                        adView = AdViewBinder.bindFacebook(adData, viewHolder);
                    } else if (adData.type.equals("fb_banner_n")) {
                        LayoutInflater layoutInflater = LayoutInflater.from(NotificationCleanActivity.this);
                        View convertView = layoutInflater.inflate(R.layout.banner_view, null);

                        BannerViewHolder viewHolder = new BannerViewHolder(convertView);
                        adView = AdViewBinder.bindBanner(adData, viewHolder);
                    } else if (AdChannels.isSupported(adData.type)) {
                        adContainer.removeAllViews();
                        adContainer.addView((View) adData.view);
                        return;
                    } else {
                        return;
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            }
        });

        // Renders an ad that fetch already returned, without waiting for the callback.
        if (adData != null && !isFinishing()) {
            View adView;
            if (adData.type.equals("fb")) {
                LayoutInflater layoutInflater = LayoutInflater.from(NotificationCleanActivity.this);
                // Unlike the other inflations, this one passes adContainer as the parent with
                // attachToRoot false, so the container's layout params apply while the view is
                // added explicitly below.
                View convertView = layoutInflater.inflate(R.layout.banner_view, adContainer, false);
                FacebookViewHolder viewHolder = new FacebookViewHolder(convertView);
                adView = AdViewBinder.bindFacebook(adData, viewHolder);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else if (adData.type.equals("fb_banner_n")) {
                LayoutInflater layoutInflater = LayoutInflater.from(NotificationCleanActivity.this);
                View convertView = layoutInflater.inflate(R.layout.banner_view, null);

                BannerViewHolder viewHolder = new BannerViewHolder(convertView);
                adView = AdViewBinder.bindBanner(adData, viewHolder);
                adContainer.removeAllViews();
                adContainer.addView(adView);
            } else if (AdChannels.isSupported(adData.type)) {
                adContainer.removeAllViews();
                adContainer.addView((View) adData.view);
            }

        }

        // The three listeners are registered and the helper's items loaded before the initial
        // clear button visibility is read from getItems.
        NotificationHelper.get(this).register(resetListener);
        NotificationHelper.get(this).register(addListener);
        NotificationHelper.get(this).register(removeListener);
        NotificationHelper.get(this).load();
        clearButton.setVisibility(NotificationHelper.get(this).getItems().isEmpty() ? View.GONE : View.VISIBLE);
        // Looked up here, right before initRecyclerView, which uses this field.
        recyclerView = findViewById(R.id.recycler_view);
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the banner and unregisters the same listener instances registered in onCreate.
        super.onDestroy();
        AdManager.release(this, AdManager.BANNER_AD);
        NotificationHelper.get(this).unregister(resetListener);
        NotificationHelper.get(this).unregister(addListener);
        NotificationHelper.get(this).unregister(removeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up finishes the screen directly and is ignored while finishing or busy.
            if (!isFinishing() && !busy) {
                finish();
                return true;
            }
        } else if (itemId == R.id.action_filter) {
            // Opens the filter screen and then falls through to the superclass result.
            if (!isFinishing() && !busy) {
                Intent intent = new Intent(this, NotificationFilterActivity.class);
                startActivity(intent);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
