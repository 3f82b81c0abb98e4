/*
 * Names the bundled food database file and the helper's schema version.
 */
@file:JvmName("DataBaseHelperKt")

package com.normetix.DB

const val dbName= "food.db"
const val dbVersionNumber = 5
