/*
 * Base screen that sends guests to registration, builds tabbed screens, and reports Google Tasks
 * failures by hiding the progress HUD and showing the error as a toast.
 */
package smf.kupiavto.mvp.sn.common

import android.content.Intent

import androidx.fragment.app.Fragment

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.tabs.TabLayout

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.mvp.sn.views.signin.GenericRegisterActivity

abstract class SNBaseActivity : BaseActivity(), OnFailureListener {

    // Гость отправляется на регистрацию
    fun needRegister() {
        startActivity(Intent(this, GenericRegisterActivity::class.java))
    }

    // Экран из вкладок (activity_sn_tabs): выбранная вкладка показывает свой фрагмент в fragmentContainer
    fun showTabs(tabs: List<Pair<Int, () -> Fragment>>, selected: Int) {
        // This replaces the whole content view, so call it instead of another layout, not after
        // one.
        setContentView(R.layout.activity_sn_tabs)
        val tabLayout = findViewById<TabLayout>(R.id.screenTabs)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The factory runs on every selection, so each tab switch creates a new fragment
                // in fragmentContainer. The switch is not added to the back stack.
                supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, tabs[tab.position].second()).commit()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener is attached before the tabs are added, so adding the tab with selected set
        // to true already fires onTabSelected and shows its fragment.
        tabs.forEachIndexed { i, tab -> tabLayout.addTab(tabLayout.newTab().setText(tab.first), i == selected) }
    }

    /**
     * Called by a failed Task. The HUD is turned off first so that the screen does not stay
     * blocked.
     */
    override fun onFailure(e: Exception) {
        triggerHud(false)
        BaseActivity.showToast(this, e.message)
    }
}
