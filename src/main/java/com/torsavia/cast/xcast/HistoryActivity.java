/*
 * Shows browsing history in a list, with an ad slot filled from the shared AdManager: onCreate
 * takes a ready ad, and otherwise onAdLoaded places one later. The list is loaded with
 * getRecent(50), the same for every user. Opening an entry needs the remove-ad-or-history
 * entitlement; without it a tap leads to PremiumActivity. A tapped position is converted to an
 * item index according to whether an ad is present before its URL goes to WebBrowser.
 */
package com.torsavia.cast.xcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.torsavia.cast.xcast.ad.AdItem;
import com.torsavia.cast.xcast.ad.AdManager;
import com.torsavia.cast.xcast.ad.AdManagerListener;
import com.mopub.common.util.Views;

import unnamed.BaseItemAdapter;
import unnamed.HistoryAdapter;
import unnamed.HistoryDatabase;
import unnamed.HistoryEntry;
import unnamed.PurchaseEntitlements;

public class HistoryActivity extends BaseActivity implements View.OnClickListener, AdManagerListener<AdItem>, BaseItemAdapter.OnItemClickListener {

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, HistoryActivity.class));
    }

    /**
     * Non-null once an ad view has been placed; onItemClick uses it to pick the index offset and
     * onDestroy detaches it.
     */
    private View adView;
    private View getMoreView;

    private View emptyView;

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bookmarks);
        setupToolbar();
        setupViews();
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With ads on, each resume asks the manager to load, and results arrive in onAdLoaded
        // through the registration made in loadAd; with ads off, a null view is given to the
        // adapter.
        if(PurchaseEntitlements.showAds()) {
            AdManager.getInstance().load();
        }else {
            addAdView(null);
        }
    }

    private void loadAd() {
        if(!PurchaseEntitlements.showAds()){
            return;
        }
        // Registers before polling, so an ad that finishes loading later still arrives when none
        // is ready now.
        AdManager.getInstance().registerListener(this);
        final AdItem adItem = AdManager.getInstance().pollAd();
        if(adItem == null) return;
        adView = adItem.getAdView();
        addAdView(adItem.getAdView());
        // Only the view is kept; the item goes back to the manager through releaseAd.
        AdManager.getInstance().releaseAd(adItem);
    }

    /**
     * Detaches the view from any current parent first, since an Android view can have only one
     * parent. Does nothing until setupViews has created the adapter.
     */
    private void addAdView(View view) {
        if(adapter != null) {
            Views.removeFromParent(view);
            adapter.addAdView(view);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        getSupportActionBar().setTitle(R.string.history);
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new HistoryAdapter(this);
        HistoryDatabase db = new HistoryDatabase();
        // The entitlement is not checked when loading; it is checked only when an entry is tapped.
        adapter.setItems(db.getRecent(50));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);

        emptyView = findViewById(R.id.empty_view);
        updateEmptyView();
        getMoreView = findViewById(R.id.get_more);
        // The get-more link in the shared layout starts hidden here, and nothing in this class
        // shows it again.
        getMoreView.setVisibility(View.GONE);
        getMoreView.setOnClickListener(this);
    }

    /**
     * Shows the empty view when the adapter is missing, its items are null or the list is empty.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(adapter != null && adapter.getItems() != null
                && !adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.get_more){
            startActivity(new Intent(this, PremiumActivity.class));
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Without the entitlement, a tap opens PremiumActivity instead of the entry.
        if(!PurchaseEntitlements.hasRemoveAdOrHistory()) {
            startActivity(new Intent(this, PremiumActivity.class));
            return;
        }
        // Without an ad, and for position 1 in either case, one is subtracted; with an ad, other
        // positions lose two. With an ad, position 3 gives index 1 and position 1 gives 0; without
        // one, position 0 gives -1.
        int realPosition = adView == null || position == 1 ? position - 1 : position - 2;
        // An index outside the list gives null from getItem, and nothing opens.
        HistoryEntry entry = adapter.getItem(realPosition);
        if(entry == null) return;
        // Concatenating with "" always passes a String, which is the text null when getUrl returns
        // null.
        startActivity(new Intent(this, WebBrowser.class)
                .putExtra("extra_url", "" + entry.getUrl()));
        // Finishing means Back from the browser does not return to this list.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared AdManager and detaches the ad view so it is not left inside
        // this activity's layout.
        AdManager.getInstance().unregisterListener(this);
        Views.removeFromParent(adView);
    }

    @Override
    public void onAdLoaded(AdItem adItem) {
        // Only the closing and destroyed states are checked before the ad is placed, and a null
        // item clears adView.
        if(isFinishing() || isDestroyed() ) return;
        adView = adItem == null ? null : adItem.getAdView();
        addAdView(adView);
        AdManager.getInstance().releaseAd(adItem);
    }
}
