package smf.kupiavto.api

import io.reactivex.Observable
import io.rx_cache2.DynamicKey
import io.rx_cache2.EvictDynamicKey
import java.util.concurrent.ConcurrentHashMap
import smf.kupiavto.model.NewTabListModel
import smf.kupiavto.model.PostDataModel

/**
 * RxCache providers: each hands back the answer kept under the key, or, when there is none or evict is set,
 * the given request's answer, which it then keeps.
 */
interface CacheProviders {
    fun getLastPostData(data: Observable<PostDataModel>, key: DynamicKey, evict: EvictDynamicKey): Observable<PostDataModel>

    fun getNewsTab(data: Observable<NewTabListModel>, key: DynamicKey, evict: EvictDynamicKey): Observable<NewTabListModel>
}

/** The providers, kept in memory while the app runs. */
object MemoryCacheProviders : CacheProviders {
    private val kept = ConcurrentHashMap<String, Any>()

    override fun getLastPostData(data: Observable<PostDataModel>, key: DynamicKey, evict: EvictDynamicKey) =
        cached("getLastPostData", data, key, evict)

    override fun getNewsTab(data: Observable<NewTabListModel>, key: DynamicKey, evict: EvictDynamicKey) =
        cached("getNewsTab", data, key, evict)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> cached(provider: String, data: Observable<T>, key: DynamicKey, evict: EvictDynamicKey): Observable<T> {
        val name = provider + "/" + key.dynamicKey
        val answer = kept[name] as T?
        if (answer != null && !evict.evict()) return Observable.just(answer)
        return data.doOnNext { kept[name] = it }
    }
}
