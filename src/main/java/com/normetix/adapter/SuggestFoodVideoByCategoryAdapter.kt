/*
 * Shows video category cards with a name, an image chosen by media type, and duration and calorie
 * labels that are hidden when their text is empty. Binding reads each item as a VideoCategoryDTO.
 * Tapping a card builds an OnClickListenerApp from the bound position and the callback stored by
 * setOnClickCallback. removeItem deletes from the same list object the caller passed in.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.normetix.R
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class SuggestFoodVideoByCategoryAdapter(
    activity: Activity,
    list: List<Any>,
    val type: Boolean = false
) : RecyclerView.Adapter<SuggestFoodVideoByCategoryAdapter.MyViewHolder>() {

    private val appSession: AppSession
    /**
     * Cast, not copied, from the constructor argument, so removeItem also changes the caller's
     * list.
     */
    private var list: ArrayList<Any>
    private var activity: Activity
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    private var mAdapter: VideoSingleAdapter? = null

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvName: TextView = view.findViewById(R.id.tvName)
        var tvKcal: TextView = view.findViewById(R.id.tvKcal)
        var tvTime: TextView = view.findViewById(R.id.tvTime)
        var ivImage: ImageView = view.findViewById(R.id.ivImage)
        var cardView: CardView = view.findViewById(R.id.cardView)
    }

    init {
        appSession = AppSession.getInstance(activity)
        this.activity = activity
        this.list = list as ArrayList<Any>
    }

    fun getList(): ArrayList<Any> {
        return list
    }

    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_food_suggestion_video, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // An item that is not a VideoCategoryDTO makes this cast throw; the catch logs it and
            // the row keeps its previous contents.
            val videoCategoryDTO = list[position] as VideoCategoryDTO
            holder.tvName.text = videoCategoryDTO.name
            // Items typed "image" load the image field and all others load the thumbnail; a null
            // or empty URL skips loading.
            if (videoCategoryDTO.type == "image") {
                if (!videoCategoryDTO.image.isNullOrEmpty()) Picasso.get().load(videoCategoryDTO.image).into(holder.ivImage)
            } else if (!videoCategoryDTO.thumbnail.isNullOrEmpty()) {
                Picasso.get().load(videoCategoryDTO.thumbnail).into(holder.ivImage)
            }
            // Only the exact empty string hides the label; a length of "12" shows "12 Mins".
            if (videoCategoryDTO.videoLength == "") {
                holder.tvTime.visibility = View.GONE
            } else {
                holder.tvTime.visibility = View.VISIBLE
                holder.tvTime.text = videoCategoryDTO.videoLength + " Mins"
            }
            // The same rule applies to calories: "250" shows "250 Kcal", and "" hides the view.
            if (videoCategoryDTO.calorieEaten == "") {
                holder.tvKcal.visibility = View.GONE
            } else {
                holder.tvKcal.visibility = View.VISIBLE
                holder.tvKcal.text = videoCategoryDTO.calorieEaten + " Kcal"
            }
            // The callback is read at click time, so one set after binding is still used
            holder.cardView.setOnClickListener { view ->
                OnClickListenerApp(0, position, onClickCallbackChild).onClick(view)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        // notifyItemRemoved animates just this row and moves the later rows up by one.
        notifyItemRemoved(position)
    }
}
