/*
 * Lists recently added foods by name, with text filtering and removal. The init block uses the
 * caller's list both as the displayed list and as originalList, which the filter searches.
 * publishResults then replaces the displayed list with the filter's result, while originalList
 * keeps the first list. A row tap forwards its bound position to the registered callback.
 * openPopupMenu builds an options menu whose edit item is shown only when a local database lookup
 * for the food's fId returns rows.
 */
package com.normetix.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.R
import com.normetix.dto.RecentAddedFoodDto
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.MealsDTO

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class RecentMealsAdapter(activity: Activity, list: List<RecentAddedFoodDto.RecentFoodDto>, private val type: String) : RecyclerView.Adapter<RecentMealsAdapter.MyViewHolder>() {

    var list: ArrayList<RecentAddedFoodDto.RecentFoodDto>
        private set
    private var onClickCallback: OnClickListenerApp.OnClickCallbackChild? = null
    private val appSession: AppSession = AppSession.getInstance(activity)
    private val myFilter: MyFilter
    private var activity: Activity? = null
    private val originalList: List<RecentAddedFoodDto.RecentFoodDto>
    private var baseDB: BaseDB? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_recent_meals, parent, false
        )
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val dto = list[position]

            // The position captured at bind time goes first and 0 second.
            holder.itemView.setOnClickListener { v -> OnClickListenerApp(position, 0, onClickCallback).onClick(v) }

            holder.tvFoodName.text = dto.name
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openPopupMenu(view: View, dto: MealsDTO, type: String = "", position: Int) {
        // Relies on activity, which init always sets.
        val menu = PopupMenu(activity!!, view)
        menu.inflate(R.menu.workout_option_menu)
        val editMenuItem = menu.menu.findItem(R.id.navigation_edit)
        // The lookup runs on an io thread, so the menu is shown before the edit item's visibility
        // is decided.
        checkFoodDetail(dto.fId,editMenuItem)
        Log.e("Menuitem","Here 123")
        // Each menu click passes the row position and the menu item's id to the callback, and the
        // listener returns false.
        menu.setOnMenuItemClickListener { item ->
            OnClickListenerApp(position, item.itemId, onClickCallback).onClick(item.actionView)
            false
        }
        menu.show()
    }

    // Shows the edit item only if the food is stored in the local database.
    private fun checkFoodDetail(foodId: String, editMenuItem: MenuItem?){
        try {
            Observable.create<List<DBFood>> { emitter ->
                if (baseDB == null) baseDB =
                    BaseDB.getInstance(activity!!)
                // Emits a single list and does not complete; an empty list hides the edit item.
                emitter.onNext(baseDB!!.foodDAO().getFoodDetailById(foodId))
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {

                        Log.d(
                            javaClass.name,
                            "food deleted total : ${it.size}"
                        )
                        editMenuItem!!.isVisible = it.isNotEmpty()

                    }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        Log.i("getItemCount", "getItemCount" + list.size)
        return list.size
    }

    /**
     * Returns the one MyFilter created in init, so repeated calls share it.
     */
    val filter: Filter
        get() = myFilter

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallback = onClickCallback
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        var tvFoodName: TextView = itemView.findViewById(R.id.tvFoodName)
        var tvFoodQuantity: TextView = itemView.findViewById(R.id.tvFoodQuantity)
        var ivMenu: ImageView = itemView.findViewById(R.id.ivMenu)
    }

    private inner class MyFilter : Filter() {
        /**
         * Matching is a case-insensitive substring test: "egg" keeps "Boiled Egg". An empty
         * constraint matches every item and restores the full originalList.
         */
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            var constraint = constraint
            constraint = constraint.toString().toLowerCase()
            val results = Filter.FilterResults()
            val totalSize = originalList.size
            val filteredList = ArrayList<RecentAddedFoodDto.RecentFoodDto>(totalSize)

            for (i in 0 until totalSize) {
                val dto = originalList[i]
                // Every name must be non-null for the !! to pass.
                if (dto.name!!.toLowerCase().contains(constraint))
                    filteredList.add(dto)
            }
            // When nothing matches, values keeps the currently shown list while count stays 0, so
            // the display does not go blank.
            if (filteredList.isNotEmpty()) results.values = filteredList
            else results.values = list
            results.count = filteredList.size
            return results
        }

        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
            // After this, list is either a new ArrayList or the list that was already shown, so
            // later removeItem calls stop changing originalList once a new list has been
            // published.
            list = results.values as ArrayList<RecentAddedFoodDto.RecentFoodDto>
            notifyDataSetChanged()
        }
    }

    /**
     * Runs after the property initializers above, so appSession already exists; list, myFilter and
     * originalList get their values only here.
     */
    init {
        this.list = list as ArrayList<RecentAddedFoodDto.RecentFoodDto>
        myFilter = MyFilter()
        this.activity = activity
        // Same object as list until the first filter result is published.
        originalList = list
        baseDB = BaseDB.getInstance(activity)
    }
}
