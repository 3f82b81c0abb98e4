package com.normetix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.normetix.BaseFragment
import com.normetix.R
import com.normetix.dto.VideoCategoryDTO

/**
 * Lists the videos Videos hands over for a "play" click: a category row, or the callback's
 * favourites. Nothing is played here; a video is played only by the player activities, which
 * check paid videos.
 */
class PlayerFragment : BaseFragment() {

    private var title: String = ""
    private val videos = ArrayList<VideoCategoryDTO.Video>()

    fun setVideoList(category: VideoCategoryDTO) {
        title = category.name
        videos.clear()
        videos.addAll(category.videos)
    }

    // data is whatever the click carried; only its videos are kept.
    fun setFavoriteVideoList(data: Any) {
        videos.clear()
        if (data is VideoCategoryDTO) {
            title = data.name
            videos.addAll(data.favoriteVideos)
        } else if (data is List<*>) {
            videos.addAll(data.filterIsInstance<VideoCategoryDTO.Video>())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.player_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitle).text = title
        view.findViewById<TextView>(R.id.tvVideos).text = videos.joinToString("\n") { it.name }
    }
}
