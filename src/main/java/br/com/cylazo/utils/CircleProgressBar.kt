/*
 * Draws a ring gauge: a light grey full circle with an accent-coloured arc on top, whose sweep is
 * the progress as a share of 100. Setting progress redraws the view, and setProgressWithAnimation
 * moves it to a target over a given time.
 */
package br.com.cylazo.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import br.com.cylazo.R

/**
 * Medidor circular de 0 a 100 das calculadoras; valores acima de 100 aparecem cheios.
 */
class CircleProgressBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * 8 dp converted to pixels, so the ring has the same physical thickness on every screen
     * density.
     */
    private val espessura = 8 * resources.displayMetrics.density
    private val area = RectF()

    private val fundo = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = espessura
        color = Color.LTGRAY
    }

    private val frente = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = espessura
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    fun setProgressWithAnimation(progress: Float, duration: Int) {
        // ObjectAnimator finds, by name, the setProgress setter that Kotlin generates for
        // progress. It starts from the current value, so every frame goes through that setter and
        // invalidates the view.
        val animator = ObjectAnimator.ofFloat(this, "progress", progress)
        animator.duration = duration.toLong()
        animator.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val meio = espessura / 2
        // Insetting by half the stroke width keeps the outer edge of the ring inside the view.
        area.set(meio, meio, width - meio, height - meio)
        canvas.drawOval(area, fundo)
        // The arc starts at the top (-90°) and sweeps clockwise: progress 25 sweeps 90°, and 150
        // is clamped to 100 and draws a full ring.
        canvas.drawArc(area, -90f, 360 * progress.coerceIn(0f, 100f) / 100, false, frente)
    }
}
