// Stand-in for com.github.VictorAlbertos.RxCache (io.rx_cache2, not served): the key under which a cache provider
// keeps a response.
package io.rx_cache2;

public class DynamicKey {
    private final Object dynamicKey;

    public DynamicKey(Object dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public Object getDynamicKey() {
        return dynamicKey;
    }
}
