// Stand-in for Yandex AppMetrica's user profile (see YandexMetrica.java): the attributes set on it.
package com.yandex.metrica.profile;

import java.util.HashMap;
import java.util.Map;

public class UserProfile {
    public final Map<String, String> attributes;

    private UserProfile(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Map<String, String> attributes = new HashMap<>();

        public Builder apply(UserProfileUpdate update) {
            attributes.put(update.key, update.value);
            return this;
        }

        public UserProfile build() {
            return new UserProfile(new HashMap<>(attributes));
        }
    }
}
