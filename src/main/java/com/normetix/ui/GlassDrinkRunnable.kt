/*
 * Animates Home's water progress ring and glasses label upward from zero for a given glass count.
 * A ValueAnimator runs from 0 to glass*100 over Home's duration. On each frame, the current value
 * becomes a percentage of glassConsumed*100 for the ring, which picks a colour band from that
 * percentage, and becomes a whole glass count for the label. The label is first set to the final
 * count, then overwritten by the animation frames.
 */
package com.normetix.ui

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import com.normetix.R

class GlassDrinkRunnable(private val home: Home, private val glass: Int) : Runnable {
    override fun run() {
        with(home) {
            requireView().findViewById<TextView>(R.id.tvGlassConsumed).text = activity!!.resources.getString(R.string.of_glasses_consumed,
                glass.toString(),
                glassConsumed.toInt().toString()
            )
            // Progress is treated as a percentage; ProgressBar clamps values above 100 to a full
            // ring.
            requireView().findViewById<ProgressBar>(R.id.cPWater).max = 100
            val animator = ValueAnimator.ofFloat(
                0f, glass*100f
            )
            animator.duration = duration
            animator.interpolator = LinearInterpolator()
            try {
                animator.addUpdateListener { valueAnimator ->
                    // Stop updating once the fragment's view is gone
                    if (view?.findViewById<ProgressBar>(R.id.cPWater) == null) {
                        return@addUpdateListener
                    }
                    // Example: glass=2 and glassConsumed=8 give an end value of 200 and a final i
                    // of 200/800*100 = 25.
                    var i =
                        ((valueAnimator.animatedValue as Float) / (glassConsumed * 100) * 100).toInt()
                    // A negative ratio is flipped to its absolute value before it is shown.
                    if (i < 0) {
                        i *= -1
                    }
                    requireView().findViewById<ProgressBar>(R.id.cPWater).progress = i
                    // Colour bands: up to 70 uses the low drawable, 71 to 110 the medium one, and
                    // above 110 the high one.
                    when {
                        i <= 70 -> {
                            requireView().findViewById<ProgressBar>(R.id.cPWater).progressDrawable =
                                context!!.resources.getDrawable(R.drawable.low_circular_progress)
                        }
                        i in 71..110 -> {
                            requireView().findViewById<ProgressBar>(R.id.cPWater).progressDrawable =
                                context!!.resources.getDrawable(R.drawable.medium_circular_progress)
                        }
                        i > 110 -> {
                            requireView().findViewById<ProgressBar>(R.id.cPWater).progressDrawable =
                                context!!.resources.getDrawable(R.drawable.high_circular_progress)
                        }
                        else -> {
                            requireView().findViewById<ProgressBar>(R.id.cPWater).progressDrawable =
                                context!!.resources.getDrawable(R.drawable.circular_progress)
                        }
                    }

                    // Shows the whole glasses reached so far; integer division drops the fraction,
                    // so an animated value of 150 displays 1.
                    requireView().findViewById<TextView>(R.id.tvGlassConsumed).text =
                        activity!!.resources.getString(
                            R.string.of_glasses_consumed,
                            ((valueAnimator.animatedValue as Float).toInt()/100).toString(),
                            glassConsumed.toInt().toString()
                        )

                }
            }catch (ie: IllegalStateException) {
                ie.printStackTrace()
            }
            animator.start()

        }
    }
}
