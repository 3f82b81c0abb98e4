/*
 * Shows a workout-video screen: a slider pager on top and a vertical list of video rows, filled
 * from a "category" request and gated by a "get-current-plan" request that sets isPlanSubscribed,
 * canPlayVideo and canPlayVideoMessage. onCreate reads category_id and selected_date from the
 * arguments, creates both view models and registers one shared observer; initView then builds the
 * adapters and sends both requests. A non-empty category_id turns the screen into a View all
 * screen whose rows come from each item's subVideos. Taps on slides or tiles open a player
 * activity with request code 10001, open VideosByCategoryActivity, or add another instance of this
 * fragment. While canPlayVideo is false a tap shows a confirm dialog whose yes sends
 * "logout-other", and a successful reply to that fetches the plan again.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogConfirm
import com.normetix.Dialog.DialogProgress
import com.normetix.R
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityYoutube
import com.normetix.VideosByCategoryActivity
import com.normetix.adapter.VideoCategoryAdapter
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.CurrentPlanDTO
import com.normetix.dto.Result
import com.normetix.dto.SliderDTO
import com.normetix.dto.VideoCategoryDTO
import com.normetix.pager.CirclePageIndicator
import com.normetix.pager.ViewPagerCustomDuration
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import java.io.Serializable

class AddWorkoutByVideos : BaseFragment(), View.OnClickListener, GetDataView,
    ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate. Carries the "category" and "get-current-plan" requests, and its
     * successData feeds the shared observer set up in initGetData.
     */
    override var getDataViewModel: GetDataViewModel? = null
    /**
     * Only one progress dialog is tracked. checkPreGetData and checkPreUpdateData dismiss any
     * showing dialog and create a new one, and onPosGetData dismisses it when a reply arrives.
     */
    private var dialogProgress: DialogProgress? = null
    /**
     * Parameter map shared by getData and getCurrentPlan. Each clears it before filling it, so it
     * holds only the keys of the request sent last.
     */
    override val values = HashMap<String, String>()
    internal var mAdapter: VideoCategoryAdapter? = null
    /**
     * Rows shown by mAdapter. The same list object is handed to the adapter, so setData changes it
     * in place and then notifies. The parentPos in onClickBF indexes this list.
     */
    internal val list = ArrayList<VideoCategoryDTO>()
    /**
     * Backs PagerAdapter: its size is the page count and each entry becomes one page's "slider"
     * argument. Only setSliderData refills it.
     */
    private val sliderList = ArrayList<SliderDTO>()
    /**
     * Set by a successful "get-current-plan" reply when its result is non-null. Forwarded to
     * players as is_subscribed.
     */
    internal var isPlanSubscribed = false
    /**
     * Empty on the main screen. Holds the category_id argument on a View all screen, which changes
     * the adapter flag, the request parameters, how setData filters rows and how tiles are
     * handled.
     */
    private var categoryId = ""
    /**
     * Comes from the selected_date argument, or from Utilities.getDateByFormat() when there are no
     * arguments or no such key. It is passed to every screen opened from here.
     */
    internal var selectedDate = ""
    /**
     * Stays true until a plan reply arrives. While it is false, every slide and tile tap shows the
     * logout dialog instead of opening anything.
     */
    internal var canPlayVideo = true
    /**
     * Text from the plan reply's canPlayVideo result, or "" when that result has no message. Shown
     * in the logout dialog and forwarded to players.
     */
    internal var canPlayVideoMessage = ""
    /**
     * Carries the "logout-other" request. The shared observer also watches its successData.
     */
    var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Parameters for "logout-other", kept apart from values so this request does not share a map
     * with the get requests.
     */
    val upValues = HashMap<String, String>()

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Registered on the page indicator in initView. Of the three page callbacks, only this one
     * does anything, and it just prints the index.
     */
    override fun onPageSelected(position: Int) {
        println("Position : $position")
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * An inner class, so it reads the fragment's sliderList and click state directly. Each page is
     * a new VideoPagerFragment that gets its SliderDTO under "slider" and a click listener.
     */
    inner class PagerAdapter constructor(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            return sliderList.size
        }

        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            // The cast requires SliderDTO to be Serializable. Otherwise getItem throws.
            bundle.putSerializable("slider", sliderList[position] as Serializable)
            var mFragment: Fragment = VideoPagerFragment()
            (mFragment as VideoPagerFragment).setOnVideoPagerFragmentSelectedListener(object :
                    com.normetix.ui.VideoPagerFragment.VideoPagerFragmentInterface {
                    override fun onItemClicked(sliderDTO: SliderDTO?) {
                        // The gate runs before the null check. A blocked tap shows the dialog even
                        // when the page has no SliderDTO.
                        if (!canPlayVideo) {
                            DialogConfirm(
                                    activity!!,
                                    canPlayVideoMessage.toString(),
                                    object : DialogConfirm.OnDialogConfirmListener {
                                        override fun onYes() {
                                            logoutFromOther()
                                        }

                                        override fun onNo() {}
                                    },
                                    "Logout From Other"
                            ).show()
                            return
                        }
                        if (sliderDTO != null) {

                            // Only view_type "video" and "subcategory" do anything. Any other
                            // value, or a null sliderDTO, makes the tap a no-op.
                            if (sliderDTO.view_type == "video") {
                                try {

                                    // This local bundle shadows the outer page-arguments bundle,
                                    // so the player extras never mix with the "slider" argument.
                                    val bundle = Bundle()
                                    // A null video throws here. The catch below prints it, and no
                                    // activity starts.
                                    bundle.putString("video_id", sliderDTO.video!!.youtubeId)
                                    bundle.putString("url", sliderDTO.video!!.url)
                                    bundle.putString("type", "Video")
                                    bundle.putString("video_length", sliderDTO.video!!.videoLength)
                                    bundle.putString("calorie_eaten", sliderDTO.video!!.calorieBurn)
                                    bundle.putString("content", sliderDTO.description)
                                    bundle.putString("title", sliderDTO.title)
                                    bundle.putString("image", sliderDTO.image)
                                    bundle.putString("is_paid", sliderDTO.video!!.isPaid)
                                    bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                    bundle.putBoolean("can_play_video", canPlayVideo)
                                    bundle.putString(
                                        "can_play_video_message",
                                        canPlayVideoMessage
                                    )
                                    bundle.putString("id", sliderDTO.video!!.id.toString())

                                    // An empty youtubeId picks VideoFoodActivity, and a non-empty
                                    // one picks VideoFoodActivityYoutube. For example, youtubeId
                                    // "" opens VideoFoodActivity. Both get the same extras.
                                    if (sliderDTO.video!!.youtubeId.length == 0) {
                                        val intent =
                                            Intent(activity, VideoFoodActivity::class.java)
                                        intent.putExtras(bundle)
                                        intent.putExtra("video_id", sliderDTO.video!!.youtubeId)
                                        // Started through the activity with request code 10001, so
                                        // the result goes to the host activity's onActivityResult,
                                        // not straight to this fragment.
                                        activity!!.startActivityForResult(intent, 10001)
                                    } else {
                                        val intent =
                                            Intent(activity, VideoFoodActivityYoutube::class.java)
                                        intent.putExtras(bundle)
                                        intent.putExtra("video_id", sliderDTO.video!!.youtubeId)
                                        activity!!.startActivityForResult(intent, 10001)
                                    }
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }else if(sliderDTO.view_type == "subcategory"){
                                val intent =
                                    Intent(activity, VideosByCategoryActivity::class.java)
                                intent.putExtra("sub_category_id", sliderDTO.subcategory_id.toString())
                                intent.putExtra("title", sliderDTO.title.toString())
                                intent.putExtra("selected_date", selectedDate)
                                intent.putExtra("from","fromWorkout")
                                startActivity(intent)
                                activity!!.overridePendingTransition(
                                        R.anim.enter,
                                        R.anim.exit
                                )
                            }

                        }


                    }

                })


            // The arguments are set after the listener, on the same new instance that is returned.
            // The pager adapter then manages that page's state.
            mFragment.arguments = bundle
            return mFragment

        }
    }
    /**
     * parentPos indexes the row in list. childPos indexes that row's child list: subVideos on a
     * View all screen, else the list for its type: videos, favoriteVideos, recentVideos,
     * recentUploaded or mostWatched. An out-of-range index throws and is swallowed by the outer
     * catch.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        // Branches in this order: View all link, then the canPlayVideo gate, then View all mode
        // (categoryId set), then the row's type. A row type that matches no branch does nothing.
        override fun onClicked(view: View, parentPos: Int, childPos: Int) {
                    try
                    {
                        // The View all link is checked before canPlayVideo, so it still works when
                        // playback is blocked.
                        if (view.id == R.id.tvViewAll) {
                            log(this@AddWorkoutByVideos.javaClass.name, "in tv View all")
                            // This assigns the inherited bundle and fragment fields, replacing the
                            // arguments bundle this instance stored in onCreate. The child gets
                            // category_id and this screen's selected_date.
                            bundle = Bundle()
                            // Reads the row through the adapter's list, which is the same list
                            // object held in list. The row's workoutId becomes the child's
                            // category_id.
                            bundle!!.putString("category_id", (mAdapter!!.list[parentPos] as VideoCategoryDTO).workoutId.toString())
                            bundle!!.putString("selected_date", selectedDate)
                            // A new instance of this fragment. Its non-empty category_id puts it
                            // in View all mode.
                            fragment = AddWorkoutByVideos()
                            fragment!!.arguments = bundle
                            // Sets this fragment as the child's target, with request code 9090.
                            fragment!!.setTargetFragment(this@AddWorkoutByVideos, 9090)
                            addFragmentWithoutRemove(
                                    R.id.container,
                                    fragment!!,
                                    "Videos"
                            )
                        }else {

                            // Every tile tap passes through this gate. Yes sends logout-other, and
                            // no closes the dialog.
                            if (!canPlayVideo) {
                                DialogConfirm(activity!!, canPlayVideoMessage.toString(), object :
                                    DialogConfirm.OnDialogConfirmListener {
                                    override fun onYes() {
                                        logoutFromOther()
                                    }

                                    override fun onNo() {

                                    }
                                }, "Logout From Other").show()
                            } else {
                                if (categoryId.isNotEmpty()) {
                                    // A View all screen's rows list one sub-category's videos
                                    // (subVideos), so a tile plays that video.
                                    val video = list[parentPos].subVideos[childPos]
                                    // Same extras as the other player launches, plus from and
                                    // selected_date.
                                    val bundle = Bundle()
                                    bundle.putString("video_id", video.youtubeId)
                                    bundle.putString("url", video.url)
                                    bundle.putString("type", "Video")
                                    bundle.putString("video_length", video.videoLength)
                                    bundle.putString("calorie_eaten", video.calorieBurn)
                                    bundle.putString("content", video.content)
                                    bundle.putString("title", video.name)
                                    bundle.putString("image", video.workoutImage)
                                    bundle.putString("is_paid", video.isPaid)
                                    bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                    bundle.putBoolean("can_play_video", canPlayVideo)
                                    bundle.putString("can_play_video_message", canPlayVideoMessage)
                                    bundle.putString("id", video.id.toString())
                                    bundle.putString("from", "fromWorkout")
                                    bundle.putString("selected_date", selectedDate)
                                    // Picks the player by youtubeId emptiness in one expression,
                                    // the same rule as the other branches. video_id is already in
                                    // the bundle.
                                    val intent = Intent(activity, if (video.youtubeId.isEmpty()) VideoFoodActivity::class.java else VideoFoodActivityYoutube::class.java)
                                    intent.putExtras(bundle)
                                    activity!!.startActivityForResult(intent, 10001)
                                } else if (list[parentPos].type.equals("category")) {

                                    log(this@AddWorkoutByVideos.javaClass.name, "WorkoutId "+list[parentPos].workoutId+" ID- "+list[parentPos].videos[childPos].id)

                                    val intent = Intent(activity, VideosByCategoryActivity::class.java)
                                    intent.putExtra(
                                            "sub_category_id",
                                            list[parentPos].videos[childPos].id.toString()
                                    )
                                    intent.putExtra(
                                            "is_paid",
                                            list[parentPos].videos[childPos].id.toString()
                                    )
                                    intent.putExtra(
                                            "title",
                                            list[parentPos].videos[childPos].name.toString()
                                    )
                                    intent.putExtra("selected_date", selectedDate)
                                    intent.putExtra("from", "fromWorkout")

                                    // A plain startActivity with the enter/exit animations, so no
                                    // result comes back from the list screen.
                                    startActivity(intent)
                                    activity!!.overridePendingTransition(R.anim.enter, R.anim.exit)
                                } else if (list[parentPos].type == "favorite_videos") {
                                    log(this@AddWorkoutByVideos.javaClass.name, "menu is clicked on position favorite_videos " +parentPos +" and child position " +childPos +" viewId : "+view.id+"  :: viewAll "+R.id.tvViewAll+" ")
                                   // This inner try catches an out-of-range childPos or a failed
                                   // launch, so it never reaches the outer catch.
                                   try {
                                       val bundle = Bundle()
                                       bundle.putString("video_id", list[parentPos].favoriteVideos[childPos].youtubeId)
                                       bundle.putString("url", list[parentPos].favoriteVideos[childPos].url)
                                       bundle.putString("type", "Video")
                                       bundle.putString("video_length", list[parentPos].favoriteVideos[childPos].videoLength)
                                       bundle.putString("calorie_eaten", list[parentPos].favoriteVideos[childPos].calorieBurn)
                                       bundle.putString("content", list[parentPos].favoriteVideos[childPos].content)
                                       bundle.putString("title", list[parentPos].favoriteVideos[childPos].name)
                                       bundle.putString("image", list[parentPos].favoriteVideos[childPos].workoutImage)
                                       bundle.putString("is_paid", list[parentPos].favoriteVideos[childPos].isPaid)
                                       bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                       bundle.putBoolean("can_play_video", canPlayVideo)
                                       bundle.putString("can_play_video_message", canPlayVideoMessage)
                                       bundle.putString("id", list[parentPos].favoriteVideos[childPos].id.toString())
                                       bundle.putString("from","fromWorkout")
                                       bundle.putString("selected_date", selectedDate)

                                       Log.i("vvvvvv","vvvvvv favoriteVideos >> "+list[parentPos].favoriteVideos[childPos].youtubeId)

                                       // Example: favoriteVideos[childPos].youtubeId = "" opens
                                       // VideoFoodActivity, and any other value opens
                                       // VideoFoodActivityYoutube.
                                       if (list[parentPos].favoriteVideos[childPos].youtubeId.length == 0) {
                                           val intent = Intent(activity, VideoFoodActivity::class.java)
                                           intent.putExtras(bundle)
                                           intent.putExtra("video_id", list[parentPos].favoriteVideos[childPos].youtubeId)
                                           intent.putExtra("from","fromWorkout")
                                           activity!!.startActivityForResult(intent, 10001)
                                       } else {
                                           val intent = Intent(this@AddWorkoutByVideos.activity, VideoFoodActivityYoutube::class.java)
                                           intent.putExtras(bundle)
                                           intent.putExtra("video_id", list[parentPos].favoriteVideos[childPos].youtubeId)
                                           intent.putExtra("from","fromWorkout")
                                           activity!!.startActivityForResult(intent, 10001)
                                       }
                                   }catch (e:java.lang.Exception){
                                       e.printStackTrace()
                                   }
                                } else if (list[parentPos].type == "recent_videos") {
                                    log(this@AddWorkoutByVideos.javaClass.name, "menu is clicked on position recent_videos " +parentPos +" and child position " +childPos +" viewId : "+view.id+"  :: viewAll "+R.id.tvViewAll+" ")
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("video_id", list[parentPos].recentVideos[childPos].youtubeId)
                                        bundle.putString("url", list[parentPos].recentVideos[childPos].url)
                                        bundle.putString("type", "Video")
                                        bundle.putString("video_length", list[parentPos].recentVideos[childPos].videoLength)
                                        bundle.putString("calorie_eaten", list[parentPos].recentVideos[childPos].calorieBurn)
                                        bundle.putString("content", list[parentPos].recentVideos[childPos].content)
                                        bundle.putString("title", list[parentPos].recentVideos[childPos].name)
                                        bundle.putString("image", list[parentPos].recentVideos[childPos].workoutImage)
                                        bundle.putString("is_paid", list[parentPos].recentVideos[childPos].isPaid)
                                        bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                        bundle.putBoolean("can_play_video", canPlayVideo)
                                        bundle.putString("can_play_video_message", canPlayVideoMessage)
                                        bundle.putString("id", list[parentPos].recentVideos[childPos].id.toString())
                                        bundle.putString("from","fromWorkout")
                                        bundle.putString("selected_date", selectedDate)

                                        Log.i("vvvvvv","vvvvvv recentVideos >> "+list[parentPos].recentVideos[childPos].youtubeId)

                                        if (list[parentPos].recentVideos[childPos].youtubeId.length == 0) {
                                            val intent = Intent(activity, VideoFoodActivity::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].recentVideos[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        } else {
                                            val intent = Intent(this@AddWorkoutByVideos.activity, VideoFoodActivityYoutube::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].recentVideos[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        }
                                    }catch (e:java.lang.Exception){
                                        e.printStackTrace()
                                    }
                                } else if (list[parentPos].type == "recent_uploaded") {
                                    log(this@AddWorkoutByVideos.javaClass.name, "menu is clicked on position recent_uploaded " +parentPos +" and child position " +childPos +" viewId : "+view.id+"  :: viewAll "+R.id.tvViewAll+" ")
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("video_id", list[parentPos].recentUploaded[childPos].youtubeId)
                                        bundle.putString("url", list[parentPos].recentUploaded[childPos].url)
                                        bundle.putString("type", "Video")
                                        bundle.putString("video_length", list[parentPos].recentUploaded[childPos].videoLength)
                                        bundle.putString("calorie_eaten", list[parentPos].recentUploaded[childPos].calorieBurn)
                                        bundle.putString("content", list[parentPos].recentUploaded[childPos].content)
                                        bundle.putString("title", list[parentPos].recentUploaded[childPos].name)
                                        bundle.putString("image", list[parentPos].recentUploaded[childPos].workoutImage)
                                        bundle.putString("is_paid", list[parentPos].recentUploaded[childPos].isPaid)
                                        bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                        bundle.putBoolean("can_play_video", canPlayVideo)
                                        bundle.putString("can_play_video_message", canPlayVideoMessage)
                                        bundle.putString("id", list[parentPos].recentUploaded[childPos].id.toString())
                                        bundle.putString("from","fromWorkout")
                                        bundle.putString("selected_date", selectedDate)

                                        Log.i("vvvvvv","vvvvvv recentUploaded >> "+list[parentPos].recentUploaded[childPos].youtubeId)

                                        if (list[parentPos].recentUploaded[childPos].youtubeId.length == 0) {
                                            val intent = Intent(activity, VideoFoodActivity::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].recentUploaded[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        } else {
                                            val intent = Intent(this@AddWorkoutByVideos.activity, VideoFoodActivityYoutube::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].recentUploaded[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        }
                                    }catch (e:java.lang.Exception){
                                        e.printStackTrace()
                                    }
                                } else if (list[parentPos].type == "most_watched") {
                                    log(this@AddWorkoutByVideos.javaClass.name, "menu is clicked on position most_watched" +parentPos +" and child position " +childPos +" viewId : "+view.id+"  :: viewAll "+R.id.tvViewAll+" ")
                                    try {
                                        val bundle = Bundle()
                                        bundle.putString("video_id", list[parentPos].mostWatched[childPos].youtubeId)
                                        bundle.putString("url", list[parentPos].mostWatched[childPos].url)
                                        bundle.putString("type", "Video")
                                        bundle.putString("video_length", list[parentPos].mostWatched[childPos].videoLength)
                                        bundle.putString("calorie_eaten", list[parentPos].mostWatched[childPos].calorieBurn)
                                        bundle.putString("content", list[parentPos].mostWatched[childPos].content)
                                        bundle.putString("title", list[parentPos].mostWatched[childPos].name)
                                        bundle.putString("image", list[parentPos].mostWatched[childPos].workoutImage)
                                        bundle.putString("is_paid", list[parentPos].mostWatched[childPos].isPaid)
                                        bundle.putBoolean("is_subscribed", isPlanSubscribed)
                                        bundle.putBoolean("can_play_video", canPlayVideo)
                                        bundle.putString("can_play_video_message", canPlayVideoMessage)
                                        bundle.putString("id", list[parentPos].mostWatched[childPos].id.toString())
                                        bundle.putString("from","fromWorkout")
                                        bundle.putString("selected_date", selectedDate)

                                        Log.i("vvvvvv","vvvvvv mostWatched >> "+list[parentPos].mostWatched[childPos].youtubeId)

                                        if (list[parentPos].mostWatched[childPos].youtubeId.length == 0) {
                                            val intent = Intent(activity, VideoFoodActivity::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].mostWatched[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        } else {
                                            val intent = Intent(this@AddWorkoutByVideos.activity, VideoFoodActivityYoutube::class.java)
                                            intent.putExtras(bundle)
                                            intent.putExtra("video_id", list[parentPos].mostWatched[childPos].youtubeId)
                                            intent.putExtra("from","fromWorkout")
                                            activity!!.startActivityForResult(intent, 10001)
                                        }
                                    }catch (e:java.lang.Exception){
                                        e.printStackTrace()
                                    }
                                }
                            }
                    }
                        } catch (e: java.lang.Exception) {
                            // Catches failures from the View all branch, the category branch and
                            // the subVideos lookup. These include a null mAdapter, an index out of
                            // range and a detached activity. The tap then does nothing.
                            try {
                                e.printStackTrace()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
        }
    }

    /**
     * Order matters. Both view models must exist before initGetData registers the observer on
     * them, and that happens before onViewCreated sends any request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        // Stores the arguments in the inherited bundle field. The View all click later overwrites
        // that field.
        bundle = arguments
        updateDataViewModel = ViewModelProviders.of(this)[UpdateDataViewModel::class.java]
        if (bundle != null) {
            if (bundle!!.containsKey("category_id")) {
                // containsKey only proves the key exists. A key stored with a null value still
                // throws at !!.
                categoryId = bundle!!.getString("category_id")!!
            }
            log(javaClass.name, "category id : " + categoryId)
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                // Falls back to today's date in the format Utilities.getDateByFormat() produces.
                selectedDate = Utilities.getDateByFormat()
            }
        } else {
            selectedDate = Utilities.getDateByFormat()
        }

        Log.i("WorkoutList"," WorkoutList Videos In Video>> "+selectedDate)

        // Clears the session's welcome-screen flag whenever this screen is created.
        appSession!!.isShowWelcomeScreen = false
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java!!)
        initGetData()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The layout must contain rvList, nested_scroll, vwPager and pIndicator, which initView
        // looks up by id.
        return inflater.inflate(R.layout.workout_video_list, container, false)
    }

    /**
     * Any failure in initView is printed, and the view stays as inflated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try
        {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Runs from onViewCreated and again from onActivityResult. Each run builds a new adapter over
     * the same list and sends both requests again.
     */
    private fun initView() {
        try {
            // This shared instance is replaced almost at once, because getData's checkPreGetData
            // creates a new DialogProgress.
            dialogProgress = DialogProgress.getInstance(context!!)
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(
                    activity!!,
                    LinearLayoutManager.VERTICAL,
                    false
            )
            // The only difference between the two adapters is the boolean flag: true on a View all
            // screen, false on the main screen.
            if (categoryId.isNotEmpty()) {
                mAdapter  = VideoCategoryAdapter(
                        activity!!,
                        list,
                        true,
                        childFragmentManager,
                        this
                )
            } else {
                mAdapter  = VideoCategoryAdapter(
                        activity!!,
                        list,
                        false,
                        childFragmentManager,
                        this
                )
            }
            // Every row tap goes to onClickBF with the row index and child index.
            mAdapter!!.setOnClickCallback(onClickBF)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.rvList), true)
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll).isNestedScrollingEnabled =
                    true
            // The two requests go out back to back. Each checkPreGetData dismisses the dialog
            // before it, so only the plan request's dialog stays up. The first reply, whichever it
            // is, dismisses it in onPosGetData.
            getData()
            getCurrentPlan()

            // Bound with the current sliderList, which is empty on the first run. setSliderData
            // binds a fresh adapter once slider data arrives.
            requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager).adapter = PagerAdapter(childFragmentManager)
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator).setViewPager(requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager))
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator).setOnPageChangeListener(this)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {

    }

    /**
     * Reads token and device id from the session user. A missing user throws, because no catch
     * surrounds this method.
     */
    internal fun logoutFromOther() {
        upValues.clear()
        upValues["token"] = appSession?.user!!.token
        upValues["device_id"] = appSession?.user!!.deviceId

        // Shows the progress dialog first. The observer's onPosGetData dismisses it when the
        // logout-other reply comes back.
        checkPreUpdateData("logout-other")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "logout-other")
    }

    /**
     * Same dialog handling as checkPreGetData. The request type does not change what it does.
     */
    fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(
            activity!!
        )
        dialogProgress!!.show()
    }

    /**
     * Sends "category" with the user's token. It adds category_id only on a View all screen, so
     * the main screen asks for all rows. A missing token throws and is printed, leaving the dialog
     * shown.
     */
    override fun getData(vararg data: String) {
        try
        {
            checkPreGetData("category")
            values.clear()
            values["token"] = appSession!!.user!!.token!!

            if (categoryId.isNotEmpty()) {
                values["category_id"] = categoryId
            }
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "category")
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * One observer handles replies from both view models and branches on requestType. Every reply
     * dismisses the progress dialog before it is handled.
     */
    override fun initGetData() {
        try
        {
            val observer = Observer<LiveDataResult> { result ->
                if (result == null) return@Observer
                var message = ""
                onPosGetData(result.requestType)
                if (result.isSuccess) {
                    if (result.requestType.equals("category")) {
                        val dto = result.result.data as AllVideosDTO
                        val categories = dto.result!!
                        // An empty result list skips setData, so the rows and slider from the last
                        // load stay on screen.
                        if (categories.isNotEmpty()) {
                            setData(categories)
                        }
                    } else if (result.requestType.equals("get-current-plan")) {
                        // isSuccess is already true in this branch, so the subscription depends
                        // only on whether the plan's result is non-null.
                        isPlanSubscribed =
                                result.isSuccess && (result.result.data as CurrentPlanDTO).result != null
                        // Only the exact string "true" enables playback. For example, "1", "True"
                        // or null all set canPlayVideo to false. The false branch of the if is
                        // never taken inside this success branch.
                        canPlayVideo = if (result.isSuccess) {
                            ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).success == "true"
                        } else {
                            true
                        }
                        canPlayVideoMessage = if (result.isSuccess) {
                            ((result.result.data as CurrentPlanDTO).canPlayVideo as Result).message ?: ""
                        } else {
                            ""
                        }
                    }else if (result.requestType.equals("logout-other")) {
                        // A successful logout-other sends a new plan request, so canPlayVideo and
                        // the message are refreshed from the server.
                        getCurrentPlan()
                    }
                } else {
                    // Uses the server's message when it is non-empty, and the network_error string
                    // otherwise.
                    if (result.result.message != null && result.result.message!!.isNotEmpty()) {
                        message = result.result.message!!
                    } else {
                        message = resources.getString(R.string.network_error)
                    }
                    // errorType -1 stays silent, and 3 always shows the network error dialog. Any
                    // other type shows the message only for get-current-plan, so a failed category
                    // or logout-other request shows nothing.
                    when (result.errorType) {
                        -1 -> {
                        }
                        3 -> {
                            dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                        else -> {
                            if (result.requestType.equals("get-current-plan")) {
                                dialogOK(
                                    activity!!,
                                    resources.getString(R.string.whoops),
                                    message
                                )
                            }
                        }
                    }
                }
            }
            // Both registrations use this fragment as the lifecycle owner, so delivery follows the
            // fragment's lifecycle.
            getDataViewModel!!.successData.observe(this, observer)
            // logoutFromOther posts through updateDataViewModel; its reply is handled here too.
            updateDataViewModel!!.successData.observe(this, observer)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Asks for the plan with token and device_id, and the reply sets the three playback fields. A
     * missing token or device id throws and is printed, leaving the dialog shown.
     */
    fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            values.clear()
            values["token"] = appSession!!.user!!.token!!
            values["device_id"] = appSession!!.user!!.deviceId!!
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "get-current-plan")
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * Replaces any showing progress dialog with a new one. The request type is not used.
     */
    override fun checkPreGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
        dialogProgress = DialogProgress(
            activity!!
        )
        dialogProgress!!.show()
    }

    /**
     * Dismisses the current dialog, if one is showing, and does nothing otherwise.
     */
    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }
    }

    /**
     * This screen does not use the error, progress and message members of GetDataView.
     */
    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showProgress() {

    }

    override fun showMessage(title: String, message: String, image: Int) {}

    /**
     * Replaces the slider pages. A new PagerAdapter is set so its page count matches the new list,
     * and the indicator is rebound to the pager.
     */
    private fun setSliderData(sliders: List<SliderDTO>) {
        try
        {
            sliderList.clear()
            log(javaClass.name, "video categories are " + sliders.size)
            sliderList.addAll(sliders)
            requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager).adapter = PagerAdapter(childFragmentManager)
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator).setViewPager(requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager))
            requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager).adapter!!.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds list from a "category" reply. On a View all screen it keeps items with non-empty
     * subVideos and ignores their type. On the main screen it keeps category, favorite_videos,
     * recent_videos, recent_uploaded and most_watched rows whose list is non-empty, sends slider
     * items to the pager and drops any other type. For example, [slider with 3, category with 0
     * videos, favorite_videos with 2] gives a pager of 3 pages and a list with one row.
     */
    private fun setData(items: List<VideoCategoryDTO>) {
        try
        {
            list.clear()
            log(javaClass.name, "video categories are " + items.size)
            if (categoryId.isNotEmpty()) {
                for (dto in items) {
                    if (dto.subVideos.isNotEmpty()) {
                        list.add(dto)
                    }
                }
            } else {
                for (i in 0 until items.size) {
                    if (items[i].type == "category") {
                        if ((items[i].videos.size) > 0) {
                            list.add(items[i])
                        }
                    }else if (items[i].type == "slider") {
                        // A null sliders list throws here. The outer catch then ends the loop, and
                        // notifyDataSetChanged is not called.
                        setSliderData(items[i].sliders!!)
                    } else if (items[i].type == "favorite_videos") {
                        if (items[i].favoriteVideos.size > 0) {
                            list.add(items[i])
                        }
                    } else if (items[i].type == "recent_videos") {
                        if (items[i].recentVideos.size > 0) {
                            list.add(items[i])
                        }
                    } else if (items[i].type == "recent_uploaded") {
                        if (items[i].recentUploaded.size > 0) {
                            list.add(items[i])
                        }
                    } else if (items[i].type == "most_watched") {
                        if (items[i].mostWatched.size > 0) {
                            list.add(items[i])
                        }
                    }

                }

            }
            // The adapter shares list, so this one call shows every row kept above.
            mAdapter!!.notifyDataSetChanged()
        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    /**
     * Any result code rebuilds the view and fetches the rows and plan again. It returns early when
     * the fragment has no activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null) {
                return
            }
            initView()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
