/*
 * Resolves the launcher activity from the package manager and builds it through Robolectric's full
 * lifecycle. It then drains the main looper so that posted work runs, and walks the window's view
 * tree depth first. print indents each shown view by two spaces per level and prints only views
 * that have a resource entry name or text.
 */
package smf.kupiavto

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as the launcher does, against the backend stand-in, and prints the visible views top to bottom.
 * Not part of the default test run: `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    @Test
    fun start() {
        println("backend: " + TestBackend.stub.url())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage("smf.kupiavto")!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Idling the main looper runs the tasks posted during setup, so the printed tree includes
        // their effects.
        shadowOf(Looper.getMainLooper()).idle()

        println("activity: " + activity.javaClass.name)
        print(activity.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!view.isShown) return
        // An id without a resource entry name falls back to an empty string instead of failing the
        // run.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? TextView)?.text?.toString()?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + " " + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
