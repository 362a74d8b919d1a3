// Stand-in for com.takusemba:spotlight (not served): a plain overlay over the activity that shows each target's
// overlay view in turn; it cuts no hole and draws no shape.
package com.takusemba.spotlight;

import android.view.View;

import com.takusemba.spotlight.effet.RippleEffect;
import com.takusemba.spotlight.shape.Shape;

public class Target {
    final View overlay;
    final OnTargetListener listener;

    private Target(View overlay, OnTargetListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    public static class Builder {
        private View overlay;
        private OnTargetListener listener;

        public Builder setAnchor(View anchor) {
            return this;
        }

        public Builder setShape(Shape shape) {
            return this;
        }

        public Builder setEffect(RippleEffect effect) {
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetListener(OnTargetListener listener) {
            this.listener = listener;
            return this;
        }

        public Target build() {
            return new Target(overlay, listener);
        }
    }
}
