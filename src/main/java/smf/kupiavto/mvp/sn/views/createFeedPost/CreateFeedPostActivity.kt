/*
 * Composes a new feed post, or edits the one passed as "feedPost", then hands it to
 * FeedPostUploadService and closes. A CreatePostViewModel holds the draft in LiveData: images,
 * location, car, tags, mentions and actions. The views render those values and write changes back
 * to them, and publish reads them at the end. Picked media come back through onActivityResult,
 * tags through a search dialog, and @mentions through a suggestion list driven by the word being
 * typed.
 */
package smf.kupiavto.mvp.sn.views.createFeedPost

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fxn.pix.Pix

import java.net.URLConnection

import kotlinx.android.synthetic.main.activity_sn_create_feed_post.*

import org.jetbrains.anko.selector

import smf.kupiavto.AvtoVseApplication
import smf.kupiavto.R
import smf.kupiavto.activity.BaseActivity
import smf.kupiavto.interfaces.MyCallback
import smf.kupiavto.model.Car
import smf.kupiavto.model.Image
import smf.kupiavto.model.Video
import smf.kupiavto.mvp.base.Navigator
import smf.kupiavto.mvp.sn.common.SNBaseActivity
import smf.kupiavto.mvp.sn.common.showToast
import smf.kupiavto.mvp.sn.models.FeedPost
import smf.kupiavto.mvp.sn.models.FeedPostMedia
import smf.kupiavto.mvp.sn.models.FeedPostMediaType
import smf.kupiavto.mvp.sn.models.FeedPostTag
import smf.kupiavto.mvp.sn.models.ProfileData
import smf.kupiavto.mvp.sn.views.createFeedPost.searchTag.SNSearchTagAdapter
import smf.kupiavto.mvp.sn.views.createFeedPost.searchTag.SNSearchTagViewModel
import smf.kupiavto.service.FeedPostUploadService

/** Writes a feed post (or edits "feedPost"): text with #tags and @mentions, photos and videos, a location and a car. */
class CreateFeedPostActivity : SNBaseActivity() {

    private lateinit var viewModel: CreatePostViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sn_create_feed_post)
        toolbar.setNavigationOnClickListener { finish() }
        val app = application as AvtoVseApplication
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CreatePostViewModel(
                this@CreateFeedPostActivity, app.commonDataRepository, app.garageDataRepository, app.feedPostDataRepository) as T
        }).get(CreatePostViewModel::class.java)
        // init is called before the edited post's values are written, so those values replace
        // anything init put into the same LiveData.
        viewModel.init()
        (intent.getSerializableExtra("feedPost") as FeedPost?)?.let { post ->
            viewModel.editingPost = post
            postText.setText(post.text)
            // Media and tags are copied into new lists, so later adds and removes on the draft do
            // not touch the edited post's own lists.
            viewModel.images.value = ArrayList(post.media)
            viewModel.location.value = post.location
            viewModel.car.value = post.car
            viewModel.tags.value = ArrayList(post.tags)
        }

        // The action row is rebuilt from scratch on each emission, and each action's id is routed
        // to actionClicked.
        viewModel.createPostActions.observe(this, Observer { actions ->
            actionsLayout.removeAllViews()
            actions.forEach { action ->
                actionsLayout.addView(TextView(this).apply {
                    text = action.title
                    setCompoundDrawablesWithIntrinsicBounds(action.icon, 0, 0, 0)
                    setPadding(32, 24, 32, 24)
                    setOnClickListener { actionClicked(action.id) }
                })
            }
        })
        // the picked photos and videos in FeedAsymmetricRCAdapter's grid; a tile's delete button takes it out
        val mediaAdapter = FeedAsymmetricRCAdapter(ArrayList(), FeedPost(), 0, object : AsymmetricRCAdapter.Listener {
            // Removes the item in place and re-posts the same list so observers redraw; position
            // must match the index in that list.
            override fun deleteClick(position: Int, post: FeedPost) { viewModel.images.value = viewModel.images.value!!.apply { removeAt(position) } }
            override fun editClick(position: Int, post: FeedPost) {}
            override fun toggleVolume(position: Int, post: FeedPost) {}
            override fun asymmItemClick(position: Int, post: FeedPost) {}
            override fun doubleClick(position: Int, post: FeedPost) {}
        })
        // The grid has four columns, and each item's columnSpan decides how many of them it takes.
        mediaRecyclerView.layoutManager = GridLayoutManager(this, 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() { override fun getSpanSize(position: Int) = mediaAdapter.getItem(position).columnSpan }
        }
        mediaRecyclerView.adapter = mediaAdapter
        viewModel.images.observe(this, Observer {
            mediaText.text = getString(R.string.a_foto_i_video, it.size)
            mediaAdapter.updateList(it)
        })
        viewModel.location.observe(this, Observer { locationText.text = it.title })
        viewModel.car.observe(this, Observer { carText.text = it.title })
        viewModel.tags.observe(this, Observer { tags -> tagsText.text = tags.joinToString(" ") { it.title } })
        tagsText.setOnClickListener { pickTags(app) }

        // @mentions: the nicknames that start with the word being typed
        viewModel.mentions.observe(this, Observer { profiles ->
            mentionList.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, profiles.map { "@" + it.nickname })
        })
        // Replaces everything from the last '@' with the chosen "@nickname ", or appends it if
        // there is no '@'. It then moves the cursor to the end and clears the suggestions. For
        // example, "hi @iv" plus "@ivan" gives "hi @ivan ".
        mentionList.setOnItemClickListener { parent, _, position, _ ->
            val text = postText.text.toString()
            postText.setText(text.substring(0, text.lastIndexOf('@').takeIf { it >= 0 } ?: text.length) + parent.getItemAtPosition(position) + " ")
            postText.setSelection(postText.text.length)
            viewModel.mentions.value = ArrayList()
        }
        // Only the last word after a space or newline is checked. It must be '@' plus at least one
        // character, so "@" alone fetches nothing and "@a" fetches "a".
        postText.doAfterTextChanged { text ->
            val word = text.toString().substringAfterLast(' ').substringAfterLast('\n')
            if (word.length > 1 && word.startsWith("@")) viewModel.fetchMention(word.substring(1))
        }

        publishBtn.setOnClickListener { publish() }
    }

    private fun actionClicked(id: Int) {
        // Only ids 1, 3 and 5 are handled, and any other id does nothing. Id 3 loads the first
        // page of locations for an empty query and offers their titles in a selector.
        when (id) {
            1 -> BaseActivity.showImageOrVideoPicker(this, false)
            3 -> (application as AvtoVseApplication).feedPostDataRepository.getFeedPostLocations("", 1)
                .addOnFailureListener(this)
                .addOnSuccessListener { locations ->
                    selector(getString(R.string.a_dobaviti_mesto), locations.map { it.title }) { _, i -> viewModel.location.value = locations[i] }
                }
            5 -> Navigator.pickCar(this, layoutInflater, MyCallback { viewModel.car.value = it as Car }, null)
        }
    }

    // Tags found by the tag search (sn_search_tag), added to the post or removed from it
    private fun pickTags(app: AvtoVseApplication) {
        // The tag view model comes from this activity's ViewModelProvider, so reopening the dialog
        // reuses the same instance. Its old observers are removed below before one is attached for
        // the new adapter.
        val tagViewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = SNSearchTagViewModel(app, this@CreateFeedPostActivity) as T
        }).get(SNSearchTagViewModel::class.java)
        // chosen is the very list held in viewModel.tags, so add and remove edit the draft
        // directly, and re-posting it notifies observers.
        val chosen = viewModel.tags.value!!
        lateinit var adapter: SNSearchTagAdapter
        adapter = SNSearchTagAdapter(object : SNSearchTagAdapter.Listener {
            override fun add(tag: FeedPostTag, position: Int) {
                tag.added = true
                chosen.add(tag)
                viewModel.tags.value = chosen
                adapter.notifyItemChanged(position)
            }

            override fun remove(tag: FeedPostTag, position: Int) {
                tag.added = false
                // Removal matches by title, so every chosen tag with that title goes, not only the
                // tapped object.
                chosen.removeAll { it.title == tag.title }
                viewModel.tags.value = chosen
                adapter.notifyItemChanged(position)
            }
        }, app.commonDataRepository.authProfile.value ?: ProfileData())
        val view = layoutInflater.inflate(R.layout.dialog_sn_search_tag, null)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        tagViewModel.tags.removeObservers(this)
        tagViewModel.tags.observe(this, Observer { tags ->
            tags.forEach { tag -> tag.added = chosen.any { it.title == tag.title } }
            adapter.updateList(tags)
        })
        // Every text change reloads page 1 for the typed query.
        view.findViewById<EditText>(R.id.searchTagText).doAfterTextChanged { tagViewModel.loadPage(it.toString(), 1) }
        tagViewModel.init(app.commonDataRepository.authProfile.value ?: ProfileData())
        AlertDialog.Builder(this).setTitle(R.string.a_tegi).setView(view).setPositiveButton(android.R.string.ok, null).show()
    }

    private fun publish() {
        val text = postText.text.toString().trim()
        val images = viewModel.images.value!!
        // A post needs text or media: the trimmed text may be empty only if at least one image or
        // video is attached.
        if (text.isEmpty() && images.isEmpty()) {
            showToast(getString(R.string.a_vy_esche_ne_zapolnili_tekst_))
            return
        }
        // the #tags of the text join the picked ones
        val tags = ArrayList(viewModel.tags.value!!)
        // A hashtag is '#' followed by letters, digits and underscores, and the match keeps the
        // '#'. For example, "new #car_2 here" yields "#car_2". Any hashtag not already chosen by
        // title is added.
        Regex("#[\\p{L}\\d_]+").findAll(text).map { it.value }.filter { t -> tags.none { it.title == t } }.forEach { tags.add(FeedPostTag(title = it)) }
        // An empty code marks a new post, while editing keeps the edited post's code. car and
        // location are read with !!, so both LiveData must hold a value by now.
        val post = FeedPost(code = if (viewModel.isEditingPost()) viewModel.editingPost.code else "", text = text, tags = tags,
            car = viewModel.car.value!!, location = viewModel.location.value!!, media = images)
        // The post and its media go to FeedPostUploadService as queued work; the screen reports
        // RESULT_OK and closes without waiting for the upload.
        FeedPostUploadService.enqueueWork(this, Intent().putExtra("feedPost", post).putExtra("images", images))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != AvtoVseApplication.REQUEST_CODE_IMAGE || resultCode != Activity.RESULT_OK) return
        val images = viewModel.images.value!!
        // Each returned path becomes local media. If its file name suggests a video content type,
        // it becomes a VIDEO that also uses the path as its thumbnail. Otherwise, including when
        // the type is unknown, it becomes an IMAGE.
        data?.getStringArrayListExtra(Pix.IMAGE_RESULTS)?.forEach { path ->
            images.add(if (URLConnection.guessContentTypeFromName(path)?.startsWith("video") == true)
                FeedPostMedia(type = FeedPostMediaType.VIDEO, video = Video(big = path, thumbnail = Image(normal = path)), isLocal = true)
            else FeedPostMedia(type = FeedPostMediaType.IMAGE, image = Image(big = path, normal = path), isLocal = true))
        }
        viewModel.images.value = images
    }
}
