/*
 * Displays meal rows in a RecyclerView in one of three modes chosen by the constructor's type
 * string: "suggestion", "logs" or "add". Binding fills the row views from a MealsDTO and wires
 * row, menu and checkbox clicks, passing the holder's current position to OnClickListenerApp.
 * Opening a row's menu starts a background lookup in BaseDB that shows or hides the edit entry. A
 * name filter searches the constructor's list and then replaces list, which getItemCount, binding
 * and removeItem all read.
 */
package com.normetix.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.normetix.R
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.MealsDTO

import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MealsAdapter(private var activity: Activity, list: List<Any>, private val type: String)
    : RecyclerView.Adapter<MealsAdapter.MyViewHolder>() {
    private var onClickCallback: OnClickListenerApp.OnClickCallbackChild? = null
    private val appSession: AppSession = AppSession.getInstance(activity)
    /**
     * The cast throws unless the caller passes an ArrayList. Until the filter publishes, this is
     * the same object as originalList, so changes to one show in the other.
     */
    var list: ArrayList<MealsDTO> = list as ArrayList<MealsDTO>
        private set
    private val myFilter: MyFilter = MyFilter()
    /**
     * The filter always searches this list, so a new query is matched against the starting rows
     * rather than against the previous filter result.
     */
    private val originalList: List<Any> = list
    private var baseDB: BaseDB? = null

    init {
        baseDB = BaseDB.getInstance(activity)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_meals, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Any exception thrown while binding, such as a position past the end of list, is printed
        // and the row is left partly filled.
        try {
            val dto = list[position]
            holder.ivMenu.setOnClickListener {
                // The position is read when the click happens, not at bind time, so it follows
                // removals that happen after the row was bound.
                openPopupMenu(it, dto, position = holder.adapterPosition)
            }
            holder.itemView.setOnClickListener {
                // The id 0 marks a row click; menu clicks pass the selected menu item's id
                // instead.
                OnClickListenerApp(holder.adapterPosition, 0, onClickCallback).onClick(it)
            }
            // type is fixed per adapter, so every recycled holder goes through the same branch.
            // Apart from the add image, the visibilities set here are never reset to another state.
            when (type) {
                "suggestion" -> {
                    Log.i("onClickCallback", "onClickCallback suggestion Called")
                    holder.cbCheck.visibility = View.GONE
                    Picasso.get().load(dto.image).placeholder(R.drawable.food)
                        .error(R.drawable.food).resize(
                            activity.resources.getDimensionPixelSize(R.dimen.dp60), activity.resources.getDimensionPixelSize(
                                R.dimen.dp60)
                        ).into(holder.ivImage)
                    // Only the first unit is shown. For example, a first unit with 52 calories
                    // displays as "52.0 cal".
                    if (dto.units.isNotEmpty() && dto.units.size > 0) {
                        val calories = dto.units[0].calories.toDouble()
                        holder.tvFoodCalorie.text = "$calories cal"
                    } else {
                        holder.tvFoodCalorie.text = ""
                    }
                    holder.tvFoodQuantity.text =
                        if (dto.units.size > 0) " ${dto.units[0].unit}" else ""
                }
                "logs" -> {
                    holder.ivImage.visibility = View.GONE
                    holder.cbCheck.visibility = View.GONE
                    holder.ivMenu.visibility = View.VISIBLE
                    // Two decimals, formatted with the default locale, so a calorie value of 52.3
                    // shows as "52.30".
                    val calories = String.format("%.2f", dto.calorie)

                    holder.tvFoodCalorie.text = "$calories cal"
                    holder.tvFoodQuantity.text = "${dto.quantity} ${dto.unit}"
                }
                "add" -> {
                    if (dto.units.isNotEmpty() && dto.units.size > 0) {
                        val calories = dto.units[0].calories.toDouble()
                        // Comparing the text form means the zero-calorie branch runs only when the
                        // value prints as "0.0". That branch is the only one that makes the image
                        // visible.
                        if (calories.toString() == "0.0") {
                            Log.i("onClickCallback", "onClickCallback Log Called is Empty>> $calories ")
                            holder.ivImage.visibility = View.VISIBLE
                            holder.tvFoodCalorie.text = "0.0 cal"
                            holder.tvFoodQuantity.text =
                                if (dto.units.size > 0) "100 ${dto.units[0].unit}" else ""
                            holder.cbCheck.isChecked = dto.isChecked
                            // The checkbox state is written back to the DTO so a recycled holder
                            // gets the right state from isChecked on its next bind;
                            // notifyDataSetChanged then rebinds every row.
                            holder.cbCheck.setOnClickListener {
                                dto.isChecked = holder.cbCheck.isChecked
                                notifyDataSetChanged()
                            }
                        } else {
                            Log.i("onClickCallback", "onClickCallback Log Called has data>> $calories")
                            holder.ivImage.visibility = View.GONE
                            if (dto.units.isNotEmpty() && dto.units.size > 0) {
                                val calories = dto.units[0].calories.toDouble()
                                holder.tvFoodCalorie.text = "$calories cal"
                            }
                            holder.tvFoodQuantity.text =
                                if (dto.units.size > 0) "100 ${dto.units[0].unit}" else ""
                            holder.cbCheck.isChecked = dto.isChecked
                            holder.cbCheck.setOnClickListener {
                                dto.isChecked = holder.cbCheck.isChecked
                                notifyDataSetChanged()
                            }
                        }
                    } else {
                        // The checkbox is not rebound here, so a recycled holder keeps the checked
                        // state and listener from its earlier row.
                        holder.tvFoodCalorie.text = ""
                        holder.tvFoodQuantity.text = ""
                    }
                }
            }
            holder.tvFoodName.text = dto.name
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openPopupMenu(view: View, dto: MealsDTO, type: String = "", position: Int) {

        val popup = PopupMenu(activity, view)
        popup.inflate(R.menu.workout_option_menu)

        val editMenuItem = popup.menu.findItem(R.id.navigation_edit)
        // The lookup finishes asynchronously, so until its result arrives the edit entry appears
        // as the menu resource defines it, even while the popup is showing.
        checkFoodDetail(dto.fId, editMenuItem)

        Log.e("Menuitem", "Here 123")
        // Each menu click forwards the row position and the chosen item id; returning false marks
        // the click as not handled by this listener.
        popup.setOnMenuItemClickListener { item ->
            OnClickListenerApp(position, item!!.itemId, onClickCallback).onClick(item.actionView)
            false
        }
        popup.show()
    }

    // Shows the edit entry only when the food exists in the local database
    @SuppressLint("CheckResult")
    private fun checkFoodDetail(foodId: String, editMenuItem: MenuItem?) {
        try {

            // The DAO query runs on an io thread and emits a single list without completing. The
            // menu item is changed through runOnUiThread because views must be touched on the main
            // thread.
            val observable = Observable.create<List<DBFood>> {
                if (baseDB == null)
                    baseDB = BaseDB.getInstance(activity)
                it.onNext(baseDB!!.foodDAO().getFoodDetailById(foodId))
            }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
            observable.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    Log.d(javaClass.name, "food deleted total : ${it.size}")
                    activity.runOnUiThread { editMenuItem!!.isVisible = it.isNotEmpty() }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getFilter(): Filter {
        return myFilter
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallback = onClickCallback
    }

    /**
     * Before any filter has published, this also removes the item from originalList, so it will
     * not return in later filter results.
     */
    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivImage: ImageView = view.findViewById(R.id.ivImage)
        var tvFoodName: TextView = view.findViewById(R.id.tvFoodName)
        var tvFoodQuantity: TextView = view.findViewById(R.id.tvFoodQuantity)
        var tvFoodCalorie: TextView = view.findViewById(R.id.tvFoodCalorie)
        var cbCheck: CheckBox = view.findViewById(R.id.cbCheck)
        var ivMenu: ImageView = view.findViewById(R.id.ivMenu)
    }

    // Matches meal names against the query; keeps the current list when nothing matches
    private inner class MyFilter : Filter() {
        /**
         * Matching is a case-insensitive substring test, so "App" matches "Pineapple" and an empty
         * query keeps every row.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString()
            val filterQuery = query.toLowerCase()
            val results = FilterResults()
            // Each element is cast to MealsDTO, so any other element type makes filtering throw.
            val count = originalList.size
            val filteredList: ArrayList<Any> = ArrayList(count)
            for (i in 0 until count) {
                val meal = originalList[i] as MealsDTO
                val mealName = meal.name.toLowerCase()
                if (mealName.contains(filterQuery)) {
                    filteredList.add(meal)
                }
            }
            // When nothing matches, values falls back to the current list, so the rows on screen
            // stay unchanged.
            if (filteredList.isNotEmpty())
                results.values = filteredList
            else
                results.values = list
            // The count is the number of matches, so it is 0 in the fallback case even though
            // values still holds rows.
            results.count = filteredList.size

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // From here on, list, getItemCount and removeItem act on the filtered list rather
            // than the one passed to the constructor.
            list = results.values as ArrayList<MealsDTO>
            // Every row is rebound because the whole list object was replaced.
            notifyDataSetChanged()
        }
    }
}
