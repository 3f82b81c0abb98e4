/*
 * Fetches the shared BaseDB at construction and keeps it privately.
 */
package com.normetix.DB

import android.content.Context

class DatabaseViewModel(context: Context) {
    private var baseDB = BaseDB.getInstance(context)
}
