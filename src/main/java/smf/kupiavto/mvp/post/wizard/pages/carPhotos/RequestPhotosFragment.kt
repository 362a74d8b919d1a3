/*
 * Photos page of the request wizard, built on the shared parts-photos screen. The wizard key
 * travels in the arguments, the photo list comes from the request model, and the title is changed
 * once the parent has built the view.
 */
package smf.kupiavto.mvp.post.wizard.pages.carPhotos

import android.os.Bundle
import android.view.View
import android.widget.TextView
import smf.kupiavto.R
import smf.kupiavto.mvp.parts.create.pages.partsPhotos.PartsPhotosFragment
import smf.kupiavto.mvp.requests.wizard.CreateRequestModel

// Страница фотографий заявки: то же, что PartsPhotosFragment, со списком фото заявки (model.photos)
class RequestPhotosFragment : PartsPhotosFragment() {

    companion object {
        /**
         * Only the key goes into the Bundle. The photo list is set on the instance, so a fragment
         * the system recreates from its arguments gets the key back but not the list.
         */
        fun create(key: String, model: CreateRequestModel): RequestPhotosFragment =
            RequestPhotosFragment().also { it.arguments = Bundle().apply { putString(ARG_KEY, key) }; it.photos = model.photos }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super, so it overrides any title the parent wrote. With `?.`, a layout
        // that has no android.R.id.title is left as it is.
        view.findViewById<TextView>(android.R.id.title)?.text = getString(R.string.a_fotografii)
    }
}
