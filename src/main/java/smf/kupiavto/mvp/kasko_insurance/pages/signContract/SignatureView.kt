/*
 * Records finger strokes into a single Path, draws that path on screen, and can render it onto a
 * white bitmap. isEmpty tells whether any line has been drawn.
 */
package smf.kupiavto.mvp.kasko_insurance.pages.signContract

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** Поле подписи: палец рисует линию, подпись сохраняется картинкой */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val path = Path()
    private val paint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        isAntiAlias = true
    }
    /**
     * Becomes false on the first move, so a bare tap leaves the signature counted as empty.
     */
    var isEmpty = true
        private set

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Each touch-down starts a new stroke in the same path, with no line joining it to the
            // previous stroke.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(event.x, event.y)
                isEmpty = false
            }
        }
        invalidate()
        // Returning true keeps the gesture's later move events coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(path, paint)
    }

    fun getBitmap(): Bitmap {
        // Width and height are clamped to 1 because createBitmap rejects zero sizes, which is what
        // the view has before layout.
        val bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The background is painted white first, so the stroke is not saved on a transparent
        // background.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
        return bitmap
    }
}
