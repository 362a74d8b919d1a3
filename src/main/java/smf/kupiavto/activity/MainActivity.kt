/*
 * Runs the main screen: a bottom navigation of five tabs and, above the content on the home tab
 * only, a TabLayout of three home pages. Both kinds of selection end in showTab. It hides every
 * fragment in container, then shows the fragment tagged for the tab (and for the home page), or
 * creates it on first visit, so each tab keeps its own instance. The create tab uses
 * createContainer instead: a dialog picks a sheet, the sheet goes on the back stack, and once that
 * stack is empty again with create still selected, navigation returns to home. A fresh start may
 * also launch onboarding or IWantActivity, loads the stored user and selects the first tab.
 */
package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_main.*

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.fragment.BaseNavigationFragment
import smf.kupiavto.fragment.tab.MyGarageFragment
import smf.kupiavto.mvp.home_fragment.HomeFragmentLight
import smf.kupiavto.mvp.onboarding.OnboardingActivity
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.SNCreateBuyTabBarFragment
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.SNCreateCheckTabBarFragment
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.SNCreateFeedPostTabBarFragment
import smf.kupiavto.mvp.sn.views.CreateTabBarItem.SNCreatePostTabBarFragment
import smf.kupiavto.mvp.sn.views.chat.SNChatFragment
import smf.kupiavto.mvp.sn.views.home.SNFeedFragment
import smf.kupiavto.mvp.sn.views.home.SNHomeFragment
import smf.kupiavto.mvp.sn.views.profile.SNProfileFragment

// Главный экран: нижние вкладки. Индексы — те, что передают navigateTo(index) и нажатие пункта меню:
// 0 главная, 1 мой профиль (после создания публикации), 2 лента (все публикации), 3 создать, 4 сообщения.
// Главная — страницы homeTabs: лента главной с гаражом и разделами (SNHomeFragment), сервисы с гаражом (HomeFragmentLight),
// мои авто и склад (MyGarageFragment)
class MainActivity : BaseActivity() {

    /**
     * A tab's position in this list is its index everywhere (navigateTo, showTab, tabFragment). A
     * menu item id is turned back into that index with indexOf, which gives -1 for an id not
     * listed.
     */
    private val tabs = listOf(
        R.id.navigation_home, R.id.navigation_profile, R.id.navigation_feed,
        R.id.navigation_create, R.id.navigation_chat
    )

    /**
     * Must stay the position of R.id.navigation_create in tabs.
     */
    private val createTab = 3

    /**
     * Each page is a title string resource and a factory. A factory runs only when no fragment
     * with that page's tag exists yet.
     */
    private val homePages: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.title_home to { SNHomeFragment.newInstance() },
        R.string.a_servisy to { HomeFragmentLight.newInstance() },
        R.string.title_garage to { MyGarageFragment.newInstance() }
    )

    /**
     * Part of the home tag "tab0-$homePage", so each home page keeps its own fragment.
     */
    private var homePage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Back from a create sheet pops the only back-stack entry. Without this, the bar would
        // stay on the create tab over an empty createContainer.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0 && navigation.selectedItemId == tabs[createTab]) navigateTo(0)
        }
        // Pages are added before the listener is attached, so adding them calls no showTab.
        homePages.forEach { homeTabs.addTab(homeTabs.newTab().setText(it.first)) }
        homeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                homePage = tab.position
                // Re-shows tab 0, which now looks up the tag of the page just picked; for example,
                // page 1 becomes "tab0-1".
                showTab(0)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        navigation.setOnNavigationItemSelectedListener { item ->
            showTab(tabs.indexOf(item.itemId))
            // Returning true lets the bottom bar mark the item as selected.
            true
        }

        // Runs only on a fresh start, not on recreation, so onboarding, user loading and first
        // selection each happen once per launch.
        if (savedInstanceState == null) {
            // при первом запуске — знакомство с приложением, затем вход; главный экран остаётся под ним
            val prefs = PreferenceHelper.defaultPrefs(this)
            // A missing key counts as a first start. The flag is cleared before the launch, so
            // onboarding appears once.
            if (prefs.getBoolean(AvtoVseApplication.SHARED_IS_FIRST_STARTUP, true)) {
                prefs[AvtoVseApplication.SHARED_IS_FIRST_STARTUP] = false
                startActivity(Intent(this, OnboardingActivity::class.java))
            } else if (prefs.getBoolean(AvtoVseApplication.SHOW_I_WANT, false) && intent.action == Intent.ACTION_MAIN) {
                // «Я хочу…» при запуске, если пользователь так выбрал; его «назад» ведёт на главный экран
                startActivity(Intent(this, IWantActivity::class.java).putExtra("close", true))
            }
            // вход (гость, телефон, e-mail, пароль) и запуск с сохранённым userid ведут сюда: пользователь и его профиль,
            // которых ждут экраны (главная, лента, профиль, сообщения, компании, настройки)
            if (prefs.getInt("userid", 0) > 0) {
                (application as AvtoVseApplication).commonDataRepository.apply { getAuthUser(); reloadProfileData() }
            }
            // The extra "chat" opens tab 4; anything else, or no extra, opens home. Setting the
            // selected item fires the listener above, which calls showTab.
            navigateTo(if (intent.getStringExtra("select_tab") == "chat") 4 else 0)
        }
    }

    /**
     * index must be 0..4, or the list access throws.
     */
    fun navigateTo(index: Int) {
        navigation.selectedItemId = tabs[index]
    }

    private fun showTab(index: Int) {
        homeTabs.visibility = if (index == 0) View.VISIBLE else View.GONE
        createContainer.visibility = if (index == createTab) View.VISIBLE else View.GONE
        container.visibility = if (index == createTab) View.GONE else View.VISIBLE
        // Returns before any transaction, so the fragments in container stay as they are, only
        // hidden by the GONE container.
        if (index == createTab) return showCreateSheets()

        val transaction = supportFragmentManager.beginTransaction()
        // Hiding every fragment in container leaves only the one shown or added below visible.
        supportFragmentManager.fragments
            .filter { it.id == R.id.container }
            .forEach { transaction.hide(it) }
        // For example, home on page 2 gives "tab0-2", and chat gives "tab4".
        val tag = if (index == 0) "tab0-$homePage" else "tab$index"
        val shown = supportFragmentManager.findFragmentByTag(tag)
        if (shown != null) {
            transaction.show(shown)
        } else {
            // The tag is stored so later visits find this instance. tabFragment returns null for
            // an index it does not know, and then nothing is added.
            tabFragment(index)?.let { transaction.add(R.id.container, it, tag) }
        }
        transaction.commit()
    }

    // Листы вкладки «Создать»: выбранный открывается в createContainer, его «назад» возвращает на главную
    private val createSheets: List<Pair<Int, () -> Fragment>> = listOf(
        R.string.add_post to { SNCreatePostTabBarFragment.newInstance() },
        R.string.a_ya_ischu to { SNCreateBuyTabBarFragment.newInstance() },
        R.string.a_proverka_avto to { SNCreateCheckTabBarFragment.newInstance() },
        R.string.a_obschenie_v_carnet to { SNCreateFeedPostTabBarFragment.newInstance() }
    )

    private fun showCreateSheets() {
        // The dismiss listener also runs after an item is picked; this flag tells a pick apart
        // from a cancel, which goes back home.
        var picked = false
        MaterialDialog.Builder(this)
            .title(R.string.title_create)
            .items(createSheets.map { getString(it.first) })
            .itemsCallback { _, _, which, _ ->
                picked = true
                // addToBackStack makes back pop the sheet, which empties the stack and triggers
                // the listener set in onCreate.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.createContainer, createSheets[which].second())
                    .addToBackStack(null)
                    .commit()
            }
            .dismissListener { if (!picked) navigateTo(0) }
            .show()
    }

    // Фрагмент вкладки по её номеру; у вкладки «Создать» (createTab) своего фрагмента нет
    private fun tabFragment(index: Int): Fragment? = when (index) {
        // Builds the page currently in homePage.
        0 -> homePages[homePage].second()
        1 -> SNProfileFragment()
        2 -> SNFeedFragment.newInstance()
        4 -> SNChatFragment.newInstance()
        else -> null
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.fragments.lastOrNull { it.isVisible }
        // The last visible fragment in the manager's list handles back first; only when it
        // declines does the activity do its default back handling.
        if (current is BaseNavigationFragment && current.onBackPressed()) return
        super.onBackPressed()
    }
}
