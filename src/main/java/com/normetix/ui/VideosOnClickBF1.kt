/*
 * Turns a tap inside one row of the Videos screen into an action, chosen first by the tapped
 * view's id and then by the row's type string. A tap on tvViewAll opens a new Videos fragment for
 * that row's category. A tap on ivFavorite asks owner to add or remove the item from favourites.
 * Any other tap either starts a player activity for a video or opens VideosByCategory for a
 * sub-category. All state lives on owner: the row list, the play flags and message, and the bundle
 * and fragment fields that navigation overwrites, while any exception inside the handler is caught
 * and only printed.
 */
package com.normetix.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.normetix.Dialog.DialogConfirm
import com.normetix.R
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityYoutube
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.OnClickListenerApp

// Handles clicks inside a video category row: "view all", the favourite toggle and opening a video or sub-category.
internal class VideosOnClickBF1(private val owner: Videos) : OnClickListenerApp.OnClickCallbackChild{
    /**
     * Called with the tapped view, the row index and the index of the item within that row.
     * position indexes owner.list, or owner.mAdapter's list for View all, and childPosition
     * indexes whichever inner list matches the row's type. An index past the end throws and falls
     * to the outer catch.
     */
    override fun onClicked(view: View?, position: Int, childPosition: Int) {
        try {
            // view!! throws on a null view before anything is logged; the outer catch then
            // swallows it, so a null view does nothing beyond the printed trace.
            owner.log(owner.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : " + view!!.id + "  :: viewAll 2131362621 ")
            when(view!!.id){
                R.id.tvViewAll ->{
                    owner.log(owner.javaClass.name, "in tv View all")
                    // The new Bundle, and the fragment below, are stored in owner's shared fields,
                    // replacing whatever an earlier tap left there.
                    owner.bundle=Bundle()
                    // The row is read from the adapter's list and cast; if that item is not a
                    // VideoCategoryDTO, the cast throws and the outer catch drops the tap. For
                    // example, a row with workoutId 12 passes category_id "12".
                    owner.bundle!!.putString("category_id", (owner.mAdapter!!.list[position] as VideoCategoryDTO).workoutId.toString())
                    // The View all screen is another Videos instance, and its arguments carry only
                    // category_id.
                    owner.fragment = Videos()
                    owner.fragment!!.arguments = owner.bundle
                    // Makes owner the target fragment with request code 9090, which the new
                    // fragment can read back through getTargetFragment and getTargetRequestCode.
                    owner.fragment!!.setTargetFragment(owner, 9090)
                    // Added to R.id.container under the tag Videos through owner's helper; that
                    // tag is what a lookup by tag would match.
                    owner.addFragmentWithoutRemove(R.id.container, owner.fragment!!, "Videos")
                }

                // Favourite toggling reads the item's isFavorite string: any non-empty value other
                // than "0" counts as favourited and is removed, while "" or "0" is added. For
                // example, "1" calls removeFromFavorite and "0" calls addToFavorite.
                R.id.ivFavorite ->run {
                    // Category rows pass the kind "category" with the id of the entry in videos,
                    // while every other row type passes "video". A type that matches none of the
                    // five branches ignores the tap.
                    if (owner.list[position].type == "category") {
                        if (!owner.list[position].videos[childPosition].isFavorite.isEmpty() && owner.list[position].videos[childPosition].isFavorite != "0") {
                            owner.removeFromFavorite(owner.list[position].videos[childPosition].id.toString(), "category") }
                        else owner.addToFavorite(owner.list[position].videos[childPosition].id.toString(), "category")
                   }
                    else if (owner.list[position].type == "favorite_videos") {
                        // favorite_videos rows read from favoriteVideos at childPosition; an
                        // out-of-range childPosition throws into the outer catch.
                        if (!owner.list[position].favoriteVideos[childPosition].isFavorite.isEmpty() && owner.list[position].favoriteVideos[childPosition].isFavorite != "0") {
                            owner.removeFromFavorite(owner.list[position].favoriteVideos[childPosition].id.toString(), "video") }
                        else owner.addToFavorite(owner.list[position].favoriteVideos[childPosition].id.toString(), "video")
                    }
                    else if (owner.list[position].type == "most_watched") {
                        // Same toggle rule, applied to the mostWatched entry.
                        if (!owner.list[position].mostWatched[childPosition].isFavorite.isEmpty() && owner.list[position].mostWatched[childPosition].isFavorite != "0") {
                            owner.removeFromFavorite(owner.list[position].mostWatched[childPosition].id.toString(), "video") }
                        else owner.addToFavorite(owner.list[position].mostWatched[childPosition].id.toString(), "video")
                    }
                    else if (owner.list[position].type == "recent_videos") {
                        // Same toggle rule, applied to the recentVideos entry.
                        if (!owner.list[position].recentVideos[childPosition].isFavorite.isEmpty() && owner.list[position].recentVideos[childPosition].isFavorite != "0") {
                            owner.removeFromFavorite(owner.list[position].recentVideos[childPosition].id.toString(), "video") }
                        else owner.addToFavorite(owner.list[position].recentVideos[childPosition].id.toString(), "video")
                    }
                    else if (owner.list[position].type == "recent_uploaded") {
                        // Same toggle rule, applied to the recentUploaded entry.
                        if (!owner.list[position].recentUploaded[childPosition].isFavorite.isEmpty() && owner.list[position].recentUploaded[childPosition].isFavorite != "0") {
                            owner.removeFromFavorite(owner.list[position].recentUploaded[childPosition].id.toString(), "video") }
                        else owner.addToFavorite(owner.list[position].recentUploaded[childPosition].id.toString(), "video")
                    }
                }
                else -> {
                    // Any view id other than tvViewAll or ivFavorite counts as opening the tapped
                    // item. Each row type is handled separately below.
                    // A View all screen's rows list one sub-category's videos (subVideos), so a
                    // tile plays that video, with the same gate and keys as the rows below.
                    if (owner.list[position].subVideos.isNotEmpty()) {
                        // When play is not allowed, only a dialog with owner's message is shown
                        // and nothing is started. This check comes before the item is read, so a
                        // bad childPosition is never reached on this path.
                        if (!owner.canPlayVideo) {
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // Both callbacks are empty, so the dialog only informs.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()
                        } else {
                            // Taking the item once keeps every extra below on the same entry.
                            val video = owner.list[position].subVideos[childPosition]
                            val bundle = Bundle()
                            // The extras carry the video's fields plus owner's subscription flag,
                            // play flag and message, so the started activity receives the gate
                            // state as well as the video.
                            bundle.putString("video_id", video.youtubeId)
                            bundle.putString("category_id", video.subcategoryId)
                            bundle.putString("url", video.url)
                            bundle.putString("type", "Video")
                            bundle.putString("video_length", video.videoLength)
                            bundle.putString("calorie_eaten", video.calorieBurn)
                            bundle.putString("content", video.content)
                            bundle.putString("title", video.name)
                            bundle.putString("image", video.workoutImage)
                            bundle.putString("is_paid", video.isPaid)
                            bundle.putBoolean("is_subscribed", owner.isPlanSubscribed)
                            bundle.putBoolean("can_play_video", owner.canPlayVideo)
                            bundle.putString("can_play_video_message", owner.canPlayVideoMessage)
                            bundle.putString("id", video.id.toString())
                            // An empty youtubeId selects VideoFoodActivity, and any non-empty id
                            // selects VideoFoodActivityYoutube.
                            val intent = Intent(owner.activity, if (video.youtubeId.isEmpty()) VideoFoodActivity::class.java else VideoFoodActivityYoutube::class.java)
                            intent.putExtras(bundle)
                            // Started from the hosting activity with request code 10001, so the
                            // result is delivered to that activity's onActivityResult.
                            owner.activity!!.startActivityForResult(intent, 10001)
                        }
                    }
                    else if(owner.list[position].type == "recent_videos")
                    {
                        // recent_videos rows play items from recentVideos. A row reaches this
                        // branch only when its subVideos is empty, because that check runs first.
                        if(!owner.canPlayVideo){
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // The dialog dismisses itself; neither button does more.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()

                        } else {
                            // This inner try catches a failure while building the extras, such as
                            // a null stop_time, before it reaches the outer catch. In either case
                            // the trace is printed and no activity starts.
                            try {

                                // Logs the same message as the handler entry, with position,
                                // childPosition and view id.
                                owner.log(owner.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : " + view!!.id + "  :: viewAll 2131362621 ")
                                val bundle = Bundle()
                                bundle.putString("video_id", owner.list[position].recentVideos[childPosition].youtubeId)
                                bundle.putString("category_id", owner.list[position].recentVideos[childPosition].subcategoryId)
                                bundle.putString("url", owner.list[position].recentVideos[childPosition].url)
                                bundle.putString("type", "Video")
                                bundle.putString("video_length", owner.list[position].recentVideos[childPosition].videoLength)
                                bundle.putString("calorie_eaten", owner.list[position].recentVideos[childPosition].calorieBurn)
                                bundle.putString("content", owner.list[position].recentVideos[childPosition].content)
                                bundle.putString("title", owner.list[position].recentVideos[childPosition].name)
                                bundle.putString("image", owner.list[position].recentVideos[childPosition].workoutImage)
                                bundle.putString("is_paid", owner.list[position].recentVideos[childPosition].isPaid)
                                bundle.putBoolean("is_subscribed", owner.isPlanSubscribed)
                                bundle.putBoolean("can_play_video", owner.canPlayVideo)
                                bundle.putString("can_play_video_message", owner.canPlayVideoMessage)
                                bundle.putString("id", owner.list[position].recentVideos[childPosition].id.toString())
                                // stop_time!! throws on null, so an item without a stop time is
                                // never opened from this row; a present value is passed in its
                                // string form.
                                bundle.putString("stop_time", owner.list[position].recentVideos[childPosition].stop_time!!.toString())
                                // Same player choice as the subVideos path: an empty youtubeId
                                // selects VideoFoodActivity, and anything else selects
                                // VideoFoodActivityYoutube.
                                if (owner.list[position].recentVideos[childPosition].youtubeId.isEmpty()) {
                                    val intent = Intent(owner.activity, VideoFoodActivity::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                } else {
                                    val intent = Intent(owner.activity, VideoFoodActivityYoutube::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    else if(owner.list[position].type == "most_watched")
                    {
                        // most_watched rows follow the recent_videos path step for step, reading
                        // from mostWatched instead.
                        if(!owner.canPlayVideo){
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // The dialog dismisses itself; neither button does more.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()

                        } else {
                            // Keys and request code match the recent_videos branch, so the
                            // receiving activity cannot tell which row the tap came from, apart
                            // from the item's own fields.
                            try {

                                owner.log(owner.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : " + view!!.id + "  :: viewAll 2131362621 ")
                                val bundle = Bundle()
                                bundle.putString("video_id", owner.list[position].mostWatched[childPosition].youtubeId)
                                bundle.putString("category_id", owner.list[position].mostWatched[childPosition].subcategoryId)
                                bundle.putString("url", owner.list[position].mostWatched[childPosition].url)
                                bundle.putString("type", "Video")
                                bundle.putString("video_length", owner.list[position].mostWatched[childPosition].videoLength)
                                bundle.putString("calorie_eaten", owner.list[position].mostWatched[childPosition].calorieBurn)
                                bundle.putString("content", owner.list[position].mostWatched[childPosition].content)
                                bundle.putString("title", owner.list[position].mostWatched[childPosition].name)
                                bundle.putString("image", owner.list[position].mostWatched[childPosition].workoutImage)
                                bundle.putString("is_paid", owner.list[position].mostWatched[childPosition].isPaid)
                                bundle.putBoolean("is_subscribed", owner.isPlanSubscribed)
                                bundle.putBoolean("can_play_video", owner.canPlayVideo)
                                bundle.putString("can_play_video_message", owner.canPlayVideoMessage)
                                bundle.putString("id", owner.list[position].mostWatched[childPosition].id.toString())
                                // A null stop_time throws here and is caught below, so the tap has
                                // no effect.
                                bundle.putString("stop_time", owner.list[position].mostWatched[childPosition].stop_time!!.toString())
                                if (owner.list[position].mostWatched[childPosition].youtubeId.isEmpty()) {
                                    val intent = Intent(owner.activity, VideoFoodActivity::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                } else {
                                    val intent = Intent(owner.activity, VideoFoodActivityYoutube::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    else if(owner.list[position].type == "recent_uploaded"){
                        // recent_uploaded rows follow the same play path, reading from
                        // recentUploaded.
                        if(!owner.canPlayVideo){
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // The dialog dismisses itself; neither button does more.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()

                        } else {
                            // There is no categoryId check here, unlike favorite_videos, so every
                            // recentUploaded entry is treated as a video.
                            try {

                                owner.log(owner.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : " + view!!.id + "  :: viewAll 2131362621 ")
                                val bundle = Bundle()
                                bundle.putString("video_id", owner.list[position].recentUploaded[childPosition].youtubeId)
                                bundle.putString("category_id", owner.list[position].recentUploaded[childPosition].subcategoryId)
                                bundle.putString("url", owner.list[position].recentUploaded[childPosition].url)
                                bundle.putString("type", "Video")
                                bundle.putString("video_length", owner.list[position].recentUploaded[childPosition].videoLength)
                                bundle.putString("calorie_eaten", owner.list[position].recentUploaded[childPosition].calorieBurn)
                                bundle.putString("content", owner.list[position].recentUploaded[childPosition].content)
                                bundle.putString("title", owner.list[position].recentUploaded[childPosition].name)
                                bundle.putString("image", owner.list[position].recentUploaded[childPosition].workoutImage)
                                bundle.putString("is_paid", owner.list[position].recentUploaded[childPosition].isPaid)
                                bundle.putBoolean("is_subscribed", owner.isPlanSubscribed)
                                bundle.putBoolean("can_play_video", owner.canPlayVideo)
                                bundle.putString("can_play_video_message", owner.canPlayVideoMessage)
                                bundle.putString("id", owner.list[position].recentUploaded[childPosition].id.toString())
                                // Same stop_time rule as the other rows: null throws and the
                                // launch is skipped.
                                bundle.putString("stop_time", owner.list[position].recentUploaded[childPosition].stop_time!!.toString())
                                if (owner.list[position].recentUploaded[childPosition].youtubeId.isEmpty()) {
                                    val intent = Intent(owner.activity, VideoFoodActivity::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                } else {
                                    val intent = Intent(owner.activity, VideoFoodActivityYoutube::class.java)
                                    intent.putExtras(bundle)
                                    owner.activity!!.startActivityForResult(intent, 10001)
                                }
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    else if(owner.list[position].type == "favorite_videos"){
                        // favorite_videos rows can hold both videos and sub-categories; the
                        // categoryId test below tells them apart.
                        if(!owner.canPlayVideo){
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // The dialog dismisses itself; neither button does more.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()

                        } else {
                            try{
                                // A non-empty categoryId means the entry is played as a video, and
                                // an empty one means its id is opened as a sub-category. For
                                // example, categoryId "" with id 7 opens VideosByCategory with
                                // sub_category_id "7".
                                if (owner.list[position].favoriteVideos[childPosition].categoryId.isNotEmpty()) {
                                    owner.log(owner.javaClass.name, "menu is clicked on position $position and child position $childPosition viewId : " + view!!.id + "  :: viewAll 2131362621 ")
                                    val bundle = Bundle()
                                    bundle.putString("video_id", owner.list[position].favoriteVideos[childPosition].youtubeId)
                                    bundle.putString("category_id", owner.list[position].favoriteVideos[childPosition].subcategoryId)
                                    bundle.putString("url", owner.list[position].favoriteVideos[childPosition].url)
                                    bundle.putString("type", "Video")
                                    bundle.putString("video_length", owner.list[position].favoriteVideos[childPosition].videoLength)
                                    bundle.putString("calorie_eaten", owner.list[position].favoriteVideos[childPosition].calorieBurn)
                                    bundle.putString("content", owner.list[position].favoriteVideos[childPosition].content)
                                    bundle.putString("title", owner.list[position].favoriteVideos[childPosition].name)
                                    bundle.putString("image", owner.list[position].favoriteVideos[childPosition].workoutImage)
                                    bundle.putString("is_paid", owner.list[position].favoriteVideos[childPosition].isPaid)
                                    bundle.putBoolean("is_subscribed", owner.isPlanSubscribed)
                                    bundle.putBoolean("can_play_video", owner.canPlayVideo)
                                    bundle.putString("can_play_video_message", owner.canPlayVideoMessage)
                                    bundle.putString("id", owner.list[position].favoriteVideos[childPosition].id.toString())
                                    // As in the other rows, a null stop_time stops the launch
                                    // inside this try.
                                    bundle.putString("stop_time", owner.list[position].favoriteVideos[childPosition].stop_time!!.toString())
                                    if (owner.list[position].favoriteVideos[childPosition].youtubeId.isEmpty()) {
                                        val intent = Intent(owner.activity, VideoFoodActivity::class.java)
                                        intent.putExtras(bundle)
                                        owner.activity!!.startActivityForResult(intent, 10001)
                                    } else {
                                        val intent = Intent(owner.activity, VideoFoodActivityYoutube::class.java)
                                        intent.putExtras(bundle)
                                        owner.activity!!.startActivityForResult(intent, 10001)
                                    }
                                } else {
                                    // Only sub_category_id and title are passed, the same two
                                    // arguments the category branch builds.
                                    val bundle = Bundle()
                                    bundle.putString("sub_category_id", owner.list[position].favoriteVideos[childPosition].id.toString())
                                    bundle.putString("title", owner.list[position].favoriteVideos[childPosition].name)
                                    // The fragment is stored in owner's shared field, overwriting
                                    // any fragment set by an earlier tap.
                                    owner.fragment = VideosByCategory()
                                    owner.fragment!!.arguments = bundle
                                    // The same 9090 target request code as the View all screen, so
                                    // owner is the target for either child fragment.
                                    owner.fragment!!.setTargetFragment(owner, 9090)
                                    owner.addFragmentWithoutRemove(R.id.container, owner.fragment!!, "VideosByCategory")
                                }
                            } catch (ex : Exception){
                                // Covers both the video launch and the sub-category navigation of
                                // this row.
                                ex.printStackTrace()
                            }
                        }
                    }
                    else if(owner.list[position].type == "category") {
                        // category rows list sub-categories in videos, so a tap opens
                        // VideosByCategory instead of a player, yet it still has to pass the
                        // canPlayVideo check.
                        if(!owner.canPlayVideo){
                            DialogConfirm(owner.activity!!, owner.canPlayVideoMessage.toString(),
                                object : DialogConfirm.OnDialogConfirmListener {
                                    // The dialog dismisses itself; neither button does more.
                                    override fun onYes() {}
                                    override fun onNo() {}
                                },"Logout From Other").show()

                        } else {
                            // Logs the row's workoutId together with the tapped entry's id before
                            // navigating.
                            owner.log(owner.javaClass.name, "WorkoutId ${owner.list[position].workoutId} ID- ${owner.list[position].videos[childPosition].id}")
                            val bundle = Bundle()
                            // The entry's id becomes sub_category_id; for example, entry id 3
                            // named Legs gives sub_category_id "3" and title "Legs".
                            bundle.putString("sub_category_id", owner.list[position].videos[childPosition].id.toString())
                            bundle.putString("title", owner.list[position].videos[childPosition].name)
                            owner.fragment = VideosByCategory()
                            owner.fragment!!.arguments = bundle
                            owner.fragment!!.setTargetFragment(owner, 9090)
                            // Uses the tag VideosByCategory, which differs from the Videos tag
                            // used by View all.
                            owner.addFragmentWithoutRemove(R.id.container, owner.fragment!!, "VideosByCategory")
                        }

                    }
                }
            }
        }catch (ex: Exception) {
            // Catches anything thrown above that the inner catches did not, including a null view,
            // a failed cast and an index out of range. The tap then has no further effect apart
            // from the printed trace.
            ex.printStackTrace()
        }

    }
}
