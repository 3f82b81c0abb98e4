/*
 * Lists WorkoutDTO names with a trailing plus, forwards row clicks to a callback, and filters by
 * name through the filter property. originalList keeps the list given at construction. Filtering
 * always searches it and replaces list with a new ArrayList of matches, so a narrowed search can
 * be widened again. The Filter matches on a worker thread and publishes on the main thread.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.dto.WorkoutDTO

import java.util.Locale

class WorkoutAdapter(private val activity: Activity, list: List<Any>) :
    RecyclerView.Adapter<WorkoutAdapter.MyViewHolder>() {
    /**
     * Same object as the constructor's list and never reassigned, so it is the full set that each
     * query searches.
     */
    private val originalList: List<Any>
    private val myFilter: MyFilter
    var list: ArrayList<Any>
        private set
    private val appSession: AppSession
    private var onClickCallback: OnClickListenerApp.OnClickCallback? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_single_value, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val workoutDTO = list[position] as WorkoutDTO
            holder.tvText.text = workoutDTO.name + " +"
            holder.itemView.setOnClickListener {
                // Position is read when clicked, so rows shifted by removals report their current
                // index.
                OnClickListenerApp(
                    holder.adapterPosition,
                    onClickCallback
                ).onClick(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallback) {
        this.onClickCallback = onClickCallback
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvText = view.findViewById<TextView>(R.id.tvText)
    }

    fun removeItem(position: Int) {
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Callers use filter.filter(text), which runs performFiltering off the main thread and then
     * publishResults on it.
     */
    val filter: Filter
        get() = myFilter

    private inner class MyFilter : Filter() {
        protected override fun performFiltering(charSequence: CharSequence): FilterResults {
            // Case-insensitive substring match in the default locale. An empty query matches every
            // name and restores the full list, and "pu" matches "Push Ups".
            val query = charSequence.toString().lowercase(Locale.getDefault())
            val filterResults = FilterResults()
            val filteredList: MutableList<Any?> = ArrayList<Any?>()
            for (i in 0 until originalList.size) {
                // Every original item must be a WorkoutDTO, or this cast throws on the filter
                // thread.
                val utilExcerciseDTO = originalList[i] as WorkoutDTO
                if (utilExcerciseDTO.name.lowercase(Locale.getDefault())
                        .contains(query)
                ) {
                    filteredList.add(utilExcerciseDTO)
                }
            }
            filterResults.values = filteredList
            filterResults.count = filteredList.size
            return filterResults
        }

        protected override fun publishResults(
            charSequence: CharSequence,
            filterResults: FilterResults
        ) {
            // The cast holds because performFiltering always stores an ArrayList;
            // notifyDataSetChanged rebinds all rows since any set of items may have changed.
            list = filterResults.values as ArrayList<Any>
            notifyDataSetChanged()
        }
    }

    init {

        // Requires an ArrayList; the same instance also becomes originalList below.
        this.list = list as ArrayList<Any>
        appSession = AppSession.getInstance(activity)
        originalList = list
        myFilter = MyFilter()
    }
}
