/*
 * Tells the user that no fines were found. It shows the searched value from "govNumber",
 * uppercased in the default locale, or nothing if the extra is missing. Both the back button and
 * the action bar's up arrow close the screen.
 */
package smf.kupiavto.activity.penalty

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import java.util.Locale
import kotlinx.android.synthetic.main.activity_no_penalty_result.*
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

/** Штрафов по введённым данным нет: extra "govNumber" — госномер, ИИН, БИН или ФИО, по которым искали */
class NoPenaltyResultActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.activity_no_penalty_result

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.check_penalty)

        textViewNoPenaltyGovNumber.text = (intent?.getStringExtra("govNumber") ?: "").toUpperCase(Locale.getDefault())
        buttonNoPenaltyBack.setOnClickListener { finish() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The super call still runs after finish, and its result is returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
