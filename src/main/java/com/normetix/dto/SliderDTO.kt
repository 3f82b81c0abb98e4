package com.normetix.dto

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One slide of the videos slider ("slider" in the category and slider answers). A slide opens a
 * video (view_type "video") or a subcategory (view_type "subcategory"). Serializable, since a
 * slide travels in a Bundle.
 */
class SliderDTO : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("image")
    @Expose
    var image: String = ""

    @SerializedName("view_type")
    @Expose
    var view_type: String = ""

    @SerializedName("subcategory_id")
    @Expose
    var subcategory_id: String = ""

    @SerializedName("video")
    @Expose
    var video: VideoCategoryDTO.Video? = null
}
