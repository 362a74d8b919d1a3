/*
 * Checks with Robolectric that the app starts with the isFirst preference set to true. It also
 * checks that, for a stored user id, loading the garage goes to the test backend and yields an
 * empty car list. synchronousRx runs the app's Rx work on the test thread, so the result is ready
 * when loadCars returns.
 */
package smf.kupiavto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun applicationStartsAndRequestsGoToTheBackendSetting() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        assertTrue(PreferenceHelper.defaultPrefs(app).getBoolean(AvtoVseApplication.isFirst, false))

        // a signed-in user's garage is loaded through the api host, which the setting points at the stand-in
        PreferenceHelper.defaultPrefs(app)["userid"] = 7
        app.garageDataRepository.loadCars()
        assertEquals(0, app.garageDataRepository.cars.value!!.size)
    }
}
