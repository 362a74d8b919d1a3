// Stand-in for com.takusemba:spotlight (not served): a plain overlay over the activity that shows each target's
// overlay view in turn; it cuts no hole and draws no shape.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class Spotlight {
    private final Activity activity;
    private final List<Target> targets;
    private final int backgroundColor;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final OnSpotlightListener listener;
    private FrameLayout container;
    private int current = -1;

    private Spotlight(Builder builder) {
        activity = builder.activity;
        targets = builder.targets;
        backgroundColor = builder.backgroundColor;
        duration = builder.duration;
        interpolator = builder.interpolator;
        listener = builder.listener;
    }

    public void start() {
        if (container != null) return;
        container = new FrameLayout(activity);
        container.setBackgroundColor(backgroundColor);
        container.setClickable(true);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(container,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setAlpha(0f);
        container.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        if (listener != null) listener.onStarted();
        next();
    }

    public void next() {
        // Overlays are swapped at once here, with no animation, unlike the library, which animates
        // the move from one target to the next.
        if (container == null) return;
        endCurrent();
        current++;
        if (current >= targets.size()) {
            finish();
            return;
        }
        Target target = targets.get(current);
        if (target.overlay != null) {
            if (target.overlay.getParent() instanceof ViewGroup) ((ViewGroup) target.overlay.getParent()).removeView(target.overlay);
            container.addView(target.overlay);
        }
        if (target.listener != null) target.listener.onStarted();
    }

    /**
     * The overlay is removed at once, with no fade-out, unlike the library, which fades the
     * spotlight out before it is ended.
     */
    public void finish() {
        if (container == null) return;
        endCurrent();
        current = targets.size();
        ((ViewGroup) container.getParent()).removeView(container);
        container = null;
        if (listener != null) listener.onEnded();
    }

    private void endCurrent() {
        if (current < 0 || current >= targets.size()) return;
        Target target = targets.get(current);
        if (target.overlay != null) container.removeView(target.overlay);
        if (target.listener != null) target.listener.onEnded();
    }

    public static class Builder {
        private final Activity activity;
        private List<Target> targets = new ArrayList<>();
        private int backgroundColor;
        private long duration;
        private TimeInterpolator interpolator;
        private OnSpotlightListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(List<Target> targets) {
            this.targets = new ArrayList<>(targets);
            return this;
        }

        public Builder setBackgroundColorRes(int colorRes) {
            backgroundColor = activity.getColor(colorRes);
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setOnSpotlightListener(OnSpotlightListener listener) {
            this.listener = listener;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}
