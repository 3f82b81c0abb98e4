/*
 * Adds one glass of water to the session user's record for today's date. incrementWaterCount looks
 * up today's row on an io thread and hands it to addGlass, which either inserts a first row
 * holding one glass or writes the stored count plus one. Values reaching the main thread are
 * ignored, and errors are only printed.
 */
package com.normetix.Reminder

import android.content.Context
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBUserWater
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

object PreferenceUtilities {
    @Synchronized
    fun incrementWaterCount(context: Context) {
        // Today's row, or a new one (id 0) when the user has none yet.
        Observable.create<DBUserWater> { subscriber ->
            val session = AppSession.getInstance(context)
            // If there is no session user or no database, the thrown exception goes to onError and
            // is only printed.
            val today: DBUserWater? = BaseDB.getInstance(context)!!.userWaterDAO().getWaterByDate(Utilities.getDateByFormat(), session.user!!.id.toString())
            subscriber.onNext(today ?: DBUserWater())
        }.subscribeOn(Schedulers.io()).subscribeBy(onError = { it.printStackTrace() }, onNext = { addGlass(context, it) })
    }

    private fun addGlass(context: Context, waterDTO: DBUserWater) {
        val session = AppSession.getInstance(context)
        // An id of 0 marks the blank DBUserWater emitted when no row exists for today.
        if (waterDTO.id == 0L) {
            val userWaterDTO = DBUserWater()
            userWaterDTO.totalGlass = 1
            userWaterDTO.userId = session.user!!.id.toString()
            userWaterDTO.date = Utilities.getDateByFormat()
            userWaterDTO.time = Utilities.getTimeByFormat()
            Observable.create<Long> { subscriber ->
                val database = BaseDB.getInstance(context)
                // The value returned by addFirstGlass is emitted but not used.
                val lastID = database!!.userWaterDAO().addFirstGlass(userWaterDTO)
                subscriber.onNext(lastID)
            }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                    onError = {
                        it.printStackTrace()

                    },
                    onNext = {
                    }
            )
        } else {

            Observable.create<Int> { subscriber ->
                val database = BaseDB.getInstance(context)
                // The new count comes from the row read earlier, so a stored totalGlass of 3 is
                // written back as 4 for that row id.
                val id = database!!.userWaterDAO().updateWaterByDate(waterDTO.totalGlass + 1, waterDTO.id)
                subscriber.onNext(id)
            }?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
                    onError = {
                        it.printStackTrace()

                    },
                    onNext = {
                    }
            )

        }

    }


}
