// Stand-in for com.takusemba:spotlight (not served): a plain overlay over the activity that shows each target's
// overlay view in turn; it cuts no hole and draws no shape.
package com.takusemba.spotlight.effet;

public class RippleEffect {
    public RippleEffect(float offset, float radius, int color) {
    }
}
