/*
 * Shows question-and-answer rows in a RecyclerView. Each row's answer is shown or hidden by an
 * isView flag stored on its FaqDatum item. onBindViewHolder reads that flag to set the answer's
 * visibility and the chevron icon, and a tap on the question flips the flag and rebinds every row.
 * The adapter works on the same list object the caller passed in, so removeItem changes the
 * caller's list too.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.dto.FaqDatum

class FaqAdapter(
    private var activity: Activity,
    list: List<Any>
) :
    RecyclerView.Adapter<FaqAdapter.MyViewHolder>() {
    var list = arrayListOf<Any>()
        private set
    private val originalList = list


    init {
        // The cast needs the passed list to be an ArrayList, otherwise construction throws
        // ClassCastException.
        this.list = list as ArrayList<Any>
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvQuestion: TextView = view.findViewById(R.id.tvQuestion)
        var tvAns: TextView = view.findViewById(R.id.tvAns)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val dto = list[position] as FaqDatum
            holder.tvQuestion.text = dto.question

            holder.tvAns.text = dto.answer

            if (dto.isView)
            {
                holder.tvAns.visibility = View.VISIBLE
                holder.tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_chevron_down,0)
            }
            else
            {
                holder.tvAns.visibility = View.GONE
                holder.tvQuestion.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_chevron_right,0)
            }
            // Tapping the question expands or collapses its answer
            holder.tvQuestion.setOnClickListener {
                dto.isView=!dto.isView
                // Rebinding all rows is what redraws the answer visibility and chevron from the
                // flipped isView; without it the tapped row would keep its old look.
                notifyDataSetChanged()

            }


        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    override fun getItemCount(): Int {
        return list.size
    }


    fun removeItem(position: Int) {
        // position must be within 0 until list.size, or removeAt throws IndexOutOfBoundsException;
        // notifyItemRemoved then animates only that row out.
        list.removeAt(position)
        notifyItemRemoved(position)
    }

}
