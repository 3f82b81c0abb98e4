/*
 * Shows workout log entries, each expected to be a DBUserWorkout, in rows inflated from
 * item_workout_log. onBindViewHolder picks one of three layouts from the entry's type. The row's
 * menu icon opens a popup, and the chosen item id is passed, with the row's current adapter
 * position, to the callback set through setOnClickCallback. The caller then removes the row with
 * removeItem. The adapter and the caller share one list instance, so every change shows up on both
 * sides.
 */
package com.normetix.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.normetix.DB.Entity.DBUserWorkout
import com.normetix.R
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp

class WorkoutLogAdapter(
    private val activity: Activity,
    list: List<Any>,
    private val type: String = ""
) : RecyclerView.Adapter<WorkoutLogAdapter.MyViewHolder>() {

    val list: ArrayList<Any>
    private var onClickCallback: OnClickListenerApp.OnClickCallbackChild? = null
    private var appSession: AppSession? = null

    init {
        appSession = AppSession.getInstance(this.activity)
        // The cast keeps the caller's instance instead of copying it, so the list passed in must
        // be an ArrayList at runtime, and removeItem also shrinks the caller's list.
        this.list = list as ArrayList<Any>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutLogAdapter.MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_workout_log, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WorkoutLogAdapter.MyViewHolder, position: Int) {
        try {
            // Any exception in this block, including an entry that is not a DBUserWorkout, is only
            // printed, and the row keeps whatever its views last held.
            val dto = list[position] as DBUserWorkout
            holder.tvActivity.text = dto.name
            // An empty type marks a manually logged activity: with timeInMin 30, name "Running"
            // and calories 12.5, the row reads "30 Min doing Running" and "12.50 cal".
            if (dto.type.isEmpty()) {
                holder.ivMenu.visibility = View.VISIBLE
                holder.tvContent.visibility = View.VISIBLE
                holder.tvContent.text = "${dto.timeInMin} Min doing ${dto.name}"
                holder.tvCalorie.text = String.format("%.2f", dto.calories) + " cal"
                // adapterPosition is read when the icon is tapped, not at bind time, so the
                // position still matches the row after earlier rows were removed.
                holder.ivMenu.setOnClickListener { view ->
                    openPopupMenu(view, dto, false, holder.adapterPosition)
                }
            } else if (dto.type.isNotEmpty() && dto.type.equals("workout_video")) {
                holder.ivMenu.visibility = View.VISIBLE
                // Video workouts get no content line, and their menu opens without the edit entry.
                holder.tvContent.visibility = View.GONE
                holder.tvContent.text = ""
                holder.tvCalorie.text = String.format("%.2f", dto.calories) + " cal"
                holder.ivMenu.setOnClickListener { view ->
                    openPopupMenu(view, dto, true, holder.adapterPosition)
                }
            } else {
                holder.ivMenu.visibility = View.INVISIBLE
                holder.tvContent.visibility = View.VISIBLE
                // Any other non-empty type is treated as a step entry, where timeInMin holds the
                // step count.
                holder.tvContent.text = "${dto.timeInMin} Steps"
                holder.tvCalorie.text = String.format("%.2f", dto.calories) + " cal"
                // The empty listener replaces one left on a recycled holder by an earlier bind, so
                // this row's icon cannot open a menu for a different entry.
                holder.ivMenu.setOnClickListener {
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnClickCallback(onClickCallback: OnClickListenerApp.OnClickCallbackChild) {
        this.onClickCallback = onClickCallback
    }

    fun removeItem(position: Int) {
        // Only the local list changes, and notifyItemRemoved animates the single row out without
        // rebinding the others.
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    @SuppressLint("RestrictedApi")
    private fun openPopupMenu(view: View, daoUserWorkout: DBUserWorkout, isOnlyOneMenu: Boolean = false, position: Int) {
        val popupMenu = PopupMenu(activity, view)
        popupMenu.inflate(R.menu.workout_option_menu)
        // The one-item menu is the same inflated menu with its edit item hidden.
        if (isOnlyOneMenu) {
            val editMenuItem = popupMenu.menu.findItem(R.id.navigation_edit)
            editMenuItem.isVisible = false
        }
        // Every selection is forwarded to the callback with the row position and the item id, and
        // the listener then returns false.
        popupMenu.setOnMenuItemClickListener { item ->
            OnClickListenerApp(position, item.itemId, this@WorkoutLogAdapter.onClickCallback)
                .onClick(item.actionView)
            when (item.itemId) {
                else -> false
            }
        }
        popupMenu.show()
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvActivity: TextView
        var tvContent: TextView
        var tvCalorie: TextView
        var ivMenu: ImageView

        init {
            tvActivity = view.findViewById(R.id.tvActivity)
            tvContent = view.findViewById(R.id.tvContent)
            tvCalorie = view.findViewById(R.id.tvCalorie)
            ivMenu = view.findViewById(R.id.ivMenu)
        }
    }
}
