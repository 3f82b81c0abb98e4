/*
 * Plain mutable country record with no Gson annotations; flag holds an Int that defaults to zero.
 */
package com.normetix.dto

class CountryDTO {
    var name: String = ""
    var flag: Int = 0
    var shortCode: String = ""
    var phoneCode: String = ""
}
