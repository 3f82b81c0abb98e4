/*
 * Shows a list of video items, giving each row a heading, an image and a favourite icon, plus a
 * video count when isVideo is false. The isVideo flag decides which text is shown and which image
 * field is loaded. A tap on the image or the favourite icon builds an OnClickListenerApp at click
 * time. It passes the parent position, the row position and the callback field as it is at that
 * moment. So a callback set through setOnClickCallback at any time before a tap is the one that
 * receives it.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class VideoSingleAdapter(activity: Activity,
                         list: List<Any>,
                         parentPosition: Int,
                         isVideo:Boolean)
    : RecyclerView.Adapter<VideoSingleAdapter.MyViewHolder>() {


    var list=ArrayList<Any>()
        private set
    private var onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild? = null
    private lateinit var appSession: AppSession
    private var activity: Activity? = null
    /**
     * Sent unchanged as the first argument of every OnClickListenerApp built by this adapter.
     */
    val parentPosition:Int = parentPosition
    val isVideo:Boolean = isVideo;

    init {
        appSession = AppSession.getInstance(activity)
        // The cast keeps the caller's own list object instead of copying it. The argument must
        // therefore be an ArrayList, or construction throws ClassCastException, and removeItem
        // also changes the caller's list.
        this.list= list as ArrayList<Any>
        this.activity=activity
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(com.normetix.R.layout.item_single_video, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try{

            // Every item must be a VideoCategoryDTO.Video. Any other type throws here, and the
            // catch below leaves the recycled row showing whatever it was last bound to.
            var data=list[position] as VideoCategoryDTO.Video;

            holder.tvHeading.text=data.name

            // In video mode the count is hidden and emptied. Otherwise it is shown, so videoCount
            // 12 gives "12 Videos". In both modes only an isFavorite of exactly "1" shows the
            // filled icon, and any other value, null included, shows the unfavourite one.
            if (isVideo) {
                holder.ivFavorite.visibility = View.VISIBLE
                holder.tvCount.visibility = View.GONE
                holder.tvCount.text = ""
                if (data.isFavorite == "1") {
                    holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_favorite)
                } else {
                    holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_unfavorite)
                }
            }else{
                holder.ivFavorite.visibility = View.VISIBLE
                if (data.isFavorite == "1") {
                    holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_favorite)
                } else {
                    holder.ivFavorite.setImageResource(com.normetix.R.drawable.ic_unfavorite)
                }
                holder.tvCount.visibility = View.VISIBLE
                holder.tvCount.text = "${data.videoCount} Videos"
            }

            // Video mode prefers workoutImage and falls back to thumbnail, while the other mode
            // uses thumbnail only. When the chosen field is empty no load is started.
            if (isVideo){
                if (data.workoutImage.length > 0) {
                    Picasso.get().load(data.workoutImage)
                        .into(holder.ivImage)
                }else if (data.thumbnail.length > 0) {
                    Picasso.get().load(data.thumbnail)
                        .into(holder.ivImage)
                }
            }else if (data.thumbnail.length > 0) {
                Picasso.get().load(data.thumbnail)
                    .into(holder.ivImage)
            }

            // position is the index captured when the row was bound. The callback field is read
            // only when the tap happens.
            holder.ivFavorite.setOnClickListener { view -> OnClickListenerApp(parentPosition,position,onClickCallbackChild).onClick(view) }
            holder.ivImage.setOnClickListener { view -> OnClickListenerApp(parentPosition,position,onClickCallbackChild).onClick(view) }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvHeading: TextView =view.findViewById(com.normetix.R.id.tvHeading)
        var tvCount: TextView =view.findViewById(com.normetix.R.id.tvCount)
        var ivImage: ImageView =view.findViewById(com.normetix.R.id.ivImage)
        var ivFavorite: ImageView =view.findViewById(com.normetix.R.id.ivFavorite)

    }

    fun setOnClickCallback(onClickCallbackChild: OnClickListenerApp.OnClickCallbackChild){
        this.onClickCallbackChild = onClickCallbackChild;
    }

    /**
     * position must be within 0 until list.size, or removeAt throws IndexOutOfBoundsException.
     * Only that single slot is reported as removed.
     */
    fun removeItem(position: Int) {
        list.removeAt(position);
        notifyItemRemoved(position);
    }

}
