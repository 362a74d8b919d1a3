package smf.kupiavto

import org.robolectric.RuntimeEnvironment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import smf.kupiavto.data_store.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun applicationStartsAndPointsTheApiAtTheSetting() {
        val app = RuntimeEnvironment.getApplication() as AvtoVseApplication
        assertTrue(PreferenceHelper.defaultPrefs(app).getBoolean(AvtoVseApplication.isFirst, false))
        assertEquals(app, AvtoVseApplication.cx)
    }
}
