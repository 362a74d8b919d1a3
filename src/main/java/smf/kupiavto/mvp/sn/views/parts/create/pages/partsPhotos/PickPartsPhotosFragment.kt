package smf.kupiavto.mvp.sn.views.parts.create.pages.partsPhotos

import android.os.Bundle
import smf.kupiavto.mvp.parts.create.pages.partsPhotos.PartsPhotosFragment
import smf.kupiavto.mvp.sn.views.parts.create.SNCreatePartsModel

// Фотографии запчасти в мастере SNCreatePartsActivity: то же, что PartsPhotosFragment, со списком фото его модели
class PickPartsPhotosFragment : PartsPhotosFragment() {

    companion object {
        fun create(key: String, model: SNCreatePartsModel): PickPartsPhotosFragment =
            PickPartsPhotosFragment().also { it.arguments = Bundle().apply { putString(ARG_KEY, key) }; it.photos = model.photos }
    }
}
