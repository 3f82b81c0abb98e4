/*
 * Runs API requests for a view and returns their outcomes through the successData LiveData.
 * Callers read successData first, which creates it, then call a fetchData overload. That overload
 * stores appSession and utilities, builds a fresh ApiInterface and hands off to a private getData.
 * With no network, getData sends back a result with errorType 3 at once. Otherwise GetDataModel
 * makes the call and reports through onFetchData, which sets the value on the main thread.
 */
package com.normetix.Data.GetData

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.it.retrorxroom.Rest.ApiClient
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import java.util.HashMap

import kotlin.KotlinNullPointerException

/**
 * Passes itself to GetDataModel as the listener, so replies arrive in onFetchData of this same
 * instance.
 */
class GetDataViewModel : ViewModel(), GetDataModel.OnDataListener {
    private var apiService: ApiInterface? = null

    /**
     * Stays null until successData is first read; getData and onFetchData both need it set.
     */
    @Volatile
    private var resultOnSuccess: MutableLiveData<LiveDataResult>? = null
    private var resultOnError: MutableLiveData<String>? = null
    var utilities: Utilities? = null
    var appSession: AppSession? = null

    /**
     * Creates the LiveData on first read and returns that same instance afterwards.
     */
    val successData: MutableLiveData<LiveDataResult>
        get() {
            if (resultOnSuccess == null) {
                resultOnSuccess = MutableLiveData()
            }
            return resultOnSuccess!!
        }

    /**
     * params and requestType are copied into each result so an observer can match it to its
     * request.
     */
    fun fetchData(values: HashMap<String, String>, appSession: AppSession, utilities: Utilities, requestType: String, params: Array<String> = arrayOf("")) {
        this.appSession = appSession
        this.utilities = utilities
        // A new ApiInterface is built on every fetch from whatever ApiClient.client returns
        // at that moment.
        apiService = ApiClient.client.create(ApiInterface::class.java)
        getData(values, requestType, params)
    }

    /**
     * Same as the overload above, but ends in the getData that forwards authToken to GetDataModel.
     */
    fun fetchData(values: HashMap<String, String>, appSession: AppSession, utilities: Utilities, requestType: String, authToken: String, params: Array<String> = arrayOf("")) {
        this.appSession = appSession
        this.utilities = utilities
        apiService = ApiClient.client.create(ApiInterface::class.java)
        getData(values, requestType, authToken, params)
    }

    private fun getData(values: HashMap<String, String>, requestType: String, params: Array<String> = arrayOf("")) {

        val result = LiveDataResult()
        result.requestType = requestType
        result.params = params
        try {
            if (!utilities!!.isNetworkAvailable()) {
                // 3 marks a missing network connection
                result.errorType = 3
                resultOnSuccess!!.postValue(result)
            } else {
                GetDataModel().getData(values, requestType, apiService!!, this, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback from GetDataModel; the result is dropped when successData was never read. Each
     * result reaches the main thread on its own: postValue would keep only the last of several.
     */
    override fun onFetchData(result: LiveDataResult) {
        try {
            val live = resultOnSuccess ?: return
            Handler(Looper.getMainLooper()).post { live.value = result }
        } catch (e: KotlinNullPointerException) {
            e.printStackTrace()
        }
    }

    private fun getData(values: HashMap<String, String>, requestType: String, authToken: String, params: Array<String> = arrayOf("")) {
        val result = LiveDataResult()
        result.requestType = requestType
        result.params = params
        try {
            if (!utilities!!.isNetworkAvailable()) {
                // 3 marks a missing network connection
                result.errorType = 3
                resultOnSuccess!!.postValue(result)
            } else {
                GetDataModel().getData(values, requestType, authToken, apiService!!, this, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
