/*
 * Shows each video as a card with its title, calories, length, workout image and favourite icon.
 * The card's minimum height comes from the screen width, which is measured once during
 * construction. The list is the caller's ArrayList held by reference, and removeItem edits it and
 * animates only the removed row. A tap on the image or the favourite icon goes to an
 * OnClickListenerApp with parent position 0, the row's current adapter position and the callback
 * stored by setOnClickCallback.
 */
package com.normetix.adapter

import android.app.Activity
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.nostra13.universalimageloader.core.ImageLoader
import com.squareup.picasso.Picasso
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class VideoSubCategoryAdapter(
    activity: Activity,
    list: List<Any>,
    val type : Boolean = false
) : RecyclerView.Adapter<VideoSubCategoryAdapter.MyViewHolder>() {

    private var mAdapter: VideoSingleAdapter? = null
    var list = ArrayList<Any>()
        private set
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    private lateinit var appSession: AppSession
    private var activity: Activity? = null
    private var imageLoader: ImageLoader = ImageLoader.getInstance()
    private var width: Int
    private var height: Int

    init {
        appSession = AppSession.getInstance(activity)
        this.activity = activity
        // The cast shares the caller's list rather than copying it, so the argument must be an
        // ArrayList, or construction throws ClassCastException.
        this.list = list as ArrayList<Any>;

        // The display size is read once from the activity's default display and reused for every
        // bind. This is also why activity must not be null here.
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
        height = metrics.heightPixels


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(com.normetix.R.layout.item_videos, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // The card is at least one third of the screen width tall, so a screen 1080 px wide
            // gives a minimum height of 360 px.
            holder.cvParent.minimumHeight = width / 3
            val data = list.get(position) as VideoCategoryDTO.Video

            holder.tvTitle.text = data.name;

            Log.i("VideoCategoryAdapter ID", "VideoCategoryAdapter ID " + data.id);
            Log.i("VideoCategoryAdapter ID", "VideoCategoryAdapter ID " + data.name);

            // Values are inserted as they are, so a calorieBurn of 250 shows "250 Kcal" and a
            // videoLength of 15 shows "15 Mins".
            holder.tvKcal.text = "${data.calorieBurn} Kcal"
            holder.tvVideoLength.text = "${data.videoLength} Mins"

            // Picasso rejects an empty path, so an empty path clears the image instead of loading.
            if (data.workoutImage.isNullOrBlank()) {
                Picasso.get().cancelRequest(holder.ivImage)
                holder.ivImage.setImageDrawable(null)
            } else {
                Picasso.get().load(data.workoutImage)
                    .into(holder.ivImage)
            }

            Log.e(javaClass.name, "name in video cat is ${data.name}");

            // adapterPosition is read when the tap happens, so it reflects removals made after
            // binding. Taps while the position is NO_POSITION, for example during a pending layout
            // or after the row was removed, are ignored. The parent position is always 0 in this
            // adapter.
            holder.ivImage.setOnClickListener { view -> if (holder.adapterPosition != RecyclerView.NO_POSITION) OnClickListenerApp(0, holder.adapterPosition, onClickCallbackChild).onClick(view) }
            holder.ivFavorite.setOnClickListener { view -> if (holder.adapterPosition != RecyclerView.NO_POSITION) OnClickListenerApp(0, holder.adapterPosition, onClickCallbackChild).onClick(view) }

            if (data.isPaid != null && data.isPaid == "1") {
                holder.ivPaid.visibility = View.GONE;
            } else {
                holder.ivPaid.visibility = View.GONE;
            }

            // A null or any value other than "1" shows the unfavourite icon.
            if (data.isFavorite != null && data.isFavorite == "1") {
                holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_favorite)
            } else {
                holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_unfavorite)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView = view.findViewById(com.normetix.R.id.tvName)
        var tvKcal: TextView = view.findViewById(com.normetix.R.id.tvKcal)
        var tvVideoLength: TextView = view.findViewById(com.normetix.R.id.tvVideoLength)
        var ivImage: ImageView = view.findViewById(com.normetix.R.id.ivImage)
        var ivPaid: ImageView = view.findViewById(com.normetix.R.id.ivPaid)
        var ivFavorite: ImageView = view.findViewById(com.normetix.R.id.ivFavorite)
        var cvParent: CardView = view.findViewById(com.normetix.R.id.cv_parent)
    }

    /**
     * The stored callback is read at tap time, so it also applies to rows that are already bound.
     */
    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild;
    }

    /**
     * position must be within 0 until list.size, or removeAt throws IndexOutOfBoundsException.
     * Rows after it report their new index on their next tap, because the click handlers read
     * adapterPosition.
     */
    fun removeItem(position: Int) {
        list.removeAt(position);
        notifyItemRemoved(position);
    }

}
