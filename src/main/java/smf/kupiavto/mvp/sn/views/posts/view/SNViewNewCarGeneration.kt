package smf.kupiavto.mvp.sn.views.posts.view

import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity

/**
 * Поколение нового авто (POST_LIST, POST_TYPE, POSITION), открытое из подборки ленты: экран для
 * ViewNewCarGenerationFragment ("postItem"), пока тот не в сборке — пустой.
 */
class SNViewNewCarGeneration : BaseActivity() {

    override fun getContentView() = R.layout.activity_post_view
}
