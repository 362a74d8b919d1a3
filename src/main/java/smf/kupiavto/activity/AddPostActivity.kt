package smf.kupiavto.activity

import android.content.Intent
import android.os.Bundle

import smf.kupiavto.mvp.post.wizard.CreatePostActivity

// Подача объявления из «Я хочу» и ленты: открывает мастер с тем же типом (0 — аукцион, 1 — покупка, 2 — обмен, 3 — продажа)
class AddPostActivity : BaseActivity() {

    override fun onViewReady(savedInstanceState: Bundle?, intent: Intent?) {
        val wizard = Intent(this, CreatePostActivity::class.java)
        intent?.extras?.let { wizard.putExtras(it) }
        startActivity(wizard)
        finish()
    }
}
