// Stand-in for com.github.VictorAlbertos.RxCache (io.rx_cache2, not served): whether a cache provider drops what it
// keeps under the DynamicKey and fetches anew.
package io.rx_cache2;

public class EvictDynamicKey {
    private final boolean evict;

    public EvictDynamicKey(boolean evict) {
        this.evict = evict;
    }

    public boolean evict() {
        return evict;
    }
}
