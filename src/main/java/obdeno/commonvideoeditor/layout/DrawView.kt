/*
 * Draws a rectangle outline and, after setSelectedToMove(true), lets touch edit it. ACTION_DOWN
 * picks a corner or the body, and each ACTION_MOVE shifts the picked edges by how far the finger
 * moved since the previous event. initPoints sets the limits that body drags are clamped to, so it
 * must run before any drag. The rectangle, the picked corner and the last touch position are the
 * state shared between events.
 */
package obdeno.commonvideoeditor.layout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A rectangle over the video. While selected a finger moves it (drag inside) or resizes it (drag
 * a corner); unselected it leaves touches to the views under it.
 */
class DrawView(context: Context) : View(context) {

    private val rect = Rect()
    private val limits = Rect()
    private var isSelectedToMove = false
    /**
     * Index into the corners() order, or null when the body is being dragged.
     */
    private var draggedCorner: Int? = null
    /**
     * Position of the previous handled event. It is set on ACTION_DOWN too, so the first move is
     * measured from the touch-down point.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * A touch grabs a corner when it is within 24 dp of it on both axes, which makes the grab area
     * a square, not a circle.
     */
    private val cornerTouchSize = 24 * resources.displayMetrics.density
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    /**
     * limits is the area the rectangle lives in; the default rectangle is its middle half.
     */
    fun initPoints(limits: Rect) {
        this.limits.set(limits)
        rect.set(
            limits.left + limits.width() / 4,
            limits.top + limits.height() / 4,
            limits.right - limits.width() / 4,
            limits.bottom - limits.height() / 4
        )
        invalidate()
    }

    fun setRect(newRect: Rect) {
        rect.set(newRect)
        invalidate()
    }

    fun getSelectedRect() = Rect(rect)

    fun setSelectedToMove(selected: Boolean) {
        isSelectedToMove = selected
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (isSelectedToMove) Color.YELLOW else Color.WHITE
        canvas.drawRect(rect, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false for ACTION_DOWN means this view does not receive the rest of that
        // gesture.
        if (!isSelectedToMove) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // When corners overlap in a small rectangle, the first one in list order wins.
                // takeIf turns indexOfFirst's -1 into null.
                draggedCorner = corners().indexOfFirst { (x, y) ->
                    abs(event.x - x) < cornerTouchSize && abs(event.y - y) < cornerTouchSize
                }.takeIf { it >= 0 }
                // A touch outside both the corners and the body returns false, which leaves the
                // gesture to the views below.
                if (draggedCorner == null && !rect.contains(event.x.toInt(), event.y.toInt())) return false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (event.x - lastX).toInt()
                val dy = (event.y - lastY).toInt()
                // Corner drags move two edges without clamping. A body drag is clamped: with
                // limits (0,0,100,100) and rect (10,10,50,50), dx may range over -10..50, so a dx
                // of -30 becomes -10.
                when (draggedCorner) {
                    0 -> { rect.left += dx; rect.top += dy }
                    1 -> { rect.right += dx; rect.top += dy }
                    2 -> { rect.right += dx; rect.bottom += dy }
                    3 -> { rect.left += dx; rect.bottom += dy }
                    else -> rect.offset(
                        dx.coerceIn(limits.left - rect.left, limits.right - rect.right),
                        dy.coerceIn(limits.top - rect.top, limits.bottom - rect.bottom)
                    )
                }
                // sort() swaps edges that have crossed. For example, left 100 dragged to 320 with
                // right at 300 becomes left 300, right 320.
                rect.sort()
                invalidate()
            }
        }
        lastX = event.x
        lastY = event.y
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    // top-left, top-right, bottom-right, bottom-left
    private fun corners() = listOf(
        rect.left.toFloat() to rect.top.toFloat(),
        rect.right.toFloat() to rect.top.toFloat(),
        rect.right.toFloat() to rect.bottom.toFloat(),
        rect.left.toFloat() to rect.bottom.toFloat()
    )
}
