package smf.kupiavto.activity.kasko

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Камера для фото КАСКО — stand-in: камера — это устройство, и здесь снимка нет.
 * Возвращает "picture_id", "source" и "filePath" только для файла, который задал тест (photoFilePath); иначе — отмена.
 */
class CameraActivity : AppCompatActivity() {

    companion object {
        /** Только для тестов: путь к файлу, который камера «снимет» */
        var photoFilePath: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = photoFilePath
        if (path == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            val data = Intent()
            data.putExtra("picture_id", intent.getIntExtra("picture_id", 0))
            data.putExtra("source", intent.getSerializableExtra("source"))
            data.putExtra("filePath", path)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }
}
