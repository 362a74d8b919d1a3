// Stand-in for the Places SDK's PlacePicker (play-services-places, withdrawn and not served): builds the intent of
// Play services' place picker. Where no activity answers it, starting it fails and the app reports that the picker
// is not available.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {
    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE").setPackage("com.google.android.gms");
        }
    }
}
