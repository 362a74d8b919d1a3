/*
 * Turns a RelativeLayout into a ticket shape by erasing circular notches from its left and right
 * edges, as a pair at one height plus, optionally, a pair one view-height lower. The notch size,
 * the anchor view ids, the lower-pair flag and the dash settings come from the TicketView styled
 * attributes at construction. After inflation, a one-shot global-layout listener measures the
 * anchor views, and `setAnchor` stores the bottom edge of anchor 2 as the notch height.
 * `drawHoles` then clears the notches on every `onDraw` and after every child is drawn, so child
 * content is cut as well.
 */
package smf.kupiavto.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import smf.kupiavto.R

class Ticket @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Uses the CLEAR transfer mode, so the color it carries has no effect; it turns the pixels it
     * covers transparent.
     */
    private val eraser: Paint

    private var circleRadius: Float = 0.toFloat()
    private var circlesPath = Path()
    private var circlePosition1: Float = 0.toFloat()
    /**
     * This is the y position, in pixels in this layout's coordinates, of anchor 2's bottom edge.
     * The notches are centered on it, and it stays 0 (the top edge) until `setAnchor` runs.
     */
    private var circlePosition2: Float = 0.toFloat()
    private var anchorViewId1: Int = 0
    private var anchorViewId2: Int = 0

    /**
     * When true, a second pair of notches is drawn exactly `height` pixels below the first.
     */
    private var bottom = true
    private var circleSpace: Float = 0.toFloat()
    private var dashColor: Int = 0
    private var dashSize: Float = 0.toFloat()
    private val dashPath = Path()
    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    init {
        // Gives the view its own offscreen layer, so the CLEAR paint makes pixels inside that
        // layer transparent.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val a = context.obtainStyledAttributes(attrs, R.styleable.TicketView)
        try {
            // The default radius is 9dp; at a density of 2.0 that is ceil(18) = 18px.
            circleRadius = a.getDimension(
                R.styleable.TicketView_circle_radius, getDp(DEFAULT_RADIUS).toFloat()
            )
            // Each anchor id falls back to NO_VALUE (-1) when its attribute is absent.
            anchorViewId1 =
                a.getResourceId(R.styleable.TicketView_anchor_id_1, NO_VALUE)
            anchorViewId2 =
                a.getResourceId(R.styleable.TicketView_anchor_id_2, NO_VALUE)
            bottom = a.getBoolean(R.styleable.TicketView_draw_bottom, true)
            circleSpace = a.getDimension(R.styleable.TicketView_circle_space, getDp(15f).toFloat())
            dashColor = a.getColor(
                R.styleable.TicketView_dash_color, Color.parseColor("#0085be")
            )
            dashSize = a.getDimension(R.styleable.TicketView_dash_size, getDp(1.5f).toFloat())
        } finally {
            // The typed array is recycled in a finally block, so it is released even if reading an
            // attribute throws.
            a.recycle()
        }

        eraser = Paint(Paint.ANTI_ALIAS_FLAG)
        eraser.color = dashColor
        eraser.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Rebuilds the path on every call, centering each circle a quarter radius outside the edge.
     * With an 18px radius, the centers sit at x = -4.5 and x = width + 4.5, leaving a visible
     * notch 13.5px deep.
     */
    private fun drawHoles(canvas: Canvas) {
        circlesPath = Path()
        val stroke = Paint()
        stroke.color = dashColor
        stroke.style = Paint.Style.STROKE
        stroke.strokeWidth = dashSize

        val right =
            width
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            val params = layoutParams as ViewGroup.MarginLayoutParams
        }
        val paddingLeft =
            left

        circlesPath.addCircle(
            0 - circleRadius / 4, circlePosition2, circleRadius, Path.Direction.CW
        )
        circlesPath.addCircle(
            right + circleRadius / 4, circlePosition2, circleRadius, Path.Direction.CW
        )
        // For example, with circlePosition2 = 0 and a height of 200, the lower pair is centered at
        // y = 200, on the bottom edge.
        if (bottom) {
            val height = height
            circlesPath.addCircle(
                0 - circleRadius / 4, circlePosition2 + height, circleRadius, Path.Direction.CW
            )
            circlesPath.addCircle(
                right + circleRadius / 4, circlePosition2 + height, circleRadius, Path.Direction.CW
            )
        }
        canvas.drawPath(circlesPath, eraser)
    }

    /**
     * Rounds the pixel value up; for example, 1.5dp at density 3.0 gives 5px. A dp of exactly 0
     * returns 0.
     */
    private fun getDp(dp: Float): Int {
        return if (dp != 0f) Math.ceil((resources.displayMetrics.density * dp).toDouble()).toInt()
        else 0
    }

    override fun dispatchDraw(canvas: Canvas?) {
        canvas?.save()
        super.dispatchDraw(canvas)
        canvas?.restore()
    }

    /**
     * Re-erasing after each child means no child can paint over a notch. A null canvas throws
     * here.
     */
    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        val saveCount = super.drawChild(canvas, child, drawingTime)
        drawHoles(canvas!!)
        return saveCount
    }

    override fun onDraw(canvas: Canvas) {
        drawHoles(canvas)
        super.onDraw(canvas)
    }

    /**
     * The anchors are looked up only after the children exist. A missing id yields null, which
     * `setAnchor` skips.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        if (anchorViewId1 != NO_VALUE || anchorViewId2 != NO_VALUE) {
            val anchor1 = findViewById<View>(anchorViewId1)
            val anchor2 = findViewById<View>(anchorViewId2)

            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself, so the anchors are measured once. Later
                        // layout changes leave the notches where they are unless `setAnchor` is
                        // called again.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }

                    setAnchor(anchor1, anchor2)
                }
            })
        }
    }

    /**
     * Converts each anchor's drawing rect into this layout's coordinates. For example, an anchor
     * at top 40 with height 60 gives a bottom of 100, so the notch is centered at y = 100. A null
     * anchor keeps its previous position.
     */
    fun setAnchor(anchor1: View?, anchor2: View?) {
        val drawingRect = Rect()
        if (anchor1 != null) {
            anchor1.getDrawingRect(drawingRect)
            offsetDescendantRectToMyCoords(anchor1, drawingRect)
            circlePosition1 = drawingRect.bottom.toFloat()
        }
        if (anchor2 != null) {
            anchor2.getDrawingRect(drawingRect)
            offsetDescendantRectToMyCoords(anchor2, drawingRect)
            circlePosition2 = drawingRect.bottom.toFloat()
        }

        postInvalidate()
    }

    /**
     * Applies a new radius in pixels and schedules a redraw; the value is not converted from dp.
     */
    fun setRadius(radius: Float) {
        this.circleRadius = radius
        postInvalidate()
    }

    companion object {

        /**
         * A sentinel meaning "no anchor id was given in XML".
         */
        private val NO_VALUE = -1
        private val DEFAULT_RADIUS = 9.0f
    }
}
