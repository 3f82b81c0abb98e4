/*
 * Shows a scrollable list of video categories with a slider pager above it. With a "category_id"
 * argument it lists one category's sub-videos, and with none it is the browse screen. onCreate
 * reads the arguments, creates both view models and registers their observers. The view setup then
 * requests categories and the current plan, and the observers fill list, sliderList and the plan
 * flags. Row clicks read those flags to open a player, a nested Videos, an Exercises screen or a
 * dialog. The values and upValues maps are cleared and refilled for each request, and each request
 * replaces the progress dialog that its result dismisses.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.VideoCategoryAdapter
import com.normetix.dto.AllSliderDTO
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

/**
 * The fragment serves as the search icon's click listener, as the view for both data view models,
 * and as the page listener for the slider's circle indicator.
 */
class Videos : BaseFragment(), View.OnClickListener, GetDataView, UpdateDataView,
    ViewPager.OnPageChangeListener {
    /**
     * Holds one progress dialog at a time. Each checkPre* call dismisses any showing dialog before
     * creating a new one, and each result dismisses it.
     */
    private var dialogProgress: DialogProgress? = null
    /**
     * Assigned in onCreate before initGetData and initUpdateData, which dereference it with !!.
     */
    override var getDataViewModel: GetDataViewModel? = null
    /**
     * Stays false until a successful get-current-plan result has a non-null result, so clicks made
     * before that arrives take the unsubscribed branch.
     */
    var isPlanSubscribed = false
    /**
     * Built in initView, which runs again from onActivityResult, so it can be replaced by a fresh
     * adapter over the same list.
     */
    var mAdapter: VideoCategoryAdapter? = null
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * Parameter map shared by addToFavorite, removeFromFavorite and logoutFromOther; each clears
     * it before filling it.
     */
    override val upValues: HashMap<String, String> = HashMap()
    /**
     * Parameter map shared by getData, getSliderData and getCurrentPlan. Each clears and refills
     * it just before its own fetchData call.
     */
    override val values: HashMap<String, String> = HashMap()

    /**
     * The adapter gets this same list, so setData changes it in place and notifies the adapter.
     * Click positions index into it.
     */
    internal val list = ArrayList<VideoCategoryDTO>()

    /**
     * The PagerAdapter reads this list for its page count and for each page's SliderDTO, so it
     * must be filled before the pager adapter is rebuilt.
     */
    private val sliderList = ArrayList<SliderDTO>()

    /**
     * An empty value means browse mode. A non-empty value comes from the "category_id" argument
     * and switches the adapter, header tabs and request to single-category mode.
     */
    private var categoryId = ""
    /**
     * Defaults to true. After a plan result it is true only when the plan's canPlayVideo Result
     * has success equal to the string "true".
     */
    var canPlayVideo = true
    /**
     * A server message shown instead of plan_not_purchased_desc when it is non-empty. It is reset
     * to "" when the plan result has no message.
     */
    var canPlayVideoMessage = ""

    /**
     * Row clicks from the adapter go to VideosOnClickBF1. onClickCallBack dispatches by type
     * string; any type other than play, seemore, favorite or unfavorite falls through to the plan
     * checks below.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild by VideosOnClickBF1(this@Videos) {
        // Branches on type first, then on subscription, package type, row parity, isIndividual and
        // canPlayVideo. An even pos selects the row's own entry from list, while an odd pos uses
        // data. For example, "play" at pos 4 passes list[4] to setVideoList, and at pos 3 passes
        // data to setFavoriteVideoList.
        fun onClickCallBack(
            view: View,
            type: String,
            pos: Int,
            data: Any
        ) {

            if (type == "play") {
                // Stored in the shared fragment field, which the subscribed branches below read
                // again.
                fragment = PlayerFragment()
                if (pos % 2 == 0) {
                    (fragment as PlayerFragment).setVideoList(list[pos])
                } else {
                    (fragment as PlayerFragment).setFavoriteVideoList(data)
                }
                addFragmentWithoutRemove(
                    R.id.container,
                    fragment!!,
                    "PlayerFragment"
                )
            } else if (type == "seemore") {
                // Opens a nested Videos in single-category mode, keyed by the clicked row's
                // workoutId as the category_id argument.
                fragment =
                    Videos()
                val bundle = Bundle()
                bundle.putString("category_id", list[pos].workoutId.toString())
                fragment!!.arguments = bundle
                addFragmentWithoutRemove(
                    R.id.container,
                    fragment!!,
                    "Videos"
                )
            } else if (type == "favorite") {
                // data must be the video id as a String here, or the cast throws. The result comes
                // back through the update observer, which refetches categories.
                addToFavorite((data as String), "video")
            } else if (type == "unfavorite") {
                removeFromFavorite((data as String), "video")
            } else if (isPlanSubscribed) {
                if (appSession!!.packageDetail!!.type == "paid") {
                    // In the paid branch only even positions act, and odd rows fall through
                    // silently.
                    if (pos % 2 == 0) {
                        // isIndividual is a string flag, and only the exact value "true" counts.
                        if (appSession!!.packageDetail!!.isIndividual == "true") {
                            if (canPlayVideo) {
                                val bundle = Bundle()
                                bundle.putString("video_id", list[pos].workoutId.toString())
                                // Hands video_id to whatever fragment currently holds, using
                                // addFragmentWithoutRemove1 to set it as that fragment's
                                // arguments.
                                addFragmentWithoutRemove1(
                                    R.id.container, fragment!!, Exercises.TAG, bundle
                                )
                            } else {
                                // A non-empty server message from the plan response takes priority
                                // over the generic description.
                                if (canPlayVideoMessage.isNotEmpty()) {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), canPlayVideoMessage
                                    )
                                } else {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), resources.getString(R.string.plan_not_purchased_desc)
                                    )
                                }
                            }
                        } else {
                            // Non-individual packages that can play still get a "plan not started"
                            // dialog instead of playback.
                            if (canPlayVideo) {
                                dialogOK(
                                    requireContext(),
                                    resources.getString(R.string.plan_not_started),
                                    resources.getString(R.string.plan_not_started_msg)
                                )
                            } else {
                                if (canPlayVideoMessage.isNotEmpty()) {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), canPlayVideoMessage
                                    )
                                } else {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), resources.getString(R.string.plan_not_purchased_desc)
                                    )
                                }
                            }
                        }
                    }
                } else if (appSession!!.packageDetail!!.type == "free-trial") {
                    // For a subscribed free trial, nothing happens when canPlayVideo is false.
                    // Unlike the paid branch, this branch checks no row parity and builds a fresh
                    // Exercises through newInstance.
                    if (canPlayVideo) {
                        if (appSession!!.packageDetail!!.isIndividual == "true") {
                            if (canPlayVideo) {
                                val bundle = Bundle()
                                bundle.putString("video_id", list[pos].workoutId.toString())
                                addFragmentWithoutRemove(
                                    R.id.container, Exercises.newInstance(bundle),
                                    Exercises.TAG
                                )
                            } else {
                                if (canPlayVideoMessage.isNotEmpty()) {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), canPlayVideoMessage
                                    )
                                } else {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), resources.getString(R.string.plan_not_purchased_desc)
                                    )
                                }
                            }
                        } else {
                            if (canPlayVideo) {
                                dialogOK(
                                    requireContext(),
                                    resources.getString(R.string.plan_not_started),
                                    resources.getString(R.string.plan_not_started_msg)
                                )
                            } else {
                                if (canPlayVideoMessage.isNotEmpty()) {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), canPlayVideoMessage
                                    )
                                } else {
                                    dialogOK(
                                        requireContext(), resources.getString(
                                            R.string.plan_not_purchased
                                        ), resources.getString(R.string.plan_not_purchased_desc)
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // An unsubscribed paid package always gets the not-purchased dialog, with the
                // server message when there is one.
                if (appSession!!.packageDetail!!.type == "paid") {
                    if (canPlayVideoMessage.isNotEmpty()) {
                        dialogOK(
                            requireContext(),
                            resources.getString(R.string.plan_not_purchased),
                            canPlayVideoMessage
                        )
                    } else {
                        dialogOK(
                            requireContext(),
                            resources.getString(R.string.plan_not_purchased),
                            resources.getString(R.string.plan_not_purchased_desc)
                        )
                    }
                } else if (appSession!!.packageDetail!!.type == "free-trial") {
                    // For an unsubscribed free trial, only even rows that can play reach Exercises
                    // or the "plan not started" dialog. Odd rows that can play do nothing.
                    if (canPlayVideo) {
                        if (pos % 2 == 0) {
                            if (appSession!!.packageDetail!!.isIndividual == "true") {
                                val bundle = Bundle()
                                bundle.putString("video_id", list[pos].workoutId.toString())
                                addFragmentWithoutRemove1(
                                    R.id.container, fragment!!, Exercises.TAG, bundle
                                )
                            } else {
                                dialogOK(
                                    requireContext(),
                                    resources.getString(R.string.plan_not_started),
                                    resources.getString(R.string.plan_not_started_msg)
                                )
                            }
                        }
                    } else {
                        if (canPlayVideoMessage.isNotEmpty()) {
                            dialogOK(
                                requireContext(), resources.getString(
                                    R.string.plan_not_purchased
                                ), canPlayVideoMessage
                            )
                        } else {
                            dialogOK(
                                requireContext(), resources.getString(
                                    R.string.plan_not_purchased
                                ), resources.getString(R.string.plan_not_purchased_desc)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers one observer for favorite and logout requests. Success on a favorite add or remove
     * refetches categories so rows show the new state, and success on logout-other refetches the
     * current plan.
     */
    override fun initUpdateData() {
        val observer = Observer<LiveDataResult> { liveDataResult ->
            if (liveDataResult == null) {
                return@Observer
            }

            if (liveDataResult.isSuccess) {
                if (liveDataResult.requestType == "favorite-video/add") {
                    getData()
                } else if (liveDataResult.requestType == "favorite-video/remove") {
                    getData()
                } else if (liveDataResult.requestType == "logout-other") {
                    getCurrentPlan()
                }
            } else {
                // Falls back to the generic network error text when the server message is null or
                // empty.
                var message = resources.getString(R.string.network_error)

                if (liveDataResult.result.message != null && liveDataResult.result.message!!.isNotEmpty()) {
                    message = liveDataResult.result.message!!
                }

                // Error type -1 shows the server message and type 3 shows the network error. Any
                // other error type shows no dialog.
                when (liveDataResult.errorType) {
                    -1 -> {
                        dialogOK(
                            requireActivity(), resources.getString(R.string.whoops), message
                        )
                    }


                    3 -> {
                        dialogOK(
                            requireActivity(),
                            resources.getString(R.string.whoops),
                            resources.getString(R.string.network_error)
                        )
                    }
                }
            }
            // Runs for every non-null result, success or failure, so the progress dialog shown by
            // checkPreUpdateData is always dismissed.
            onPostUpdateData(liveDataResult.requestType)
        }

        // Tied to the fragment's own lifecycle and registered once, from onCreate.
        updateDataViewModel!!.successData.observe(this, observer)
    }

    override fun checkPreUpdateData(requestType: String) {
        // Dismisses any dialog still showing before creating the new one, so back-to-back requests
        // leave only one visible.
        dialogProgress?.run { if (isShowing) dismiss() }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        // Closes the dialog only when it is showing, so extra calls do nothing.
        dialogProgress?.run { if (isShowing) dismiss() }
    }

    /**
     * Arguments are read first because the observers and later requests depend on categoryId. The
     * view models must exist before the init* calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("category_id")) {
                // When the key is present, the value must be a non-null String or the !! throws.
                categoryId = bundle!!.getString("category_id")!!
            }
            log(javaClass.name, "category id : $categoryId")
        }
        getDataViewModel = ViewModelProviders.of(this).get(GetDataViewModel::class.java)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)

        initGetData()
        initUpdateData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.video_list, container, false)
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        try {
            super.onViewCreated(view, savedInstanceState)

            // Both are needed before initView, because the request builders dereference appSession
            // and utilities with !!.
            appSession = AppSession.getInstance(requireActivity())
            utilities = Utilities.getInstance(requireActivity())

            initHeader()

            initView()

            log(javaClass.getName(), "Videos")
            bundle = arguments
            // Clears the welcome-screen flag each time this screen's view is created.
            appSession!!.isShowWelcomeScreen = false
        } catch (E: Exception) {
            E.printStackTrace()
        }

    }

    /**
     * Requires the host to be a MainActivity, because the cast throws otherwise and the catch only
     * logs it. Tabs are hidden in single-category mode.
     */
    private fun initHeader() {
        try {
            if (activity == null) return
            val activity1 = activity as MainActivity
            activity1.setHeaderVisibility(View.GONE)
            if (categoryId.length > 0) {
                activity1.setTabVisibility(View.GONE)
            } else {
                activity1.setTabVisibility(View.VISIBLE)
            }
            activity1.setTitleHeader("Videos")
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * The adapter is attached before getData, so setData's notify reaches it. getData and
     * getCurrentPlan run back to back, so the second checkPreGetData replaces the first request's
     * progress dialog.
     */
    private fun initView() {
        try {
            requireView().findViewById<ImageView>(R.id.ivSearch).setOnClickListener(this)
            // Only a placeholder, because the checkPreGetData call inside getData replaces it at
            // once.
            dialogProgress = DialogProgress.getInstance(requireContext())
            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
                LinearLayoutManager(requireActivity())
            // The boolean is true only in single-category mode, matching setData's filter on
            // subVideos.
            mAdapter =
                if (categoryId.isNotEmpty()) VideoCategoryAdapter(
                    requireActivity(),
                    list,
                    true,
                    childFragmentManager,
                    this
                )
                else VideoCategoryAdapter(
                    requireActivity(),
                    list,
                    false,
                    childFragmentManager,
                    this
                )
            mAdapter!!.setOnClickCallback(onClickBF)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            // Enabled on both the RecyclerView and the outer NestedScrollView so the list scrolls
            // together with the content above it.
            ViewCompat.setNestedScrollingEnabled(
                requireView().findViewById<RecyclerView>(
                    R.id.rvList
                ), true
            )
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                .isNestedScrollingEnabled = true
            getData()
            getCurrentPlan()

            // The pager starts over the current sliderList, which may be empty. setSliderData
            // rebuilds this adapter when slides arrive.
            requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager)
                .adapter = PagerAdapter(childFragmentManager)
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator)
                .setViewPager(requireView().findViewById(R.id.vwPager))
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator)
                .setOnPageChangeListener(this)
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * Only logs the selected slide's index.
     */
    override fun onPageSelected(position: Int) {
        println("Position : $position")
    }

    /**
     * Builds one VideoPagerFragment per SliderDTO and passes the slide in the serializable
     * "slider" argument.
     */
    inner class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(pos: Int): Fragment {
            val bundle = Bundle()
            // pos comes from the pager and must be below sliderList.size, which getCount reports.
            bundle.putSerializable("slider", sliderList[pos])
            val videoPagerFragment = VideoPagerFragment()
            // Attaches a click listener bound to this Videos to each page.
            videoPagerFragment.setOnVideoPagerFragmentSelectedListener(VideoItemClickListener(this@Videos))

            videoPagerFragment.arguments = bundle

            return videoPagerFragment
        }

        override fun getCount(): Int {
            return sliderList.size
        }
    }

    /**
     * Requests "category". The token is always sent, and category_id is added only in
     * single-category mode.
     */
    override fun getData(vararg data: String) {
        try {
            checkPreGetData("category")
            val values = values
            values.clear()
            values["token"] = appSession!!.user!!.token
            if (categoryId.isNotEmpty()) {
                values["category_id"] = categoryId
            }
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "category")
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    private fun getSliderData() {
        try {
            checkPreGetData("slider")
            val values = values
            values.clear()
            values["slider_type"] = "browse"
            getDataViewModel!!.fetchData(
                values, appSession!!, utilities!!, "slider",
                appSession!!.user!!.token
            )
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Sends the token and device_id. The observer turns the reply into isPlanSubscribed,
     * canPlayVideo and canPlayVideoMessage.
     */
    private fun getCurrentPlan() {
        try {
            checkPreGetData("get-current-plan")
            val values = values
            values.clear()
            values["token"] = appSession!!.user!!.token
            values.put("device_id", appSession!!.user!!.deviceId)
            getDataViewModel!!.fetchData(values, appSession!!, utilities!!, "get-current-plan")
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Dismisses the progress dialog first, then dispatches on requestType. Category and slider
     * results are passed on only when non-empty, so an empty reply leaves the current rows and
     * slides as they are.
     */
    override fun initGetData() {
        try {
            val observer = Observer<LiveDataResult> { liveDataResult ->
                if (liveDataResult == null) {
                    return@Observer
                }

                onPosGetData(liveDataResult.requestType)
                if (liveDataResult.isSuccess) {
                    if (liveDataResult.requestType == "category") {
                        // The cast and the !! on result assume the reply to "category" is an
                        // AllVideosDTO with a non-null result.
                        val dto: AllVideosDTO = liveDataResult.result.data as AllVideosDTO
                        val result = dto.result!!
                        if (result.isNotEmpty()) {
                            setData(result)
                        }
                    } else if (liveDataResult.requestType == "slider") {
                        val dto: AllSliderDTO = liveDataResult.result.data as AllSliderDTO
                        val result = dto.result
                        print("Result : $result")
                        if (result!!.isNotEmpty()) {
                            setSliderData(result)
                        }
                    } else if (liveDataResult.requestType == "get-current-plan") {
                        // All three flags are read from the same CurrentPlanDTO. For example, a
                        // canPlayVideo of success "false" with message "X" makes canPlayVideo
                        // false and canPlayVideoMessage "X".
                        isPlanSubscribed = if (liveDataResult.isSuccess) {
                            val dto: CurrentPlanDTO = liveDataResult.result.data as CurrentPlanDTO
                            dto.result != null
                        } else {
                            false
                        }

                        canPlayVideo = if (liveDataResult.isSuccess) {
                            val dto: CurrentPlanDTO = liveDataResult.result.data as CurrentPlanDTO
                            (dto.canPlayVideo as Result).success == "true"
                        } else {
                            true
                        }

                        canPlayVideoMessage = if (liveDataResult.isSuccess) {
                            val dto: CurrentPlanDTO = liveDataResult.result.data as CurrentPlanDTO
                            (dto.canPlayVideo as Result).message ?: ""
                        } else {
                            ""
                        }
                    }
                } else {
                    var message = resources.getString(R.string.network_error)

                    if (liveDataResult.result.message != null && liveDataResult.result.message!!.isNotEmpty()) {
                        message = liveDataResult.result.message!!
                    }

                    // Error type -1 raises a dialog only for get-current-plan, so category and
                    // slider server errors are silent. Type 3 always shows the network error.
                    when (liveDataResult.errorType) {
                        -1 -> {
                            if (liveDataResult.requestType == "get-current-plan") {
                                dialogOK(
                                    requireActivity(), resources.getString(R.string.whoops), message
                                )
                            }
                        }


                        3 -> {
                            dialogOK(
                                requireActivity(),
                                resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                    }
                }
            }


            getDataViewModel!!.successData.observe(this, observer)
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Creates and shows a new progress dialog for each request, dismissing any earlier one that is
     * still showing.
     */
    override fun checkPreGetData(requestType: String) {
        dialogProgress?.run { if (isShowing) dismiss() }
        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        dialogProgress?.run { if (isShowing) dismiss() }
    }

    /**
     * Opens SearchVideos with this fragment as its target and request code 9090. When a result
     * comes back, onActivityResult rebuilds this screen.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<View>(R.id.ivSearch)) {
            fragment = SearchVideos()
            fragment!!.setTargetFragment(this@Videos, 9090)

            addFragmentWithoutRemove(
                R.id.container,
                fragment!!,
                "SearchVideos"
            )
        }
    }

    /**
     * Rebuilds list from scratch. In single-category mode it keeps entries with non-empty
     * subVideos. In browse mode it keeps entries by type when the matching collection is
     * non-empty, and sends "slider" entries to the pager. For example, [slider, category with 0
     * videos, most_watched with 3] leaves only most_watched in the list. Unknown types are
     * dropped.
     */
    private fun setData(categories: List<VideoCategoryDTO>) {
        try {
            list.clear()
            log(javaClass.name, "video categories are " + categories.size)
            if (categoryId.isNotEmpty()) {
                for (d in categories) {
                    if (d.subVideos.isNotEmpty()) {
                        list.add(d)
                    }
                }
            } else {
                for (i in categories.indices) {
                    if (categories[i].type == "category") {
                        if (categories[i].videos.size > 0) {
                            list.add(categories[i])
                        }
                    } else if (categories[i].type == "slider") {
                        // Applied during the loop, so when there are several slider entries the
                        // last one's slides remain.
                        setSliderData(categories[i].sliders)
                    } else if (categories[i].type == "favorite_videos") {
                        if (categories[i].favoriteVideos.size > 0) {
                            list.add(categories[i])
                        }

                    } else if (categories[i].type == "recent_videos") {
                        if (categories[i].recentVideos.size > 0) {
                            list.add(categories[i])
                        }

                    } else if (categories[i].type == "recent_uploaded") {
                        if (categories[i].recentUploaded.size > 0) {
                            list.add(categories[i])
                        }
                    } else if (categories[i].type == "most_watched") {
                        if (categories[i].mostWatched.size > 0) {
                            list.add(categories[i])
                        }
                    }
                }
            }
            // The notify is needed because the adapter shares list and does not see in-place
            // changes by itself.
            mAdapter!!.notifyDataSetChanged()
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Replaces the slides, then attaches a new PagerAdapter and reattaches the indicator, so the
     * pager and indicator always match the new count.
     */
    private fun setSliderData(sliders: List<SliderDTO>) {
        try {
            sliderList.clear()
            log(javaClass.name, "video categories are " + sliders.size)
            sliderList.addAll(sliders)
            requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager)
                .adapter = PagerAdapter(childFragmentManager)
            requireView().findViewById<CirclePageIndicator>(R.id.pIndicator)
                .setViewPager(requireView().findViewById(R.id.vwPager))
            (requireView().findViewById<ViewPagerCustomDuration>(R.id.vwPager).adapter!!).notifyDataSetChanged()
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Restores the tabs only in browse mode. When a target fragment is set with a non-zero request
     * code, it reports RESULT_OK to that fragment with an empty Intent.
     */
    override fun onDestroy() {
        try {
            if (categoryId.isEmpty()) {
                (activity as MainActivity).setTabVisibility(View.VISIBLE)
            }
            if (targetFragment != null) {
                if (targetRequestCode != 0) {
                    targetFragment!!.onActivityResult(
                        targetRequestCode,
                        Activity.RESULT_OK,
                        Intent()
                    )
                }
            }
        } catch (E: Exception) {
            E.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Returns early when the fragment is detached. Otherwise it reruns header and view setup,
     * which builds a new adapter and fetches categories and the plan again.
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if (activity == null) return

            initHeader()

            initView()
        } catch (E: Exception) {
            E.printStackTrace()
        }
    }

    /**
     * Builds the add request in upValues and shows progress before fetching. On success, the
     * update observer calls getData.
     */
    fun addToFavorite(id: String, type: String) {
        val values = upValues

        values.clear()
        values["token"] = appSession!!.user!!.token
        values["id"] = id
        values["type"] = type

        checkPreUpdateData("favorite-video/add")

        updateDataViewModel!!.fetchData(
            values,
            appSession!!,
            utilities!!,
            "favorite-video/add"
        )
    }

    /**
     * Mirrors addToFavorite with the remove request type, and success also refetches categories.
     */
    fun removeFromFavorite(id: String, type: String) {
        val values = upValues

        values.clear()
        values["token"] = appSession!!.user!!.token
        values["id"] = id
        values["type"] = type

        checkPreUpdateData("favorite-video/remove")

        updateDataViewModel!!.fetchData(
            values,
            appSession!!,
            utilities!!,
            "favorite-video/remove"
        )
    }

    // addFragmentWithoutRemove with bundle as the fragment's arguments.
    private fun addFragmentWithoutRemove1(containerViewId: Int, fragment: Fragment, fragmentTag: String, bundle: Bundle) {
        // Replaces any arguments the fragment already had with bundle.
        fragment.arguments = bundle
        addFragmentWithoutRemove(containerViewId, fragment, fragmentTag)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sends the token and device_id. On success, the update observer refetches the current plan so
     * the play flags update.
     */
    fun logoutFromOther() {
        val values = upValues
        values.clear()
        values["token"] = appSession!!.user!!.token
        values["device_id"] = appSession!!.user!!.deviceId

        checkPreUpdateData("logout-other")

        updateDataViewModel!!.fetchData(values, appSession!!, utilities!!, "logout-other")
    }

    /**
     * Left empty because errors, messages and progress are handled by the observers and the
     * progress dialog.
     */
    override fun showError(title: String, message: String, image: Int, action: String) {
    }

    override fun showMessage(title: String, message: String, image: Int) {
    }

    override fun showProgress() {
    }
}
