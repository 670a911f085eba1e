/*
 * Shows saved bookmarks in a list and opens the tapped one in WebBrowser. onCreate builds the
 * toolbar and list, then tries to take a ready ad from the shared AdManager; if none is ready, the
 * activity stays registered and onAdLoaded places one later. Users without the
 * remove-ad-or-history entitlement get the list from getRecent(3) plus a get-more link to
 * PremiumActivity, and onResume reloads with getRecent(-1) once the entitlement appears. The
 * placed ad view is kept in adView so tapped positions can be shifted past it and so it can be
 * detached on destroy.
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
import android.widget.TextView;

import com.torsavia.cast.xcast.ad.AdItem;
import com.torsavia.cast.xcast.ad.AdManager;
import com.torsavia.cast.xcast.ad.AdManagerListener;
import com.mopub.common.util.Views;

import unnamed.BaseItemAdapter;
import unnamed.BookmarkAdapter;
import unnamed.BookmarkStore;
import unnamed.PurchaseEntitlements;

public class BookmarkActivity extends BaseActivity implements View.OnClickListener, AdManagerListener<AdItem>, BaseItemAdapter.OnItemClickListener {

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, BookmarkActivity.class));
    }

    /**
     * Non-null once an ad view has been placed; onItemClick reads it to shift positions and
     * onDestroy detaches it.
     */
    private View adView;

    private View emptyView;

    private TextView getMoreView;

    private RecyclerView recyclerView;
    private BookmarkAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_bookmarks);
        setupToolbar();
        setupViews();
        loadAd();
    }

    private void loadAd() {
        // With ads off the activity is not registered with the AdManager, so no ad is polled or
        // placed from here.
        if(!PurchaseEntitlements.showAds()){
            return;
        }
        // Registration comes before pollAd, so an ad that finishes loading after this call still
        // reaches onAdLoaded when none is ready now.
        AdManager.getInstance().registerListener(this);
        final AdItem adItem = AdManager.getInstance().pollAd();
        if(adItem == null) return;
        adView = adItem.getAdView();
        addAdView(adItem.getAdView());
        // Only the view is kept; the ad item is handed back through releaseAd once its view is in
        // the adapter.
        AdManager.getInstance().releaseAd(adItem);
    }

    /**
     * Detaches the view from any current parent first, since an Android view can sit in only one
     * parent. Does nothing before setupViews has created the adapter.
     */
    private void addAdView(View view) {
        if(adapter != null) {
            Views.removeFromParent(view);
            adapter.addAdView(view);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Catches an entitlement bought while this screen was paused: the get-more link is hidden
        // and the list is reloaded with getRecent(-1), the same argument setupViews uses for
        // entitled users.
        if(PurchaseEntitlements.hasRemoveAdOrHistory()) {
            if (getMoreView != null) {
                getMoreView.setVisibility(View.GONE);
            }
            if (adapter != null) {
                BookmarkStore db = new BookmarkStore();
                adapter.setItems(db.getRecent(-1));
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
        if(PurchaseEntitlements.showAds()) {
            AdManager.getInstance().load();
        }else {
            addAdView(null);
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.bookmarks);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new BookmarkAdapter(this);
        BookmarkStore db = new BookmarkStore();
        // Entitled users get getRecent(-1); others get getRecent(3), and updateGetMoreVisibility
        // compares the loaded size against that same 3.
        adapter.setItems(db.getRecent(PurchaseEntitlements.hasRemoveAdOrHistory() ? -1 : 3));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);

        emptyView = findViewById(R.id.empty_view);
        updateEmptyView();

        getMoreView = (TextView) findViewById(R.id.get_more);
        getMoreView.setOnClickListener(this);
        updateGetMoreVisibility();
    }

    /**
     * The empty view shows when the adapter is missing, its items are null or the list is empty,
     * so zero bookmarks gives VISIBLE and one or more gives GONE.
     */
    public void updateEmptyView() {
        emptyView.setVisibility(adapter != null && adapter.getItems() != null
                && !adapter.getItems().isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The link shows only for users without the entitlement whose loaded list has 3 or more items;
     * with 2 bookmarks it stays hidden. The empty view is refreshed too, since both depend on the
     * same list.
     */
    public void updateGetMoreVisibility(){
        boolean show = !PurchaseEntitlements.hasRemoveAdOrHistory() && adapter != null && adapter.getItems() != null
                && adapter.getItems().size() >= 3;
        if(getMoreView != null) {
            getMoreView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        updateEmptyView();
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
        // With an ad in the list, every position above 0 is shifted down by one to index
        // bookmarks, while position 0 maps to bookmark 0 either way; for example, with an ad,
        // position 3 opens bookmark 2.
        int realPosition = position;
        if(adView != null){
            if(realPosition == 0) realPosition = 0;
            else realPosition = realPosition - 1;
        }
        BookmarkStore.Bookmark bookmark = adapter.getItem(realPosition);
        startActivity(new Intent(this, WebBrowser.class)
                .putExtra("extra_url", bookmark.getUrl()));
        // Finishing after opening the browser means Back from the page does not return to this
        // list.
        finish();
    }

    @Override
    public void onAdLoaded(AdItem adItem) {
        // Ads that arrive while the screen is closing, or after ads have been turned off, are
        // dropped without touching the adapter.
        if(isFinishing() || isDestroyed() || !PurchaseEntitlements.showAds()) return;
        adView = adItem == null ? null : adItem.getAdView();
        addAdView(adView);
        AdManager.getInstance().releaseAd(adItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the shared AdManager stops calling this destroyed activity, and detaches
        // the ad view so it is not left inside this activity's layout.
        AdManager.getInstance().unregisterListener(this);
        Views.removeFromParent(adView);
    }
}
