/*
 * Shows a summary of a weight goal and its calorie changes, using string extras passed in the
 * intent. onCreate reads five extras, makes the Got It button close the screen, then calls setData
 * to fill the views. The new eat and burn totals are shown as given. Each change compares the
 * before and after values as integers: it shows the absolute difference with a down arrow when the
 * value fell and an up arrow otherwise. Any exception escaping setData or the extras is printed
 * and swallowed, leaving the screen partly filled.
 */
package com.normetix

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.normetix.roundview.RoundTextView
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.IllegalFormatConversionException
import java.util.Locale

class GoalShow : AppCompatActivity() {

    private var beforeCalBurnt: String = ""
    private var beforeCalEat: String = ""
    private var afterCalBurnt: String = ""
    private var afterCalEat: String = ""
    private var weightStatus: String = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val intent = intent
            setContentView(R.layout.goal_show)

            // All five extras must be present. If one is missing, !! throws before the click
            // listener is set, so the button does nothing and setData is skipped.
            if (intent != null && intent.extras != null) {
                 beforeCalEat = intent.extras!!.getString("before_cal_eat")!!
                 beforeCalBurnt = intent.extras!!.getString("before_cal_burn")!!
                 afterCalEat = intent.extras!!.getString("after_cal_eat")!!
                 afterCalBurnt = intent.extras!!.getString("after_cal_burn")!!
                 weightStatus = intent.extras!!.getString("goal_msg")!!
            }

            findViewById<RoundTextView>(R.id.tvGotIt).setOnClickListener {
                finish()
            }
            setData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rounds to at most two decimals with trailing zeros dropped, e.g. 2.456 gives 2.46 and 2.5
     * stays 2.5. US symbols keep a dot separator so Double.valueOf can parse the text in any
     * locale.
     */
    fun roundTwoDecimals(d: Double): Double {
        val twoDForm = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return java.lang.Double.valueOf(twoDForm.format(d))
    }

    private fun setData() {
        findViewById<TextView>(R.id.tvCalEat).text = afterCalEat
        findViewById<TextView>(R.id.tvCalWorkout).text = afterCalBurnt
        try {
            // goal_msg is split on spaces: word 1 is Lose or Gain, word 2 kilograms, word 5 weeks. For
            // example, "Gain 2.456 Kgs in 8 Weeks" shows "Gain 2.46 Kgs in 8 Weeks".
            val liquids = weightStatus.split(" ").toTypedArray()

            // Only IllegalFormatConversionException is caught here. Fewer than five words, or a
            // second word that is not a number, throws past this catch to the one in onCreate, and
            // the calorie status below is then not set.
            findViewById<TextView>(R.id.tvOverallStatus).text = "${liquids[0]} ${roundTwoDecimals(liquids[1].toDouble())} Kgs in ${liquids[4]} Weeks"
        } catch (e: IllegalFormatConversionException) {
            e.printStackTrace()
        }

        // Example: before 500, after 350 shows "150 Kcal" with a down arrow. Equal values fall to
        // else and show "0 Kcal" with an up arrow. Non-integer text throws NumberFormatException.
        if (beforeCalBurnt.toInt() > afterCalBurnt.toInt()) {
            findViewById<TextView>(R.id.tvCalWorkoutStatus).text = "${beforeCalBurnt.toInt() - afterCalBurnt.toInt()} Kcal"
            findViewById<TextView>(R.id.tvCalWorkoutStatus).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.tvCalWorkoutStatus).text = "${afterCalBurnt.toInt() - beforeCalBurnt.toInt()} Kcal"
            findViewById<TextView>(R.id.tvCalWorkoutStatus).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_up, 0, 0, 0)
        }
        if (beforeCalEat.toInt() > afterCalEat.toInt()) {
            findViewById<TextView>(R.id.tvCalEatStatus).text = "${beforeCalEat.toInt() - afterCalEat.toInt()} Kcal"
            findViewById<TextView>(R.id.tvCalEatStatus).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down, 0, 0, 0)
        } else {
            findViewById<TextView>(R.id.tvCalEatStatus).text = "${afterCalEat.toInt() - beforeCalEat.toInt()} Kcal"
            findViewById<TextView>(R.id.tvCalEatStatus).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_up, 0, 0, 0)
        }
    }
}
