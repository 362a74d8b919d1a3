// Stand-in for Yandex AppMetrica's profile update (see YandexMetrica.java): one attribute's new value.
package com.yandex.metrica.profile;

public class UserProfileUpdate {
    final String key;
    final String value;

    UserProfileUpdate(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
