/*
 * Contract a view implements to run requests through GetDataViewModel: a map of request values,
 * hooks before and after each request, and progress, message and error display.
 */
package com.normetix.Data.GetData

import com.normetix.R

interface GetDataView {
    val getDataViewModel: GetDataViewModel?
    val values: HashMap<String, String>
    fun initGetData()
    fun getData(vararg data: String = arrayOf(""))
    fun checkPreGetData(requestType: String = "")
    fun onPosGetData(requestType: String = "")
    fun showProgress()
    fun showMessage(title: String = "", message: String = "", image: Int = R.mipmap.ic_launcher)
    fun showError(title: String = "", message: String = "", image: Int = R.mipmap.ic_launcher, action: String = "Try Again")
}
