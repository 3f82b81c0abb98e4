/*
 * Lists phone number entries as editable RecyclerView rows, with one UserDetailDTO per row. A row
 * whose isVerified is set is locked and shows only the cancel action. An unverified row can be
 * edited and shows only the done action. Both taps reach EnterUserDetailAdapterInterface with the
 * row's position, and done first stores the entered number in the DTO. addItem and removeItem
 * change the shared list, which is cast from the caller's argument rather than copied.
 */
package com.normetix.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.roundview.RoundEditText
import com.normetix.util.AppSession
import com.normetix.util.dto.UserDetailDTO

class EnterUserDetailsAdapter(
    activity: Activity,
    list: List<Any>?,
    enterUserDetailAdapterInterface: EnterUserDetailAdapterInterface
) :
    RecyclerView.Adapter<EnterUserDetailsAdapter.MyViewHolder>() {
    var list: ArrayList<Any> = ArrayList()
        private set
    private var activity: Activity
    private var appSession: AppSession
    private var enterUserDetailAdapterInterface: EnterUserDetailAdapterInterface? = null

    init {
        appSession = AppSession.getInstance(activity)
        this.activity = activity
        // A null argument or a list that is not an ArrayList makes this cast throw.
        this.list = list as ArrayList<Any>
        this.enterUserDetailAdapterInterface = enterUserDetailAdapterInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_enter_user_detail, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = list[position] as UserDetailDTO
        if (model.isVerified) {
            holder.ivCancel.visibility = View.VISIBLE
            holder.ivDone.visibility = View.GONE
            holder.etUserDetail.isEnabled = false
        } else {
            holder.ivCancel.visibility = View.GONE
            holder.ivDone.visibility = View.VISIBLE
            holder.etUserDetail.isEnabled = true
        }

        // The text is set on every bind so that a recycled row does not keep another row's number.
        if (model.phoneNumber == null) {
            holder.etUserDetail.setText("")
        } else {
            holder.etUserDetail.setText(model.phoneNumber)
        }

        // Listeners are replaced on each bind and read the row's current position when tapped.
        holder.ivDone.setOnClickListener(View.OnClickListener {
            val currentPosition = holder.adapterPosition
            if (enterUserDetailAdapterInterface != null) {
                // Only trimmed text of exactly 10 characters passes, so " 0123456789 " is accepted
                // and "12345" shows the toast. The length-greater-than-zero test is already
                // implied by the length check.
                if (holder.etUserDetail.text!!.trim().length > 0 && holder.etUserDetail.text!!.trim().length == 10) {
                    model.phoneNumber = holder.etUserDetail.text!!.trim().toString()
                    model.countryCode = "91"
                    model.isVerified = false
                    // The DTO is updated before the refresh so the rebound row shows the stored
                    // number. The callback runs last, after the list is already updated.
                    notifyDataSetChanged()
                    enterUserDetailAdapterInterface!!.onDone(currentPosition)
                } else {
                    Toast.makeText(activity, "Please enter valid mobile number", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        holder.ivCancel.setOnClickListener(View.OnClickListener {

            val currentPosition = holder.adapterPosition
            // NO_POSITION means the holder no longer maps to an item, for example while its row is
            // being removed.
            if (enterUserDetailAdapterInterface != null && currentPosition != RecyclerView.NO_POSITION) {
                enterUserDetailAdapterInterface!!.onCancel(currentPosition)
            }
        })
    }


    override fun getItemCount(): Int {
        return list.size
    }


    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val etUserDetail: RoundEditText = view.findViewById<RoundEditText>(R.id.etUserDetail)
        val ivDone: TextView = view.findViewById<TextView>(R.id.ivDone)
        val ivCancel: TextView = view.findViewById<TextView>(R.id.ivCancel)
    }

    fun addItem(userDetailDTO: UserDetailDTO) {
        list.add(userDetailDTO)
        notifyDataSetChanged()
    }

    interface EnterUserDetailAdapterInterface {
        fun onDone(position: Int)
        fun onCancel(position: Int)
    }

    fun removeItem(position: Int) {
        list?.removeAt(position)
        // Only the removed row is announced. Later rows move up one index, and their listeners
        // pick up the new index through adapterPosition.
        notifyItemRemoved(position)
    }

}
