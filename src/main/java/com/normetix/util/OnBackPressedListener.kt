/*
 * Single-method interface; implementers define onBackPressed, with no arguments or result.
 */
package com.normetix.util

interface OnBackPressedListener {
    fun onBackPressed()
}
