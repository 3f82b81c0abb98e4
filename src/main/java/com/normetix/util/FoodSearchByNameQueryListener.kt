/*
 * Two callbacks for a food search; postExecute receives a nullable DBFood list.
 */
package com.normetix.util

import com.normetix.DB.Entity.DBFood

interface FoodSearchByNameQueryListener {
    fun preExecute()
    fun postExecute(result: List<DBFood>?)
}
