/*
 * Renders MoPub native ads backed by the Huawei ads library into a layout described by a
 * ViewBinder. createAdView puts the inflated layout inside a FrameLayout with id 1001. On each
 * renderAdView, the layout is first unwrapped from any NativeView left by an earlier render and an
 * optional cover MediaView is placed. For app-install ads, a new NativeView with id 1002 is then
 * bound to the ad's assets and inserted between the FrameLayout and the layout. Views looked up
 * from the binder are cached per ad view in a weak map, so recycled views reuse their holder.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.huawei.hms.ads.ChoicesView;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeView;
import com.mopub.common.logging.MoPubLog;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class HuaweiNativeAdRenderer implements MoPubAdRenderer<HuaweiNative.HuaweiNativeAd> {

    /**
     * Keys into ViewBinder.extras for optional asset ids; AdViewHolder looks up each one only when
     * the binder supplies it.
     */
    public static final String VIEW_BINDER_KEY_AD_CHOICES_ICON_CONTAINER = "ad_choices_container";
    public static final String VIEW_BINDER_KEY_STAR_RATING = "key_star_rating";
    public static final String VIEW_BINDER_KEY_ADVERTISER = "key_advertiser";
    public static final String VIEW_BINDER_KEY_STORE = "key_store";
    public static final String VIEW_BINDER_KEY_PRICE = "key_price";

    private final ViewBinder viewBinder;
    /**
     * Weak keys let a holder be dropped once its ad view is no longer referenced elsewhere.
     */
    private final WeakHashMap<View, AdViewHolder> adViewHolders;

    public HuaweiNativeAdRenderer(final ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
        adViewHolders = new WeakHashMap<>();
    }

    @Override
    public View createAdView(final Context context, final ViewGroup parent) {
        FrameLayout layout = new FrameLayout(context);
        // The id 1001 marks this frame as the wrapper that wrapNativeView and unwrapNativeView act
        // on; views not created here are left unwrapped.
        layout.setId(1001);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the inflated layout becomes the frame's only child, which
        // wrapNativeView later takes as child 0.
        inflater.inflate(viewBinder.layoutId, layout, true);

        Log.i("MoPubToAdMobNative", "Ad view created.");

        return layout;
    }

    @Override
    public void renderAdView(final View view, final HuaweiNative.HuaweiNativeAd ad) {
        // The holder is built once per ad view and reused on later renders of the same recycled
        // view.
        AdViewHolder adViewHolder = adViewHolders.get(view);
        if (adViewHolder == null) {
            adViewHolder = AdViewHolder.fromViewBinder(view, viewBinder);
            adViewHolders.put(view, adViewHolder);
        }

        // Need to decouple NativeView from its parent when updating.
        unwrapNativeView(view, ad.shouldSwapMargins());

        // MediaView Layout creation.
        MediaView mainMediaView = null;
        // When ad.loadCover is set, a MediaView goes into the cover container and the plain main image
        // view is hidden.
        if (ad.loadCover) {
            FrameLayout mainMediaViewContainer = view.findViewById(R.id.ad_cover_container);
            if (mainMediaViewContainer == null) {
                // This layout has to define R.id.ad_cover_container whenever ad.loadCover is true;
                // otherwise rendering fails here.
                throw new NullPointerException("Please define MediaView container");
            }
            // A recycled view keeps the MediaView of its earlier render; it goes before a new one.
            for (int i = mainMediaViewContainer.getChildCount() - 1; i >= 0; i--) {
                if (mainMediaViewContainer.getChildAt(i) instanceof MediaView) {
                    mainMediaViewContainer.removeViewAt(i);
                }
            }
            mainMediaView = new MediaView(view.getContext());

            if (adViewHolder.mainImage != null) {
                adViewHolder.mainImage.setVisibility(View.GONE);
            }

            mainMediaView.setVisibility(View.VISIBLE);
            mainMediaViewContainer.addView(mainMediaView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));

            // Any ImageView the library adds inside the MediaView gets adjustViewBounds, so it
            // keeps its aspect ratio within the full-width, content-height slot.
            mainMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }

        // Configuring a Native Ad Object.
        NativeView appInstallAdView = null;

        // Only app-install ads get a NativeView and bound assets. For any other ad, the layout
        // stays unwrapped, its views are not filled, and only a warning is logged.
        final boolean isAppInstallAd = ad.isNativeAppInstallAd();
        if (isAppInstallAd) {
            appInstallAdView = new NativeView(view.getContext());
            if (mainMediaView != null) {
                // The cover MediaView is attached only when loadCover created one; otherwise the
                // NativeView has no media view.
                appInstallAdView.setMediaView(mainMediaView);
            }

            bindAssets(ad, adViewHolder, appInstallAdView);
        }

        // Wrap the ad view with appInstallAdView and add to parent view.
        if (appInstallAdView != null) {
            wrapNativeView(appInstallAdView, view, ad.shouldSwapMargins());
        } else {
            Log.w("MoPubToAdMobNative", "Couldn't add Google native ad view. NativeAdView is null.");
        }
    }

    /**
     * Moves the inflated layout (child 0 of the 1001 frame) into the new NativeView and puts the
     * NativeView in its place. With resetLayoutParams, the child's margins move onto the
     * NativeView and the child's own are zeroed: a child with a 16px left margin ends with 0 while
     * the NativeView gets 16. unwrapNativeView copies them back.
     */
    private static void wrapNativeView(NativeView adView,
                                       final View view,
                                       boolean resetLayoutParams) {
        if (view instanceof FrameLayout && view.getId() == 1001) {
            // Id 1002 is how unwrapNativeView finds this NativeView on the next render.
            adView.setId(1002);
            FrameLayout layout = (FrameLayout) view;
            View childView = layout.getChildAt(0);
            if (resetLayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                FrameLayout.LayoutParams originalLayoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
                frameLayoutParams.setMargins(originalLayoutParams.leftMargin, originalLayoutParams.topMargin,
                        originalLayoutParams.rightMargin, originalLayoutParams.bottomMargin);
                adView.setLayoutParams(frameLayoutParams);
                originalLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                adView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            layout.removeView(childView);
            adView.addView(childView);
            layout.addView(adView);
        } else {
            Log.w("MoPubToAdMobNative",
                    "Couldn't add Google native ad view. Wrapping view not found.");
        }
    }

    /**
     * Undoes wrapNativeView: finds the NativeView by id 1002, removes it, puts its first child
     * back into the frame at the NativeView's old index, and destroys it. With resetLayoutParams,
     * the NativeView's margins are copied back onto the child. Does nothing on the first render,
     * when no 1002 view exists, or when the view was not made by createAdView.
     */
    protected static void unwrapNativeView(final View view, boolean resetLayoutParams) {
        if (view instanceof FrameLayout && view.getId() == 1001) {
            View wrappedView = view.findViewById(1002);
            if (wrappedView != null) {
                ViewGroup parentGroup = (ViewGroup) view;
                // The index is read before removal so the child returns to the same position among
                // the frame's children.
                int index = parentGroup.indexOfChild(wrappedView);
                parentGroup.removeView(wrappedView);
                ViewGroup currentGroup = (ViewGroup) wrappedView;
                View childView = currentGroup.getChildAt(0);
                if (childView != null) {
                    if (resetLayoutParams) {
                        FrameLayout.LayoutParams childLayoutParams =
                                (FrameLayout.LayoutParams) childView.getLayoutParams();
                        FrameLayout.LayoutParams groupLayoutParams =
                                (FrameLayout.LayoutParams) wrappedView.getLayoutParams();
                        childLayoutParams.setMargins(groupLayoutParams.leftMargin,
                                groupLayoutParams.topMargin, groupLayoutParams.rightMargin,
                                groupLayoutParams.bottomMargin);
                    }
                    currentGroup.removeView(childView);
                    parentGroup.addView(childView, index);
                }

                // The old NativeView is destroyed only after its child has been moved out and it
                // has been detached from the frame.
                if (wrappedView instanceof NativeView) {
                    NativeView appInstallAdView = (NativeView) wrappedView;
                    appInstallAdView.destroy();
                }
            }
        }
    }

    /**
     * Fills each holder view from the ad and registers it with the NativeView. Title, description,
     * call to action, main image and icon are always passed through; rating, price and store are
     * registered only when the ad has a value. The native ad itself is set last, after every asset
     * view is registered.
     */
    private void bindAssets(final HuaweiNative.HuaweiNativeAd ad, final AdViewHolder holder, NativeView rootView) {
        NativeRendererHelper.addTextView(holder.title, ad.getTitle());
        rootView.setTitleView(holder.title);

        NativeRendererHelper.addTextView(holder.description, ad.getText());
        rootView.setDescriptionView(holder.description);

        NativeRendererHelper.addTextView(holder.callToAction, ad.getCallToAction());
        rootView.setCallToActionView(holder.callToAction);

        NativeImageHelper.loadImageView(ad.getMainImageUrl(), holder.mainImage);
        rootView.setImageView(holder.mainImage);

        NativeImageHelper.loadImageView(ad.getIconImageUrl(), holder.icon);
        rootView.setIconView(holder.icon);

        if (ad.getStarRating() != null) {
            // The star rating is printed with one decimal in the default locale, so 4.5 shows as
            // "4.5/5 Stars", or as "4,5/5 Stars" where the locale uses a decimal comma.
            NativeRendererHelper.addTextView(holder.rating, String.format(Locale.getDefault(), "%.1f/5 Stars", ad.getStarRating()));
            rootView.setRatingView(holder.rating);
        }

        if (ad.getPrice() != null) {
            NativeRendererHelper.addTextView(holder.price, ad.getPrice());
            rootView.setPriceView(holder.price);
        }

        if (ad.getStore() != null) {
            NativeRendererHelper.addTextView(holder.store, ad.getStore());
            rootView.setMarketView(holder.store);
        }

        String privacyInformationText = null;
        NativeRendererHelper.addPrivacyInformationIcon(
                holder.privacyIcon, privacyInformationText, null);

        // AD Choices for Huawei
        if (holder.choicesContainer != null) {
            ChoicesView choicesView = new ChoicesView(rootView.getContext());
            // Clearing the container first keeps a single ChoicesView in it when a recycled view
            // is rendered again.
            holder.choicesContainer.removeAllViews();
            holder.choicesContainer.addView(choicesView);
            rootView.setChoicesView(choicesView);
        }

        rootView.setNativeAd(ad.getAppInstallAd());
    }

    @Override
    public boolean supports(final BaseNativeAd customEventNativeAd) {
        // Accepts only HuaweiNative.HuaweiNativeAd instances; any other native ad type is reported
        // as unsupported.
        return customEventNativeAd instanceof HuaweiNative.HuaweiNativeAd;
    }

    /**
     * Holds the views found through the ViewBinder for one ad view. A field stays null when the
     * binder gives no id for it or the layout lacks that view.
     */
    private static class AdViewHolder {
        FrameLayout choicesContainer;
        TextView title;
        TextView description;
        TextView callToAction;
        ImageView mainImage;
        ImageView icon;
        ImageView privacyIcon;

        TextView rating;
        TextView advertiser;
        TextView store;
        TextView price;

        View view;

        /**
         * Shared holder with all fields null, returned when a lookup fails its cast; renderAdView
         * caches it for that view like any other holder.
         */
        static final AdViewHolder EMPTY = new AdViewHolder();

        private AdViewHolder() {
        }

        /**
         * Resolves the required ids directly and the optional ones only when their key is present
         * in extras. A view whose type does not match its field throws ClassCastException at
         * assignment, and the whole lookup then yields EMPTY rather than a partly filled holder.
         */
        static AdViewHolder fromViewBinder(final View view, final ViewBinder viewBinder) {
            final AdViewHolder adViewHolder = new AdViewHolder();
            adViewHolder.view = view;
            try {

                adViewHolder.title = view.findViewById(viewBinder.titleId);
                adViewHolder.description = view.findViewById(viewBinder.textId);
                adViewHolder.callToAction = view.findViewById(viewBinder.callToActionId);
                adViewHolder.mainImage = view.findViewById(viewBinder.mainImageId);
                adViewHolder.icon = view.findViewById(viewBinder.iconImageId);
                adViewHolder.privacyIcon = view.findViewById(viewBinder.privacyInformationIconImageId);
                final Map<String, Integer> extras = viewBinder.extras;

                final Integer ratingId = extras.get(VIEW_BINDER_KEY_STAR_RATING);
                if (ratingId != null) {
                    adViewHolder.rating = view.findViewById(ratingId);
                }

                final Integer advertiserId = extras.get(VIEW_BINDER_KEY_ADVERTISER);
                if (advertiserId != null) {
                    adViewHolder.advertiser = view.findViewById(advertiserId);
                }

                final Integer storeId = extras.get(VIEW_BINDER_KEY_STORE);
                if (storeId != null) {
                    adViewHolder.store = view.findViewById(storeId);
                }

                final Integer priceId = extras.get(VIEW_BINDER_KEY_PRICE);
                if (priceId != null) {
                    adViewHolder.price = view.findViewById(priceId);
                }

                final Integer choicesId = extras.get(VIEW_BINDER_KEY_AD_CHOICES_ICON_CONTAINER);
                if (choicesId != null) {
                    adViewHolder.choicesContainer = view.findViewById(choicesId);
                }

                return adViewHolder;
            } catch (ClassCastException exception) {
                MoPubLog.w("Could not cast from id in ViewBinder to expected View type", exception);
                return EMPTY;
            }
        }
    }
}
