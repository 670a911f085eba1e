/*
 * Singleton AdManager for CardAd result cards. createAd builds a CardAd bound to the given
 * listener. A loaded card goes through onCardLoaded, which runs the base handling and then
 * notifies every listener added with addListener, in the order they were added.
 */
package com.torsavia.cast.xcast.ad;

import android.content.Context;

import java.util.LinkedList;

public class ResultCardManager extends AdManager {

    private static ResultCardManager instance;
    private LinkedList<AdLoadListener<CardAd>> listeners = new LinkedList<>();

    @Override
    protected LoadableAd createAd(Context context, AdLoadListener listener) {
        return newCard(context, listener);
    }

    @Override
    public void onAdLoaded(LoadableAd ad) {
        // onCardLoaded calls super.onAdLoaded rather than this method, so the two do not call each
        // other endlessly.
        onCardLoaded((CardAd) ad);
    }

    public static ResultCardManager getInstance() {
        if (instance == null) {
            instance = new ResultCardManager();
        }
        return instance;
    }

    private ResultCardManager() {
    }

    @Override
    protected void setDummyActivityFlag(boolean loading) {
        DummyActivity.cardLoading = loading;
    }

    protected CardAd newCard(Context context, AdLoadListener<CardAd> listener) {
        CardAd c = new CardAd(context);
        c.setListener(listener);
        return c;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    public void onCardLoaded(CardAd card) {
        super.onAdLoaded(card);
        for (AdLoadListener<CardAd> listener : listeners) {
            listener.onLoaded(card);
        }
    }

    public void addListener(AdLoadListener<CardAd> listener) {
        // Duplicates are kept: a listener added twice is notified twice, and removeListener
        // removes only one occurrence.
        listeners.add(listener);
    }

    public void removeListener(AdLoadListener<CardAd> listener) {
        listeners.remove(listener);
    }

    @Override
    protected String getTag() {
        return "ResultCard";
    }
}
