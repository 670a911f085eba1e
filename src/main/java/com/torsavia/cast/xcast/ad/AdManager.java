package com.torsavia.cast.xcast.ad;

import android.content.Context;
import android.util.Log;

import com.torsavia.cast.xcast.MyApplication;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.PurchaseEntitlements;

/**
 * A pool of ads shared by the screens; getInstance() is the one for the native ad row of the
 * bookmark and history lists. pollAd takes a loaded ad out, releaseAd gives it back; expired ads
 * are released and a new one is asked for. Nothing loads or shows unless ads are on.
 */
public class AdManager implements AdLoadListener<LoadableAd> {

    private static AdManager instance;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private final List<LoadableAd> ads = new LinkedList<>();
    private final List<AdManagerListener> listeners = new ArrayList<>();

    protected AdManager() {
    }

    protected LoadableAd createAd(Context context, AdLoadListener listener) {
        AdItem item = new AdItem(context);
        item.setListener(listener);
        return item;
    }

    /** Asks for an ad unless the pool already holds a live one (loaded or loading). */
    public void load() {
        if (!PurchaseEntitlements.showAds()) {
            return;
        }
        removeExpired();
        // A new request goes out only when the pool is empty. An ad still loading blocks another
        // request.
        if (!ads.isEmpty()) {
            return;
        }
        Log.d(getTag(), "load");
        LoadableAd ad = createAd(MyApplication.getContext(), this);
        ads.add(ad);
        // Set while a request is in flight and cleared when an ad loads. The base method does
        // nothing.
        setDummyActivityFlag(true);
        ad.load();
    }

    /** A loaded ad taken out of the pool, or null; give it back with releaseAd. */
    public <T extends LoadableAd> T pollAd() {
        if (!PurchaseEntitlements.showAds()) {
            return null;
        }
        removeExpired();
        for (LoadableAd ad : ads) {
            if (ad.isLoaded()) {
                // Removing inside the loop is fine, because the method returns at once.
                ads.remove(ad);
                // Unchecked cast. The caller's T must match what createAd builds.
                return (T) ad;
            }
        }
        return null;
    }

    /** Gives back an ad taken with pollAd; an expired one ends here. */
    public void releaseAd(LoadableAd ad) {
        if (ad == null) {
            return;
        }
        // When ads have been turned off, a returned ad is ended instead of pooled.
        if (ad.isExpired() || !PurchaseEntitlements.showAds()) {
            ad.release();
        } else if (!ads.contains(ad)) {
            ads.add(ad);
        }
    }

    public void registerListener(AdManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(AdManagerListener listener) {
        listeners.remove(listener);
    }

    /** Drops an ad from the pool without ending it (the ad's own release calls this). */
    public void remove(LoadableAd ad) {
        ads.remove(ad);
    }

    /** Ends the expired ads (a clicked one counts as expired) and asks for a new one. */
    public void refresh() {
        load();
    }

    @Override
    public void onLoaded(LoadableAd ad) {
        onAdLoaded(ad);
    }

    public void onAdLoaded(LoadableAd ad) {
        setDummyActivityFlag(false);
        // An ad that arrives after ads were turned off is ended, and no listener hears of it.
        if (!PurchaseEntitlements.showAds()) {
            ad.release();
            return;
        }
        Log.d(getTag(), "loaded");
        // Iterates over a copy, so listeners may unregister while being called.
        for (AdManagerListener listener : new ArrayList<>(listeners)) {
            listener.onAdLoaded(ad);
        }
    }

    private void removeExpired() {
        // Iterates over a copy, so the pool can change during the loop. An ad's release may also
        // remove it again, which does no harm.
        for (LoadableAd ad : new ArrayList<>(ads)) {
            if (ad.isExpired()) {
                ads.remove(ad);
                ad.release();
            }
        }
    }

    protected void setDummyActivityFlag(boolean loading) {
    }

    protected String getTag() {
        return "AdManager";
    }
}
