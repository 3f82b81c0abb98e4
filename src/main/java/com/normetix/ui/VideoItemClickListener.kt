/*
 * Handles a tap on a slider item for the Videos screen. When Videos reports that the video cannot
 * be played, it shows a confirm dialog whose yes answer calls logoutFromOther, and nothing else
 * happens. Otherwise a "video" item is packed into a Bundle and started for result 10001 in one of
 * two player activities. A "subcategory" item opens a VideosByCategory fragment whose target is
 * Videos, with request code 9090.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.normetix.Dialog.DialogConfirm
import com.normetix.R
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityYoutube
import com.normetix.dto.SliderDTO

class VideoItemClickListener(private val videos: Videos) :
    VideoPagerFragment.VideoPagerFragmentInterface {

    override fun onItemClicked(data: SliderDTO?) {
        // This check runs before data is examined, so while canPlayVideo is false even a null or
        // subcategory item brings up the dialog.
        if (!videos.canPlayVideo) {
            DialogConfirm(
                videos.activity!!,
                videos.canPlayVideoMessage.toString(),
                object : DialogConfirm.OnDialogConfirmListener {
                    override fun onYes() {
                        videos.logoutFromOther()
                    }

                    override fun onNo() {}
                },
                "Logout From Other"
            ).show()
            return
        }

        // A null item, or a view_type other than "video" or "subcategory", is ignored.
        if (data != null) {
            if (data.view_type == "video") {
                // Every field is read through data.video!!. An item without a video therefore
                // throws inside this try, the exception is printed, and no activity starts.
                try {
                    val bundle = Bundle()
                    bundle.putString("video_id", data.video!!.youtubeId)
                    bundle.putString("url", data.video!!.url)
                    bundle.putString("type", "Video")
                    bundle.putString("video_length", data.video!!.videoLength)
                    bundle.putString("calorie_eaten", data.video!!.calorieBurn)
                    bundle.putString("content", data.description)
                    bundle.putString("title", data.title)
                    bundle.putString("image", data.image)
                    bundle.putString("is_paid", data.video!!.isPaid)
                    bundle.putBoolean(
                        "is_subscribed",
                        videos.isPlanSubscribed
                    )
                    // The playback flags are copied as Videos holds them at tap time, so the
                    // player receives the same subscription and permission state.
                    bundle.putBoolean("can_play_video", videos.canPlayVideo)
                    bundle.putString(
                        "can_play_video_message",
                        videos.canPlayVideoMessage
                    )
                    bundle.putString("id", "" + data.video!!.id)
                    bundle.putString("category_id", data.video!!.subcategoryId)

                    // Videos without a YouTube id are played by the in-app player
                    if (data.video!!.youtubeId.isEmpty()) {
                        val intent = Intent(videos.activity, VideoFoodActivity::class.java)
                        intent.putExtras(bundle)
                        // Both branches use the same extras and request code 10001, so the result
                        // reaches videos.activity under 10001 whichever player ran.
                        videos.activity!!.startActivityForResult(intent, 10001)
                    } else {
                        val intent = Intent(
                            videos.activity, VideoFoodActivityYoutube::class.java
                        )
                        intent.putExtras(bundle)
                        videos.activity!!
                            .startActivityForResult(intent, 10001)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (data.view_type == "subcategory") {
                videos.log(javaClass.name, " ID- " + data.subcategory_id)

                val bundle = Bundle()
                bundle.putString("sub_category_id", data.subcategory_id)
                bundle.putString("title", data.title)

                Log.i("Called Videos", "Called Videos Videos")

                val category = VideosByCategory()
                category.setArguments(bundle)
                // Making Videos the target fragment with request code 9090 links the new fragment
                // back to it for results.
                category.setTargetFragment(videos, 9090)
                videos.addFragmentWithoutRemove(R.id.container, category, "VideosByCategory")
            }
        }
    }
}
