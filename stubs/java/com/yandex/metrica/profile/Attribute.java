// Stand-in for Yandex AppMetrica's profile attributes (see YandexMetrica.java).
package com.yandex.metrica.profile;

public final class Attribute {
    private Attribute() {
    }

    public static StringAttribute name() {
        // In AppMetrica the name is a predefined attribute, but here it is just the custom key
        // "name".
        return new StringAttribute("name");
    }

    public static StringAttribute customString(String key) {
        return new StringAttribute(key);
    }

    public static class StringAttribute {
        private final String key;

        StringAttribute(String key) {
            this.key = key;
        }

        public UserProfileUpdate withValue(String value) {
            return new UserProfileUpdate(key, value);
        }
    }
}
