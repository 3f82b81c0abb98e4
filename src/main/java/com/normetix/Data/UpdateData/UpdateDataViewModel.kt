/*
 * A ViewModel that starts update requests and publishes every outcome through successData.
 * fetchData stores the session and utilities, builds the API service, then calls updateData.
 * updateData either posts an error result at once (errorType 3 with no network, errorType 5 when
 * base URLs are missing) or hands off to UpdateDataModel, which reports back through onFetchData.
 * Read successData before fetching, because that getter is what creates resultOnSuccess, and the
 * posting code dereferences it with !!.
 */
package com.normetix.Data.UpdateData

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.it.retrorxroom.Rest.ApiClient
import com.normetix.BaseUrlTask
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.Retrofit.Rest.ApiInterface
import com.normetix.util.AppSession
import com.normetix.util.Utilities

import java.util.HashMap

class UpdateDataViewModel : ViewModel(), UpdateDataModel.OnDataListener {

    var apiService: ApiInterface? = null
    var appSession: AppSession? = null
    var utilities: Utilities? = null
    private var resultOnSuccess: MutableLiveData<LiveDataResult>? = null
    private var resultOnError: MutableLiveData<String>? = null
    val successData: MutableLiveData<LiveDataResult>
        get() {
            if (resultOnSuccess == null) {
                resultOnSuccess = MutableLiveData()
            }
            return resultOnSuccess!!
        }

    /**
     * params is passed on as the sequence argument of UpdateDataModel.updateData.
     */
    fun fetchData(values: HashMap<String, String>, appSession: AppSession, utilities: Utilities, case: String, dto: Any? = Any(), params: Array<String> = arrayOf("")) {
        this.appSession = appSession
        this.utilities = utilities
        apiService = ApiClient.client.create(ApiInterface::class.java)
        updateData(values, case, params)
    }

    override fun onFetchData(result: LiveDataResult) {
        Log.e(javaClass.name, "result come ")
        // postValue is safe from a background thread, and observers receive the value on the main
        // thread.
        resultOnSuccess!!.postValue(result)
    }

    private fun updateData(params: HashMap<String, String>, type: String,sequence : Array<String>) {
        var result = LiveDataResult()
        result.requestType = type
        Log.e(javaClass.name, "Case : $type")
        try {
            if (!utilities!!.isNetworkAvailable()) {
                Log.e(javaClass.name, "No network available")
                // error type: no network
                result.errorType = 3
                // Errors go through the same LiveData as successes, so observers tell them apart
                // by errorType and requestType.
                resultOnSuccess!!.postValue(result)
            } else {
                if (appSession!!.urls == null) {
                    Log.e(javaClass.name, "base url missing")
                    // This starts fetching the base URLs, but the current request is still
                    // reported as failed with errorType 5.
                    BaseUrlTask(appSession!!, false).getData()
                    // error type: base url missing
                    result.errorType = 5
                    resultOnSuccess!!.postValue(result)
                } else {
                    val model = UpdateDataModel()
                    // this is passed as the OnDataListener, so results come back through
                    // onFetchData.
                    model.updateData(params, type, apiService!!, this,sequence)
                }
            }
        } catch (e: Exception) {
            // Any exception, including a null resultOnSuccess, is only printed and nothing is
            // posted.
            e.printStackTrace()
        }

    }
}
