// Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib): the served SDK refuses to start without a real
// API key and sends everything to Yandex. An analytics service is not rebuilt: this one keeps the user profile
// it is given and sends nothing.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import com.yandex.metrica.profile.UserProfile;

public final class YandexMetrica {
    private static YandexMetricaConfig config;
    private static String userProfileId;
    private static UserProfile userProfile;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static void setUserProfileID(String id) {
        userProfileId = id;
    }

    public static void reportUserProfile(UserProfile profile) {
        userProfile = profile;
    }
}
