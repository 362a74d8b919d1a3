/*
 * Drives the social feed under Robolectric: the feed and profile tabs of MainActivity, the
 * comments screen, a single post's screen, and the review and question wizards. Effects are mostly
 * checked through app.feedPostDataRepository, not the UI. Most tests begin with signedInWithPost,
 * which signs in through the SMS check, stores the returned token under the token preference,
 * reloads the profile and submits one post whose text later finds its row. Rows are found by
 * laying a RecyclerView out at 480x4000 and searching its children for text. Clicks and confirm
 * dialogs are followed by draining the main looper, so results reach the screen and the repository
 * before the next assertion.
 */
package smf.kupiavto.feed

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.fxn.pix.Pix
import com.google.android.material.tabs.TabLayout
import com.like.LikeButton

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.TestBackend
import smf.kupiavto.activity.MainActivity
import smf.kupiavto.data_store.PreferenceHelper
import smf.kupiavto.data_store.PreferenceHelper.set
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.post.wizard.pages.carModel.ReviewCarModelFragment
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.ReviewCarPhotosFragment
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carGeneralnfoPage.ReviewGeneralInfoFragment
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carInfoPage.ReviewInfoFragment
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carRatingPage.ReviewRatingFragment
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.pages.carTechDetails.ReviewCarTechDetailsFragment
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardModel
import smf.kupiavto.mvp.sn.views.carReview.list.CarReviewListActivity
import smf.kupiavto.mvp.post.wizard.pages.carPhotos.QuestionCarPhotosFragment
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardActivity
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.CreateCarQuestionWizardModel
import smf.kupiavto.mvp.sn.views.carQuestion.createCarQuestion.pages.questionInfo.QuestionInfoFragment
import smf.kupiavto.mvp.sn.views.carQuestion.list.CarQuestionListActivity
import smf.kupiavto.mvp.sn.views.carReview.createCarReview.wizard.CreateCarReviewWizardActivity
import smf.kupiavto.mvp.sn.views.comments.CommentsActivity
import smf.kupiavto.mvp.sn.views.home.SNFeedFragment
import smf.kupiavto.mvp.sn.views.createFeedPost.SNReportPostActivity
import smf.kupiavto.mvp.sn.views.home.FeedListListenerImpl
import smf.kupiavto.mvp.sn.views.home.videoPlay.CarQuestionFilterDto
import smf.kupiavto.mvp.sn.views.home.videoPlay.TimelineAdapter
import smf.kupiavto.mvp.sn.views.viewFeedPost.SNViewFeedPostActivity

@RunWith(RobolectricTestRunner::class)
class FeedTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.synchronousRx()
    }

    /**
     * A getter, so each use fetches the application again rather than keeping one fixed when the
     * instance was made.
     */
    private val app get() = RuntimeEnvironment.getApplication() as AvtoVseApplication

    /** A user signed in by SMS (not a guest: guests are sent to register before they like or comment) with one post. */
    private fun signedInWithPost(phone: String, text: String): FeedPost {
        // The same device key, fp- followed by the phone, is passed both to sendSMS and to
        // checkSMS, and the code is the last one the stub issued for that phone.
        app.commonDataRepository.sendSMS(phone, "", "fp-$phone", "")
        val user = app.commonDataRepository.checkSMS(phone, TestBackend.stub.lastCode(phone)!!, "", "fp-$phone", "").result.objectX
        // The token of the checked user is stored before the profile reload and the submit below.
        PreferenceHelper.defaultPrefs(app)["token"] = user.token
        app.commonDataRepository.reloadProfileData()
        // Returns the post as the repository gives it back after submit, including the code that
        // later lookups use.
        return app.feedPostDataRepository.submit(FeedPost(text = text)).result
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The list of the main screen's tab [tag] (the home page's list is in the screen too). */
    private fun tabFeed(activity: MainActivity, tag: String): RecyclerView =
        activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView().findViewById(R.id.recyclerViewFeed)

    /**
     * Lays the list out before searching, since a RecyclerView has no children until then, and
     * returns the first child whose tree holds the text, or null. An empty text matches any row
     * with a TextView, so callers pass it only to force layout.
     */
    private fun rowWithText(recycler: RecyclerView, text: String): View? {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 4000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.firstOrNull { hasText(it, text) }
    }

    /**
     * Depth-first: a TextView matches on a substring, a ViewGroup matches if any descendant does,
     * and any other view never does.
     */
    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString().contains(text)
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun theFeedTabShowsMyPostAndItsLikeIsSent() {
        val post = signedInWithPost("77015550101", "Лента: кто менял ремень ГРМ?")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 2 is the feed tab; its fragment is found by the tag tab2.
        activity.navigateTo(2)
        idle()

        val row = rowWithText(tabFeed(activity, "tab2"), "Лента: кто менял ремень ГРМ?")
        assertNotNull(row)
        row!!.findViewById<LikeButton>(R.id.likeImageView).performClick()
        idle()
        // The like is checked through getFeedPost: one tap gives a count of 1.
        assertEquals(1, app.feedPostDataRepository.getFeedPost(post.code).result.like_count)
        // a second tap takes the like back
        rowWithText(tabFeed(activity, "tab2"), "Лента: кто менял ремень ГРМ?")!!.findViewById<LikeButton>(R.id.likeImageView).performClick()
        idle()
        assertEquals(0, app.feedPostDataRepository.getFeedPost(post.code).result.like_count)

        // my own post: the "delete" of its menu, once confirmed, deletes it
        val feed = activity.supportFragmentManager.findFragmentByTag("tab2") as SNFeedFragment
        // Calls the listener's deletePost directly, with 1 as its second argument, instead of
        // opening the post's menu. The post goes only after the positive action of the
        // MaterialDialog is pressed.
        feed.listenerImpl.deletePost(post, 1)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        // The post must be gone from the first page of the user's own posts.
        assertFalse(app.feedPostDataRepository.getMyPosts(1).result.any { it.code == post.code })
    }

    @Test
    fun aCommentIsWrittenRepliedToDeletedAndLiked() {
        val post = signedInWithPost("77015550102", "Пост для комментариев")
        // The comments screen gets both the post's code and the post itself as extras.
        val activity = Robolectric.buildActivity(CommentsActivity::class.java,
            Intent(app, CommentsActivity::class.java).putExtra("post_code", post.code).putExtra("feedPost", post)).setup().get()
        idle()
        val input = activity.findViewById<EditText>(R.id.editTextComment)
        input.setText("Менял в прошлом году")
        activity.findViewById<View>(R.id.sendComment).performClick()
        idle()

        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerViewComments)
        // single also proves that sending made exactly one top-level comment.
        val comment = app.feedPostDataRepository.getComments(post.code, 1).result.comments.single()
        assertEquals("Менял в прошлом году", comment.text)
        val row = rowWithText(recycler, "Менял в прошлом году")!!
        // Reply fills the input with a mention starting with @. Sending it unchanged makes the
        // reply, which is then found among the comment's replies by that prefix.
        row.findViewById<View>(R.id.replyToComment).performClick()
        assertTrue(input.text.startsWith("@"))
        activity.findViewById<View>(R.id.sendComment).performClick()
        idle()
        val reply = app.feedPostDataRepository.getReplyComments(comment.code, 1).result.comments.first { it.text.startsWith("@") }

        // the reply, shown under its comment, is deleted once confirmed
        rowWithText(recycler, "Менял в прошлом году")!!.findViewById<RecyclerView>(R.id.repliesRecyclerView)
            .getChildAt(0).findViewById<View>(R.id.deleteComment).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        // The deleted reply must not show up among the post's comments either.
        assertFalse(app.feedPostDataRepository.getComments(post.code, 1).result.comments.any { it.code == reply.code })

        // the comment's like is sent
        rowWithText(recycler, "Менял в прошлом году")!!.findViewById<LikeButton>(R.id.likeImageView).performClick()
        idle()
        // With the reply gone, the comment is still the only one, now with one like.
        assertEquals(1, app.feedPostDataRepository.getComments(post.code, 1).result.comments.single().like_count)

        // my post's own "delete", confirmed, deletes it and closes its comments
        activity.feedListener.deletePost(post, 0)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        idle()
        assertFalse(app.feedPostDataRepository.getMyPosts(1).result.any { it.code == post.code })
        // Deleting the post from its own comments screen also finishes that screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPostOpensOnItsOwnScreenAndItsCommentsFromThere() {
        val post = signedInWithPost("77015550104", "Пост на своём экране")
        // The post's screen loads the post from its code alone, passed as feedPost_code.
        val activity = Robolectric.buildActivity(SNViewFeedPostActivity::class.java,
            Intent(app, SNViewFeedPostActivity::class.java).putExtra("feedPost_code", post.code)).setup().get()
        idle()

        rowWithText(activity.findViewById(R.id.recyclerViewFeed), "Пост на своём экране")!!.findViewById<View>(R.id.commentImageView).performClick()
        // The comment icon starts CommentsActivity with this post's code.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(CommentsActivity::class.java.name, next.component!!.className)
        assertEquals(post.code, next.getStringExtra("post_code"))

        // its "report" opens SNReportPostActivity over the post's screen, which closes
        val feed = activity.findViewById<RecyclerView>(R.id.recyclerViewFeed).adapter as TimelineAdapter
        (feed.listener as FeedListListenerImpl).reportPost(post)
        assertEquals(SNReportPostActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFeedHeadersTabsStartACarReviewAndAQuestion() {
        signedInWithPost("77015550105", "Пост перед отзывом")
        TestBackend.online(app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navigateTo(2)
        idle()
        // Lays out the feed list, using the empty text to match any row, and returns the item at
        // adapter position 0, the header. It is looked up again every time it is needed.
        fun header() = tabFeed(activity, "tab2").also { rowWithText(it, "") }.findViewHolderForAdapterPosition(0)!!.itemView
        // Three tabs in this order; the create button's label follows the selected tab.
        assertEquals(listOf("Лента", "Вопросы", "Отзывы"), header().findViewById<TabLayout>(R.id.tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } })
        assertEquals("Добавить запись", header().findViewById<TextView>(R.id.btnCreateQuestion).text.toString())

        // «Отзывы» → «Оставить отзыв»: the review wizard
        header().findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        idle()
        assertEquals("Оставить отзыв", header().findViewById<TextView>(R.id.btnCreateQuestion).text.toString())
        header().findViewById<View>(R.id.btnCreateQuestion).performClick()
        // The button starts the review wizard, which the test then builds from that same intent.
        val review = shadowOf(activity).nextStartedActivity
        assertEquals(CreateCarReviewWizardActivity::class.java.name, review.component!!.className)

        // the review filled page by page: the car, its tech details, pluses and minuses, the general review, a photo, the ratings
        val wizard = Robolectric.buildActivity(CreateCarReviewWizardActivity::class.java, review).setup().get()
        idle()
        // next presses the wizard's next button and drains the looper.
        fun next() = wizard.findViewById<View>(R.id.next_button).performClick().also { idle() }
        fun list(page: Fragment, id: Int) = page.requireView().findViewById<RecyclerView>(id).also { rowWithText(it, "") }
        // pick lays the list out and clicks the first row whose bottom-sheet title equals the
        // given title, or the first row when the title is null.
        fun pick(list: RecyclerView, title: String?) = (0 until list.also { rowWithText(it, "") }.childCount).map { list.getChildAt(it) }
            .first { title == null || it.findViewById<TextView>(R.id.textViewBottomSheetTitle).text == title }.performClick().also { idle() }
        // page finds the single fragment of a given class among the wizard's fragments, failing if
        // it is missing or repeated.
        fun <T : Fragment> page(type: Class<T>) = wizard.supportFragmentManager.fragments.filterIsInstance(type).single()
        // inputs gathers every EditText of a view tree in depth-first order, which is the order
        // the typed texts below follow.
        fun inputs(v: View): List<EditText> = (v as? EditText)?.let { listOf(it) } ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { inputs(g.getChildAt(it)) } } ?: emptyList()
        // Row 1 of the car model page opens the picker tagged filter_brand; brand, model and
        // generation are then picked in that same list, one level after another.
        list(page(ReviewCarModelFragment::class.java), R.id.recyclerViewKaskoCarDetails).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        val generations = wizard.supportFragmentManager.findFragmentByTag("filter_brand")!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewCrudList)
        pick(generations, "Toyota"); pick(generations, "Camry"); pick(generations, "Camry 2018–н.в.")
        // Rows 2 and 3 each open an AlertDialog, which is accepted as it opens.
        for (row in 2..3) {
            list(page(ReviewCarModelFragment::class.java), R.id.recyclerViewKaskoCarDetails).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        next()
        // Rows 0 to 3 of the tech details page each open a dialog holding a list, and that list's
        // first row is picked.
        for (row in 0..3) {
            list(page(ReviewCarTechDetailsFragment::class.java), R.id.recyclerViewKaskoCarDetails).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            idle()
            pick((ShadowDialog.getLatestDialog() as AlertDialog).findViewById(R.id.recyclerViewCrudList)!!, null)
        }
        next(); next()
        // Texts go to the inputs in tree order; zip stops at the shorter list, so any extra input
        // stays empty.
        inputs(list(page(ReviewInfoFragment::class.java), R.id.recyclerViewCarDetails)).zip(listOf("Экономичная", "Жёсткая подвеска", "Ничего не ремонтировал")).forEach { (e, t) -> e.setText(t) }
        next()
        // single requires the general review page to hold exactly one input.
        inputs(list(page(ReviewGeneralInfoFragment::class.java), R.id.recyclerViewCarDetails)).single().setText("Отзыв из ленты: надёжная Camry")
        next()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // an empty photo is refused by the upload and dropped, so the page goes on with the one that uploads
        list(page(ReviewCarPhotosFragment::class.java), R.id.recyclerViewPhotoCarDetails).findViewById<View>(R.id.layoutAddCarImage).performClick()
        shadowOf(wizard).receiveResult(shadowOf(wizard).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(File.createTempFile("review-empty", ".jpg", app.cacheDir).path)))
        // The second pick is a file of three bytes, which uploads.
        list(page(ReviewCarPhotosFragment::class.java), R.id.recyclerViewPhotoCarDetails).findViewById<View>(R.id.layoutAddCarImage).performClick()
        shadowOf(wizard).receiveResult(shadowOf(wizard).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(File.createTempFile("review", ".jpg", app.cacheDir).apply { writeBytes(byteArrayOf(1, 2, 3)) }.path)))
        idle()
        next()
        // All five rating bars are set to 5 before the last next, after which the review list must
        // show it.
        listOf(R.id.ratingExterior, R.id.ratingInterior, R.id.ratingSafety, R.id.ratingRoad, R.id.ratingReliability)
            .forEach { page(ReviewRatingFragment::class.java).requireView().findViewById<RatingBar>(it).rating = 5f }
        next()
        // The review list is opened afresh and must show the text typed on the general page.
        val reviews = Robolectric.buildActivity(CarReviewListActivity::class.java).setup().get()
        idle()
        assertNotNull(rowWithText(reviews.findViewById(R.id.recyclerView), "Отзыв из ленты: надёжная Camry"))

        // «Вопросы» → «Задать вопрос»: the question wizard
        header().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        assertEquals("Задать вопрос", header().findViewById<TextView>(R.id.btnCreateQuestion).text.toString())
        header().findViewById<View>(R.id.btnCreateQuestion).performClick()
        idle()
        val question = shadowOf(activity).nextStartedActivity
        assertEquals(CreateCarQuestionWizardActivity::class.java.name, question.component!!.className)

        // the question's pages: the first of each list (brand to modification, category, city) and the question typed
        val ask = Robolectric.buildActivity(CreateCarQuestionWizardActivity::class.java, question).setup().get()
        // The page sequence comes from the wizard model, and each page's fragment is the one whose
        // arguments hold that page's key.
        val pages = (ask.onGetModel() as CreateCarQuestionWizardModel).currentPageSequence
        val pager = ask.findViewById<ViewPager>(R.id.pager)
        do {
            idle()
            val at = pager.currentItem
            val page = ask.supportFragmentManager.fragments.single { f -> f.arguments?.let { a -> a.keySet().any { a.get(it) == pages[at].key } } == true }
            when (page) {
                is QuestionInfoFragment -> inputs(list(page, R.id.recyclerViewCarDetails)).first().setText("Вопрос из ленты: какое масло в Camry?")
                is QuestionCarPhotosFragment -> {}
                else -> list(page, R.id.recyclerViewAll).getChildAt(0).performClick()
            }
            idle()
            // next is pressed only when the pick did not already move the pager, and never on the
            // last page. The do-while body also runs for the last page, so its first row is picked
            // before the loop ends.
            if (pager.currentItem == at && at < pages.size - 1) ask.findViewById<View>(R.id.next_button).performClick()
        } while (at < pages.size - 1)  // the city picked on the last page publishes
        val questions = Robolectric.buildActivity(CarQuestionListActivity::class.java).setup().get()
        idle()
        assertNotNull(rowWithText(questions.findViewById(R.id.recyclerView), "Вопрос из ленты: какое масло в Camry?"))
    }

    @Test
    fun aQuestionAndAReviewChangedFromTheFeedAreSavedInPlace() {
        signedInWithPost("77015550107", "Пост перед правкой")
        // A bare Activity hosts the listener, so the activity that editPost starts can be read
        // from its shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun questions() = app.feedPostDataRepository.getQuestionPosts(CarQuestionFilterDto(), 1).result.feedPosts
        fun reviews() = app.feedPostDataRepository.getReviewPosts(CarQuestionFilterDto(), 1).result.feedPosts
        // open builds an activity of the given type from an intent, sets it up and idles the
        // looper.
        fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get().also { idle() }

        // each published, then opened from its «Изменить» in the feed (editPost) and saved with its text changed
        open(CreateCarQuestionWizardActivity::class.java, Intent(app, CreateCarQuestionWizardActivity::class.java).putExtra("feedPost", FeedPost(text = "Вопрос до правки"))).prepareSubmit()
        val question = questions().single { it.text == "Вопрос до правки" }
        // editPost starts the wizard for the existing post. Its intent is replayed to open that
        // wizard, and the text is changed on the model and submitted again.
        FeedListListenerImpl(host).editPost(question)
        open(CreateCarQuestionWizardActivity::class.java, shadowOf(host).nextStartedActivity).apply {
            (onGetModel() as CreateCarQuestionWizardModel).setQuestionText("Вопрос после правки"); prepareSubmit() }
        // Only one question ends in that word, and it keeps the original code, so the edit changed
        // the post in place instead of adding another.
        assertEquals(listOf(question.code to "Вопрос после правки"), questions().filter { it.text.endsWith("правки") }.map { it.code to it.text })

        open(CreateCarReviewWizardActivity::class.java, Intent(app, CreateCarReviewWizardActivity::class.java).putExtra("feedPost", FeedPost(text = "Отзыв до правки"))).prepareSubmit()
        val review = reviews().single { it.text == "Отзыв до правки" }
        FeedListListenerImpl(host).editPost(review)
        open(CreateCarReviewWizardActivity::class.java, shadowOf(host).nextStartedActivity).apply {
            (onGetModel() as CreateCarReviewWizardModel).descriptionText = "Отзыв после правки"; prepareSubmit() }
        // The review gets the same check: one entry, same code, new text.
        assertEquals(listOf(review.code to "Отзыв после правки"), reviews().filter { it.text.endsWith("правки") }.map { it.code to it.text })
    }

    @Test
    fun myProfileTabShowsMyPosts() {
        signedInWithPost("77015550103", "Мой пост в профиле")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 is the profile tab, tagged tab1, and its feed list must show the user's own post.
        activity.navigateTo(1)
        idle()

        assertNotNull(rowWithText(tabFeed(activity, "tab1"), "Мой пост в профиле"))
    }
}
