/*
 * Lists video categories as tappable cards, each showing the category name, a recipe count and an
 * image loaded with Picasso. A tap on a card forwards the row's current position through
 * OnClickListenerApp to the OnClickCallbackChild registered with setOnClickCallback, so the caller
 * decides what opening a category does. The displayed list is the caller's own ArrayList, and
 * removeItem edits it in place.
 */
package com.normetix.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.normetix.R
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class FoodSuggestionCategoryAdapter(
    private var activity: Activity,
    list: List<Any>,
    val type: Boolean = false
) :
    RecyclerView.Adapter<FoodSuggestionCategoryAdapter.MyViewHolder>() {
    var list = arrayListOf<Any>()
        private set

    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    private lateinit var appSession: AppSession

    private var mAdapter: VideoSingleAdapter? = null

    init {
        this.list = list as ArrayList<Any>
        appSession = AppSession.getInstance(activity)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTotalVideos: TextView = view.findViewById(R.id.tvTotalVideos)

        var tvCategory: TextView = view.findViewById(R.id.tvCategory)
        var ivImage: ImageView = view.findViewById(R.id.ivImage)
        var llView: LinearLayout = view.findViewById(R.id.llView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_meal_suggestion, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val dto = list[position] as VideoCategoryDTO
            holder.tvCategory.text = dto.name
            // videosCount is shown as is with a fixed suffix, e.g. 12 gives "12 Recipes".
            holder.tvTotalVideos.text = "${dto.videosCount} Recipes"
            // Picasso loads the image asynchronously and cancels any earlier request aimed at the
            // same ImageView, so a recycled card shows only its latest image.
            Picasso.get().load(dto.image).into(holder.ivImage)
            Log.e(javaClass.name, "name in video cat is " + dto.name)
            holder.llView.setOnClickListener {
                // Passes 0 and the row's current position to OnClickListenerApp. With no
                // callback set, onClickCallbackChild is null here.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    OnClickListenerApp(0, currentPosition, onClickCallbackChild).onClick(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild
    }


    fun removeItem(position: Int) {
        // The item also leaves the caller's list, since both share one object; position must be in
        // range, or removeAt throws.
        list.removeAt(position)
        notifyItemRemoved(position)
    }


}
