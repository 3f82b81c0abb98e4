package com.normetix.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.ImageLoader
import com.squareup.picasso.Picasso
import com.normetix.R
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

/**
 * Shows the videos of one parent row; parentPosition is that row's index and goes with every
 * click.
 */
class VideoNextAdapter(activity: Activity, list: List<Any>, val parentPosition: Int, val isVideo: Boolean) : RecyclerView.Adapter<VideoNextAdapter.MyViewHolder>() {
    private val appSession: AppSession = AppSession.getInstance(activity)
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    var list = arrayListOf<Any>()
        private set
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    private val activity: Activity

    init {

        this.activity = activity
        // The caller's list is kept, not copied, and must be an ArrayList or this cast throws
        // ClassCastException.
        this.list = list as ArrayList<Any>
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvHeading: TextView = view.findViewById(R.id.tvHeading)
        var ivImage: ImageView = view.findViewById(R.id.ivImage)
    }


    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoNextAdapter.MyViewHolder {


        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_single_video_next, parent, false)
        return MyViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: VideoNextAdapter.MyViewHolder, position: Int) {
        // - get data from your dataset at this position
        // - replace the contents of the view with that element

        try {

            // Every item must be a VideoCategoryDTO.Video; otherwise the cast fails and is only
            // printed, leaving the recycled view unchanged.
            val obj = list[position]

            val dto = obj as VideoCategoryDTO.Video

            holder.tvHeading.text = dto.name
            Log.i("tvHeading", "tvHeading" + dto.workoutImage)
            Log.i("tvHeading", "tvHeading" + dto.name)

            // Picasso loads asynchronously, and a new request for the same recycled ImageView
            // replaces the earlier one. It rejects an empty path, so that clears the image instead.
            if (dto.workoutImage.isNullOrBlank()) {
                Picasso.get().cancelRequest(holder.ivImage)
                holder.ivImage.setImageDrawable(null)
            } else {
                Picasso.get().load(dto.workoutImage).into(holder.ivImage)
            }

            // Clicks report (parentPosition, position) with the position read at click time.
            holder.ivImage.setOnClickListener { view ->
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    OnClickListenerApp(parentPosition, currentPosition, this.onClickCallbackChild).onClick(view)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallbackChild = onClickCallbackChild
    }

    /**
     * Also shrinks the caller's list; clicks on later items report their updated positions.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }
}
