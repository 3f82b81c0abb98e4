/*
 * Shows the signed-in user's weight log entries as a vertical list and opens an add-weight screen
 * on top of it. onViewCreated fetches the session and utility singletons and hides the host
 * activity's header and tabs. initView then binds a RecyclerView to an adapter that shares
 * timeLineList, and getData fills that list. getData queries every log row for the current user id
 * on an IO thread and appends the rows on the main thread. The subscription is kept in
 * dataDisposable, so a new load or view teardown cancels the previous one.
 */
package com.normetix.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWeight
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.WeightTimelineAdapter
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class WeightTimeline : BaseFragment(), View.OnClickListener {
    /**
     * Shared by reference with the adapter, so it must be changed in place with clear and addAll
     * rather than reassigned, or the adapter would keep drawing the old list.
     */
    private val timeLineList = ArrayList<DBUserWeight>()
    private var timelineAdapter: WeightTimelineAdapter? = null
    private var dataDisposable: Disposable? = null
    private var type: String = ""
    /**
     * Created on the IO thread during the first load and reused by later loads.
     */
    var dbHelper: BaseDB? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("type"))
                // If the key is present but holds null, the !! throws here.
                type = bundle!!.getString("type")!!
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.weight_timeline,
            container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // getData later reads appSession!!.user, so this assignment must happen before initView
        // starts a load.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        log(javaClass.name, "suggestions called")

        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    private fun initHeader() {
        // Returns early when detached; the casts below assume the host is MainActivity.
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    /**
     * Also called from onActivityResult. Each call binds a fresh adapter to the same list and
     * reloads it.
     */
    fun initView() {
        log(javaClass.name, "weight timeline initView called")
        view!!.findViewById<RoundTextView>(R.id.tvAddWeightLog).setOnClickListener(this)
        view!!.findViewById<RecyclerView>(R.id.rvWeightTimeline).layoutManager =
            LinearLayoutManager(
                activity!!,
                RecyclerView.VERTICAL,
                false
            )
        timelineAdapter =
            WeightTimelineAdapter(activity!!, timeLineList)
        view!!.findViewById<RecyclerView>(R.id.rvWeightTimeline).adapter = timelineAdapter
        view!!.findViewById<RecyclerView>(R.id.rvWeightTimeline).isNestedScrollingEnabled = false

        getData()
    }

    override fun onClick(v: View?) {
        // Compares by identity against the button found in the current view.
        if (v == view!!.findViewById<RoundTextView>(R.id.tvAddWeightLog)) {
            bundle = Bundle()
            fragment = WeightAdd()
            fragment!!.arguments = bundle
            // Marks this fragment as WeightAdd's target with request code 9090; onActivityResult
            // below reloads without checking the code.
            fragment!!.setTargetFragment(this, 9090)
            // WeightAdd is added over container and this fragment is not removed, so its view
            // stays underneath.
            addFragmentWithoutRemove(R.id.container, fragment!!, "WeightAdd")
        }
    }

    private fun getData() {
        // Cleared first so a reload does not duplicate rows; the list stays empty until onNext
        // delivers.
        timeLineList.clear()
        // Emits a single list and never completes. An exception thrown inside this block, such as
        // a missing activity or user, reaches onError instead.
        val listObservable = Observable.create<List<DBUserWeight>> {
            if (dbHelper == null) {
                dbHelper = BaseDB.getInstance(activity!!)
            }
            it.onNext(
                dbHelper!!.userWeightDAO()
                    .getAllWeightLog(appSession!!.user!!.id.toString())
            )
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // Cancels any pending earlier load, so two results cannot both append to the list.
        dataDisposable?.dispose()
        dataDisposable = listObservable.subscribeBy(onError = {
            it.printStackTrace()
        }, onNext = {
            log(javaClass.name, "weight timeline size " + it.size)
            timeLineList.addAll(it as ArrayList<DBUserWeight>)
            timelineAdapter!!.notifyDataSetChanged()
            view!!.findViewById<RoundTextView>(R.id.tvAddWeightLog).visibility =
                View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.rvWeightTimeline).visibility =
                View.VISIBLE

        })
    }

    override fun onDestroyView() {
        // Disposing here keeps a late onNext from calling view!! after the view is gone.
        dataDisposable?.dispose()
        dataDisposable = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {

            super.onActivityResult(requestCode, resultCode, data)
            if (activity == null)
                return
            // Runs the header and view setup again, which also triggers a fresh getData.
            initHeader()
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
