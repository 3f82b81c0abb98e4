/*
 * Contract for a screen that supplies request values through upValues and handles before and after
 * an update.
 */
package com.normetix.Data.UpdateData

import java.util.HashMap

interface UpdateDataView {
    var updateDataViewModel: UpdateDataViewModel?

    val upValues: HashMap<String, String>
    fun checkPreUpdateData(requestType: String = "")
    fun initUpdateData()
    fun onPostUpdateData(requestType: String = "")
}
