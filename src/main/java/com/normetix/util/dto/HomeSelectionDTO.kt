package com.normetix.util.dto

/**
 * The Home screen's selection as kept in AppSession: date is the selected day, "yyyy-MM-dd".
 */
class HomeSelectionDTO {
    var date: String? = null
}
