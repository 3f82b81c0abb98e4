/*
 * Generic option row with id, title, description, value and unit, shared by the option lists in
 * UrlDTO.Result.
 */
package com.normetix.util.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UtilityDTO {
    @Expose
    @SerializedName("id")
    var id: Int = 0
    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("options_id")
    var optionsId: String = ""

    /**
     * Held as a string, not a boolean, so it has to be compared as text rather than tested
     * directly.
     */
    @Expose
    @SerializedName("is_selected")
    var isSelected: String = ""

    @Expose
    @SerializedName("value")
    var value: String = ""

    @Expose
    @SerializedName("unit")
    var unit: String = ""

    /**
     * This field and the next three have no Expose or SerializedName, so Gson matches them by
     * their own names, and only when it does not require Expose.
     */
    var isChecked: Boolean = false
    var content: String = ""
    var img: String = ""
    var icon: Int = 0
}
