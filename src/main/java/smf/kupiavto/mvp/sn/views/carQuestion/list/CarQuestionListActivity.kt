package smf.kupiavto.mvp.sn.views.carQuestion.list

import android.content.Context
import android.content.Intent
import android.os.Bundle

import kotlinx.android.synthetic.main.activity_likers.*

import smf.kupiavto.R
import smf.kupiavto.mvp.sn.common.SNBaseActivity

/** Car questions as feed posts, filtered by a car ("carQuestionFilterDto"); "POST_ID" names the post they were opened from. */
class CarQuestionListActivity : SNBaseActivity() {

    companion object {
        fun start(context: Context, postId: String) {
            val intent = Intent(context, CarQuestionListActivity::class.java)
            intent.putExtra("POST_ID", postId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_likers)
        toolbar.title = getString(R.string.a_voprosy)
        toolbar.setNavigationOnClickListener { finish() }
    }
}
