/*
 * Shows a vertical list of food suggestion items, optionally filtered by a category id passed in
 * the fragment arguments, and opens a video screen when one is tapped. onCreate reads the category
 * id, gets the fragment-scoped GetDataViewModel and registers the result observer through
 * initGetData. onViewCreated then sets up the session, utilities and input manager, hides the main
 * header and calls initView, which binds the adapter to the shared list and starts getData.
 * getData shows a progress dialog and requests "video-suggestions". The observer dismisses the
 * dialog and either refills the list or shows an error dialog.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normetix.BaseFragment
import com.normetix.Data.GetData.GetDataView
import com.normetix.Data.GetData.GetDataViewModel
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.VideoFoodActivity
import com.normetix.VideoFoodActivityYoutube
import com.normetix.adapter.SuggestFoodVideoByCategoryAdapter
import com.normetix.dto.AllVideosDTO
import com.normetix.dto.VideoCategoryDTO
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities

class SuggestionsFoodByCategory : BaseFragment(), View.OnClickListener, GetDataView {

    override var getDataViewModel: GetDataViewModel? = null
    private var dialogProgress: DialogProgress? = null

    /**
     * Request parameters, cleared on every getData so a category_id from an earlier call cannot
     * leak into a later one.
     */
    override val values = HashMap<String, String>()

    private var mAdapter: SuggestFoodVideoByCategoryAdapter? = null

    /**
     * The same instance is handed to the adapter in initView, so setData must change its contents
     * in place and notify the adapter rather than assign a new list.
     */
    private val list = ArrayList<VideoCategoryDTO>()
    /**
     * An empty value means no filter: getData then sends no category_id at all.
     */
    private var categoryId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id is only taken when the key is present, so a fragment opened without it keeps the
        // empty default and loads unfiltered suggestions.
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("category_id")) {
                categoryId = bundle!!.getString("category_id")!!
            }
            log(javaClass.name, "category id : " +categoryId)
        }

        // The observer is registered here in onCreate, before initView triggers the first request
        // from onViewCreated.
        getDataViewModel =
            ViewModelProviders.of(this).get(
            GetDataViewModel::class.java)
        initGetData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.food_suggestions_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            super.onViewCreated(view, savedInstanceState)

            // These must be assigned before initView, because getData dereferences appSession and
            // utilities with !!.
            appSession = AppSession.getInstance(activity!!)
            utilities = Utilities.getInstance(activity!!)
            mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            initHeader()
            initView()

            log(javaClass.name, "Videos")
            bundle = arguments

            appSession!!.isShowWelcomeScreen = false
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    private fun initHeader() {
        try {

            // Returns early when the fragment is detached, since the MainActivity casts below need
            // a host.
            if(activity==null){
                return
            }
            (activity as MainActivity).setHeaderVisibility(View.GONE)
            (activity as MainActivity).setTabVisibility(View.GONE)
            (activity as MainActivity).setTitleHeader("")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * ChildPos indexes the shared list directly. For example, an item whose type is "video" sends
     * its thumbnail under the "image" key, while an "image" item sends its image.
     */
    private val onClickBF = object : OnClickListenerApp.OnClickCallbackChild {
        override fun onClicked(view: View?, GroupPos: Int, ChildPos: Int) {
            try {
                log(this@SuggestionsFoodByCategory.javaClass.name,
                "menu is clicked on position " + GroupPos + " and child position " + ChildPos + " viewId : " + view!!.id + "  :: viewAll " + R.id.view_all + " ")
            bundle = Bundle()
            bundle!!.putString("type", list[ChildPos].type)
            if (list[ChildPos].type == "image") {
                bundle!!.putString("image", list[ChildPos].image)
            } else {
                bundle!!.putString("image", list[ChildPos].thumbnail)
            }
            bundle!!.putString("video_length", list[ChildPos].videoLength)
            bundle!!.putString("calorie_eaten", list[ChildPos].calorieEaten)
            bundle!!.putString("content", list[ChildPos].content)
            bundle!!.putString("title", list[ChildPos].name)
            bundle!!.putString("is_paid",list[ChildPos].isPaid)

            // Without a YouTube id the item plays in the regular video screen
            when(list[ChildPos].youtubeId.length){
                0->{
                    val i = Intent(activity, VideoFoodActivity::class.java )
                    i.putExtras(bundle!!)
                    // In this branch the id is empty, so the extra is always an empty string.
                    i.putExtra("video_id",list[ChildPos].youtubeId)

                    activity!!.startActivity(i)
                }

                else->{
                    val i = Intent(activity,VideoFoodActivityYoutube::class.java)
                    i.putExtras(bundle!!)
                    i.putExtra("video_id",list[ChildPos].youtubeId)

                    activity!!.startActivity(i)
                }

            }
            
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    }

    private fun initView() {
        try {

            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

            // This instance is replaced almost at once, because getData goes through
            // checkPreGetData, which creates a fresh DialogProgress.
            dialogProgress = DialogProgress.getInstance(context!!)

            requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            mAdapter = SuggestFoodVideoByCategoryAdapter(activity!! as Activity, list)
            mAdapter!!.setOnClickCallback(onClickBF)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = mAdapter
            requireView().findViewById<RecyclerView>(R.id.rvList).isNestedScrollingEnabled = false

            // initView also runs from onActivityResult, so returning from another screen rebuilds
            // the adapter and loads the data again.
            getData()

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun getData(vararg data: String) {
        try {
            checkPreGetData("video-suggestions")

            values.clear()
            if (categoryId.isNotEmpty()) {
                values["category_id"] = categoryId
            }
            // The response does not come back here; it is delivered to the successData observer
            // registered in initGetData.
            getDataViewModel!!.fetchData(
                values,
                appSession!!,
                utilities!!,
                "video-suggestions"
            )

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun initGetData() {
        try {
            getDataViewModel!!.successData.observe(
                this,
                androidx.lifecycle.Observer<LiveDataResult> { result ->
                    if (result == null)
                    {
                        return@Observer
                    }
                    // The progress dialog is dismissed before the outcome is checked, so it closes
                    // for both success and failure.
                    onPosGetData(result.requestType)
                    if (result.isSuccess)
                    {
                        val all_videos_dto: AllVideosDTO = result.result.data as AllVideosDTO
                        val it: List<VideoCategoryDTO>? = all_videos_dto.result

                            // An empty result leaves the previously shown items untouched instead
                            // of clearing the list.
                            if (it!!.isNotEmpty()) {
                                setData(it)
                            }
                    } else {
                        // If the server message is null or empty, it falls back to the network
                        // error text.
                        val message: String = if (result.result.message != null && result.result.message.length > 0) {
                            result.result.message
                        } else {
                            resources.getString(R.string.network_error)
                        }

                        // Error type -1 shows the resolved message, and 3 always shows the network
                        // error text. Any other type shows nothing, although the dialog has
                        // already been dismissed.
                        when (result.errorType) {
                            -1 -> {
                                dialogOK(activity!!, resources.getString(R.string.whoops), message)
                            }
                            3 -> {
                                dialogOK(activity!!,
                                    resources.getString(R.string.whoops),
                                    resources.getString(R.string.network_error))
                            }
                        }

                    }
            })


        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun checkPreGetData(requestType: String) {

        // Dismisses any dialog still showing before it creates a new one, so overlapping requests
        // do not stack visible dialogs.
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing) {
                dialogProgress!!.dismiss()
            }
        }

        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPosGetData(requestType: String) {
        if (dialogProgress != null)
        {
            if (dialogProgress!!.isShowing)
            {
                dialogProgress!!.dismiss()
            }
        }
    }







    /**
     * These view callbacks are left empty. Progress and errors are handled by checkPreGetData,
     * onPosGetData and the observer instead.
     */
    override fun showError(title: String, message: String, image: Int, action: String) {

    }

    override fun showProgress() {
    }

    override fun showMessage(title: String, message: String, image: Int) {
    }

    override fun onClick(v: View) {
        // The view is matched by comparing it with a fresh lookup of ivBack. The keyboard is
        // hidden before navigating back.
        if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
            activity!!.onBackPressed()
        }
    }

    /**
     * Clears the list and then adds the new items, then does a full notify, because the adapter
     * shares this list.
     */
    private fun setData(it: List<VideoCategoryDTO>) {
        try {

            list.clear()
            log(javaClass.name,"video categories are "+it.size)
            list.addAll(it)
            mAdapter!!.notifyDataSetChanged()

        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        try {
            // The keyboard is hidden only while the view still exists, since the window token
            // comes from ivBack.
            if(view?.findViewById<ImageView>(R.id.ivBack)!=null) {
                mgr!!.hideSoftInputFromWindow(view!!.findViewById<ImageView>(R.id.ivBack).windowToken, 0)
            }
            // A target fragment with a nonzero request code is told RESULT_OK with an empty
            // Intent, so it can react when this screen closes.
            if (targetFragment != null && (targetRequestCode != 0))
            {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
            }


            super.onDestroy()

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reapplies the header state and reruns initView, which fetches the list again whenever a
     * result arrives while attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (activity!=null) {
                initHeader()
                initView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
