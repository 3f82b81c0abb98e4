// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served): an overlay over the whole
// activity that shows the custom view it is given; hide() takes it away. The focused view is
// kept but not highlighted.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.toptas.fancyshowcase.listener.OnViewInflateListener;

public class FancyShowCaseView extends FrameLayout {

    private final Activity activity;
    private final View focusView;
    private final double focusCircleRadiusFactor;
    private final boolean closeOnTouch;
    private final int customViewRes;
    private final OnViewInflateListener viewInflateListener;

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        // The focused view and the radius factor are stored but never drawn: this overlay neither
        // dims the screen nor cuts a highlight circle around the view, unlike the library.
        focusView = builder.focusView;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        closeOnTouch = builder.closeOnTouch;
        customViewRes = builder.customViewRes;
        viewInflateListener = builder.viewInflateListener;
        setFitsSystemWindows(builder.fitSystemWindows);
        setClickable(true);
    }

    /** Adds the overlay over the activity's content, once. */
    public void show() {
        if (getParent() != null || activity.isFinishing()) {
            return;
        }
        if (customViewRes != 0) {
            View custom = LayoutInflater.from(activity).inflate(customViewRes, this, false);
            addView(custom);
            if (viewInflateListener != null) {
                viewInflateListener.onViewInflated(custom);
            }
        }
        if (closeOnTouch) {
            setOnClickListener(v -> hide());
        }
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            // The overlay is removed at once with no exit animation, unlike the library's hide.
            parent.removeView(this);
        }
        removeAllViews();
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private double focusCircleRadiusFactor = 1;
        private boolean fitSystemWindows;
        private boolean closeOnTouch = true;
        private int customViewRes;
        private OnViewInflateListener viewInflateListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            focusCircleRadiusFactor = factor;
            return this;
        }

        public Builder fitSystemWindows(boolean fit) {
            fitSystemWindows = fit;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            customViewRes = layoutResource;
            viewInflateListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
