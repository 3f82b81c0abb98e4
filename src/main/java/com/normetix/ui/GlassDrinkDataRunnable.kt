/*
 * Fills Home's water card. run() first writes the glass count against home.glassConsumed, then
 * animates the cPWater ring from 0 to glass × 100 over home.duration. Each animation frame
 * recomputes a percentage against home.glassConsumed, picks a progress drawable by band and
 * rewrites the same text, so both widgets finish at the passed glass count. Home must have a view
 * and an activity when run() starts.
 */
package com.normetix.ui

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import com.normetix.R

class GlassDrinkDataRunnable : Runnable {

    lateinit var home: Home
    var glass: Int = 0

    constructor(home: Home, glass: Int) {
        this.home = home
        this.glass = glass
    }

    override fun run() {
        home.view!!.findViewById<TextView>(R.id.tvGlassConsumed).text =
            home.activity!!.resources.getString(
                R.string.of_glasses_consumed,
                glass.toString(),
                home.glassConsumed.toInt().toString()
            )

        // A max of 100 makes progress a percentage; ProgressBar clamps larger values, so past 100
        // the ring stays full and only the drawable changes.
        home.view!!.findViewById<ProgressBar>(R.id.cPWater).max = 100

        // Animating glass × 100 gives 100 steps per glass, e.g. glass 3 runs from 0 to 300.
        val animator = ValueAnimator
            .ofFloat(0f, (100) * glass.toFloat())
        val duration = home.duration
        animator.duration = duration
        animator.interpolator = LinearInterpolator()
        try {
            animator.addUpdateListener { animation ->
                if (home.view == null || home.context == null || home.activity == null) {
                    // Frames keep arriving after the fragment detaches, so they are dropped once
                    // view, context or activity is gone.
                    return@addUpdateListener
                }
                // Percentage of the glass target reached so far
                val progress = (((animation.animatedValue as Float) /
                        (home.glassConsumed * 100)) * 100).toInt()
                // Example: value 300 with glassConsumed 4 gives 300 / 400 × 100 = 75, which lands
                // in the medium band.
                home.view!!.findViewById<ProgressBar>(R.id.cPWater).progress = progress
                if (progress <= 70) {
                    home.view!!.findViewById<ProgressBar>(R.id.cPWater)
                        .progressDrawable =
                        home.context!!.resources.getDrawable(R.drawable.low_circular_progress)
                } else if (71 <= progress && 110 >= progress) {
                    home.view!!.findViewById<ProgressBar>(R.id.cPWater)
                        .progressDrawable =
                        home.context!!.resources.getDrawable(R.drawable.medium_circular_progress)
                } else if (progress > 110) {
                    home.view!!.findViewById<ProgressBar>(R.id.cPWater)
                        .progressDrawable =
                        home.context!!.resources.getDrawable(R.drawable.high_circular_progress)
                } else {
                    home.view!!.findViewById<ProgressBar>(R.id.cPWater)
                        .progressDrawable =
                        home.context!!.resources.getDrawable(R.drawable.circular_progress)

                }
                // Integer division by 100 shows whole glasses, so an animated value of 250 reads
                // as 2.
                home.view!!.findViewById<TextView>(R.id.tvGlassConsumed).text =
                    (home.activity!!.resources.getString(
                        R.string.of_glasses_consumed,
                        ((animation.animatedValue as Float).toInt() / 100).toString(),
                        home.glassConsumed.toInt().toString()
                    ))
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        animator.start()
    }

}
