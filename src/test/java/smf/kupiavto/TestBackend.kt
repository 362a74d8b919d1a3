package smf.kupiavto

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

import smf.kupiavto.activity.MainActivity
import smf.kupiavto.backend.BackendStub
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.model.City
import smf.kupiavto.model.PartsCategory
import smf.kupiavto.model.UserData
import smf.kupiavto.mvp.sn.models.Phone
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileActivity
import smf.kupiavto.mvp.sn.views.createBusinessProfile.CreateBusinessProfileModel

/** The backend stand-in, started once per test run; the app is pointed at it through the kupiavto.backend setting,
 *  which the app reads once, so every test class starts it (synchronousRx in @BeforeClass) before the app's first start. */
object TestBackend {
    /**
     * The stub starts once per JVM, on first access, and its url is set as "kupiavto.backend"
     * before anything reads it.
     */
    val stub: BackendStub by lazy {
        BackendStub.start().also { System.setProperty("kupiavto.backend", it.url()) }
    }

    /** Runs the app's Rx calls on the calling thread, so that a test sees their results at once. */
    fun synchronousRx() {
        // Touching stub starts it before the schedulers are replaced.
        stub
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setNewThreadSchedulerHandler { Schedulers.trampoline() }
        // The init handler covers the moment AndroidSchedulers is first loaded, and the next line
        // covers every later mainThread() call.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    /** Signs in as a guest through the app's own call and keeps the token as the app's requests read it. */
    fun signInAsGuest(app: AvtoVseApplication, fingerprint: String) =
        app.commonDataRepository.signInAsGuest(fingerprint, 1).result.objectX.also { PreferenceHelper.defaultPrefs(app)["token"] = it.token }

    /** The device is online, as the screens that ask Config.isNetworkAvailable first need it. */
    fun online(context: Context) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network is marked as having INTERNET on the shadow connectivity service.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /**
     * A RecyclerView that was never laid out has no children. Measuring it at 480×4000 binds every
     * row that fits in 4000 px.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /** The signed-in user opens the app from the launcher, then «Мой профиль», and taps the top menu's row [title];
     *  gives back the screen that the row starts. */
    fun tapMyProfileRow(app: AvtoVseApplication, user: UserData, title: String): Intent {
        PreferenceHelper.defaultPrefs(app)["token"] = user.token
        PreferenceHelper.defaultPrefs(app)["userid"] = user.identifier
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        // Tab 1 is found by the fragment tag "tab1".
        main.navigateTo(1)
        shadowOf(Looper.getMainLooper()).idle()
        // Activities started so far are cleared, so nextStartedActivity is the one the row opens.
        shadowOf(main).clearNextStartedActivities()
        val profile = laidOut(main.supportFragmentManager.findFragmentByTag("tab1")!!.requireView().findViewById(R.id.recyclerViewFeed))
        // The menu sits in the profile list's first row.
        val menu = laidOut(profile.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.recyclerViewProfileMenu))
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.topMenuTitle).text == title }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(main).nextStartedActivity
    }

    /** The signed-in user's business profile (a tyre service in Алматы), saved by its wizard's last page
     *  (BusinessProfileTest fills the wizard's pages themselves); gives back the saved profile. */
    fun saveBusinessProfile(app: AvtoVseApplication, name: String, phone: String, nickname: String) =
        Robolectric.buildActivity(CreateBusinessProfileActivity::class.java).setup().get().let { wizard ->
            (wizard.onGetModel() as CreateBusinessProfileModel).apply { usernameCheckStatus = true }.profileData.apply {
                businessCategories = arrayListOf(PartsCategory(5)); this.name = name; address = "Абая 2"
                city = City(identifier = 1, title = "Алматы"); phones = arrayListOf(Phone(phone, false, false)); this.nickname = nickname
            }
            // The wizard jumps straight to its last page, whose next button saves the profile.
            wizard.findViewById<ViewPager>(R.id.pager).apply { currentItem = adapter!!.count - 1 }
            shadowOf(Looper.getMainLooper()).idle()
            wizard.findViewById<View>(R.id.next_button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The profile is read back from the backend rather than from the wizard's model.
            app.commonDataRepository.reloadProfileData().result
        }
}
