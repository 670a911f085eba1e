/*
 * Builds the bubble in code as a vertical stack of icon, title and subtitle, hidden until show.
 * show registers a layout listener on the anchor and places the bubble; each later layout of the
 * anchor places it again, until dismiss removes the listener and drops the anchor. Placement works
 * only through the bubble's FrameLayout.LayoutParams, setting top and right margins from the
 * anchor's position in the window.
 */
package com.torsavia.cast.xcast.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DisplayUtils;

/**
 * A guide bubble laid over the screen, pointing at one view (its anchor): an icon, a title and a
 * short text. It is placed below the anchor, its right edge at the anchor's.
 */
public class GuideView extends LinearLayout {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private View anchor;

    public GuideView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.parseColor("#E6303F9F"));
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.parseColor("#E0E0E0"));
        addView(iconView);
        addView(titleView);
        addView(subtitleView);
        // Hidden until show; dismiss hides it again.
        setVisibility(GONE);
    }

    public void attachTo(View anchor) {
        this.anchor = anchor;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    public void show() {
        setVisibility(VISIBLE);
        // With no anchor, the bubble is shown wherever its layout params already put it.
        if (anchor != null) {
            // The anchor sits in the toolbar, which may be laid out only after the menu is
            // prepared: the bubble follows each layout of it.
            anchor.addOnLayoutChangeListener(follow);
            place();
        }
    }

    private final OnLayoutChangeListener follow = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            place();
        }
    };

    private void place() {
        // Does nothing until the anchor has a width, the parent is a View and the params are
        // FrameLayout ones; a later layout of the anchor brings another call.
        if (anchor == null || anchor.getWidth() == 0 || !(getParent() instanceof View)
                || !(getLayoutParams() instanceof FrameLayout.LayoutParams)) return;
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Margins come from window coordinates set against the parent's width: a parent 1080 wide,
        // with an anchor at x 960 and 96 wide, at y 60 and 120 high, gives top 180 and right 24.
        int top = at[1] + anchor.getHeight();
        // Clamped at 0 when the anchor reaches past the parent's right edge.
        int right = Math.max(0, ((View) getParent()).getWidth() - at[0] - anchor.getWidth());
        // setLayoutParams requests a layout, so returning when nothing moved keeps each anchor
        // layout from requesting another one.
        if (params.gravity == (Gravity.TOP | Gravity.RIGHT) && params.topMargin == top && params.rightMargin == right) return;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.topMargin = top;
        params.rightMargin = right;
        setLayoutParams(params);
    }

    public void dismiss() {
        setVisibility(GONE);
        if (anchor != null) anchor.removeOnLayoutChangeListener(follow);
        // With the anchor cleared, later place calls return at once.
        anchor = null;
    }
}
