/*
 * Photo step of the service-creation wizard, reusing the parts-photos screen. The key is passed as
 * an argument, the service model's photo list is attached to the instance, and a service-specific
 * title replaces the parent's.
 */
package smf.kupiavto.mvp.services.create.pages.photos

import android.os.Bundle
import android.view.View
import android.widget.TextView
import smf.kupiavto.R
import smf.kupiavto.mvp.parts.create.pages.partsPhotos.PartsPhotosFragment
import smf.kupiavto.mvp.services.create.CreateServiceModel

// Страница фото услуги: то же, что PartsPhotosFragment, со списком фото объявления (model.photos)
class ServicePhotosFragment : PartsPhotosFragment() {

    companion object {
        /**
         * The photos are set on the instance, not put in the Bundle. A fragment recreated from its
         * arguments only has the key.
         */
        fun create(key: String, model: CreateServiceModel): ServicePhotosFragment =
            ServicePhotosFragment().also { it.arguments = Bundle().apply { putString(ARG_KEY, key) }; it.photos = model.photos }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super so that it overrides the parent's title. A layout without
        // android.R.id.title is skipped.
        view.findViewById<TextView>(android.R.id.title)?.text = getString(R.string.a_foto_uslugi)
    }
}
