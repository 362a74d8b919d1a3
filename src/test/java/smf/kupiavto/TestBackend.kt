package smf.kupiavto

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

import smf.kupiavto.backend.BackendStub
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set

/** The backend stand-in, started once per test run; the app is pointed at it through the kupiavto.backend setting,
 *  which the app reads once, so every test class starts it (synchronousRx in @BeforeClass) before the app's first start. */
object TestBackend {
    val stub: BackendStub by lazy {
        BackendStub.start().also { System.setProperty("kupiavto.backend", it.url()) }
    }

    /** Runs the app's Rx calls on the calling thread, so that a test sees their results at once. */
    fun synchronousRx() {
        stub
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /** Signs in as a guest through the app's own call and keeps the token as the app's requests read it. */
    fun signInAsGuest(app: AvtoVseApplication, fingerprint: String) =
        app.commonDataRepository.signInAsGuest(fingerprint, 1).result.objectX.also { PreferenceHelper.defaultPrefs(app)["token"] = it.token }

    /** The device is online, as the screens that ask Config.isNetworkAvailable first need it. */
    fun online(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }
}
