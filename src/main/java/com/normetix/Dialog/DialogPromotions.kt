/*
 * Builds a non-cancelable, full-screen promotion dialog from a title, a description and an image
 * URL, and reports which view the user tapped through OnDialogPromotionListener. All setup happens
 * in init. Each click handler dismisses the dialog first and then calls the listener. The
 * constructor's type string is passed on only for banner taps.
 */
package com.normetix.Dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.squareup.picasso.Picasso
import com.normetix.R
import com.normetix.roundview.RoundTextView

/**
 * Full-screen promotion dialog showing a title, a description and a banner image
 * (GIF via Glide, other images via Picasso).
 */
class DialogPromotions(
    context: Context, title: String, description: String, url: String,
    private val type: String, private val onDialogPromotionListener: OnDialogPromotionListener
) : Dialog(context), View.OnClickListener {
    init {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.dialog_promotions)
            // Back press and outside touches do not close the dialog; the views wired to onClick
            // below dismiss it.
            setCancelable(false)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT)
            val tvMessage = findViewById<TextView>(R.id.tvMessage)
            tvMessage.text = description
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            tvTitle.text = title
            // This inner try means a failed image load cannot skip the click wiring that follows.
            // An empty url loads nothing, and the image view keeps whatever the layout gives it.
            try {
                if (url.length > 0) {
                    // The suffix match ignores case, so a URL ending in .GIF goes to Glide as an
                    // animated GIF. Any other URL goes to Picasso, which shows the logo while
                    // loading and again on error.
                    if (url.endsWith("gif", ignoreCase = true)) {
                        Glide.with(context).asGif().load(url).into(findViewById<View>(R.id.ivPromotion) as ImageView)
                    } else {
                        Picasso.get().load(url).placeholder(context.resources
                            .getDrawable(R.drawable.logo)).error(
                            context.resources
                                .getDrawable(R.drawable.logo)).into(findViewById<View>(
                            R.id.ivPromotion) as ImageView)
                    }
                }
            } catch (ignore: Exception) {
                ignore.printStackTrace()
            }
            // Three views share this class as their click listener, and onClick tells them apart
            // by id; tvButton1 is made visible and tvButton2 hidden just below.
            findViewById<RoundTextView>(R.id.tvButton1).setOnClickListener(this)
            findViewById<RoundTextView>(R.id.tvButton2).setOnClickListener(this)
            ((findViewById<View>(R.id.ivPromotion) as ImageView)).setOnClickListener(this)
            (findViewById<View>(R.id.tvButton1) as RoundTextView).visibility = View.VISIBLE
            (findViewById<View>(R.id.tvButton2) as RoundTextView).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvButton2 -> {
                dismiss()
                onDialogPromotionListener.onOk()
            }
            R.id.tvButton1 -> {
                dismiss()
                onDialogPromotionListener.onCancel()
            }
            R.id.ivPromotion -> {
                dismiss()
                onDialogPromotionListener.onBannerClicked(type)
            }
            else -> {
            }
        }
    }

    //Listener Interface
    interface OnDialogPromotionListener {
        fun onOk()
        fun onCancel()
        fun onBannerClicked(type: String?)
    }
}
