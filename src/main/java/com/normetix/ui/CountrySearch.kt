/*
 * Shows a full-size, bottom-anchored dialog with a country list that narrows as the user types
 * into a search field. The constructor builds the window, wires the close button, and adds a text
 * watcher that passes each edited query to the adapter's filter. The filter searches the full list
 * in its background step, then swaps the adapter's displayed list when it publishes. Tapping a row
 * hides the keyboard, dismisses the dialog and reports that country to onCompleteListener if one
 * is set. The close button hides the keyboard and dismisses without reporting.
 */
package com.normetix.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.normetix.R
import com.normetix.dto.CountryDTO
import com.normetix.util.BaseInterface

class CountrySearch(context: Context, list: MutableList<CountryDTO>) : Dialog(context, R.style.MaterialDialog), View.OnClickListener {

    var mgr: InputMethodManager? = null
    private var adapter: CountrySearchAdapter? = null
    var onCompleteListener: OnCompleteListener? = null

    init {
        // Any exception during setup is only printed, so the dialog can still appear with later
        // steps skipped, including a null adapter or mgr.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.country_search)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(false)
            setCancelable(true)
            window!!.setGravity(Gravity.BOTTOM)
            window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // Kept for onClick and the row click listener, which both hide the keyboard through it
            // with a non-null assertion.
            mgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            findViewById<View>(R.id.tvButton).setOnClickListener(this)

            val rvList = findViewById<RecyclerView>(R.id.rvList)
            rvList.layoutManager = LinearLayoutManager(context)

            adapter = CountrySearchAdapter(context, list)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter

            findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Runs after every edit. Filter does the search on a worker thread and
                    // delivers results on the main thread, so a fast burst of keystrokes ends with
                    // the last query's results.
                    adapter!!.getFilter().filter(s.toString())
                }
            })

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvButton -> {
                mgr!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch)!!.windowToken, 0)
                dismiss()
            }
        }
    }

    inner class CountrySearchAdapter(private val context: Context, var list: MutableList<CountryDTO>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), BaseInterface, Filterable {
        internal var myFilter: MyFilter = MyFilter()

        /**
         * Holds the list as first passed, while list is later replaced by filtered results, so
         * every search runs against all countries. The cast requires an ArrayList at runtime, or
         * construction throws.
         */
        private val originalList: MutableList<CountryDTO> = list as ArrayList<CountryDTO>

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.country_search_list_item, viewGroup, false)
            return CustomViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            try {
                val holder = viewHolder as CustomViewHolder
                // The listener reads list[position] when tapped, using the position captured at
                // bind time.
                holder.itemView.setOnClickListener {
                    mgr!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.etSearch)!!.windowToken, 0)
                    dismiss()
                    if (onCompleteListener != null)
                        onCompleteListener!!.onComplete(list[position])
                }
                val countryDTO = list[position]
                // For example, phoneCode "+91", name "India" and shortCode "IN" are shown as "+91
                // India (IN)".
                holder.tvName.text = "${countryDTO.phoneCode} ${countryDTO.name} (${countryDTO.shortCode})"
                holder.ivFlag.setImageResource(countryDTO.flag)

            } catch (ex: Exception) {
                ex.printStackTrace()
            } catch (err: Error) {
                err.printStackTrace()
            }

        }

        override fun getFilter(): Filter {
            return myFilter
        }

        inner class MyFilter : Filter() {

            // Keeps countries whose name or phone code contains the query, ignoring case
            override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
                // Both the query and the fields are lowercased, so matching ignores case. An empty
                // query matches every country, restoring the full list.
                val query = constraint.toString().toLowerCase()
                val filterResults = Filter.FilterResults()
                val count = originalList.size

                // Capacity is sized to the full list, the most that can match.
                val nlist : MutableList<CountryDTO> = ArrayList(count)

                var i = 0
                while (i < count) {
                    if (originalList[i].name.toLowerCase().contains(query)
                            || originalList[i].phoneCode.toLowerCase().contains(query)) {
                        nlist.add(originalList[i])
                    }
                    i++
                }
                filterResults.values = nlist
                filterResults.count = nlist.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                // Replaces the displayed list, not originalList, and redraws every row because no
                // finer change notice is sent.
                list = results.values as ArrayList<CountryDTO>
                notifyDataSetChanged()
            }
        }

        /**
         * Counts the currently filtered list, not the full one.
         */
        override fun getItemCount(): Int {
            return list.size
        }

        private inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var ivFlag: ImageView = view.findViewById(R.id.ivFlag)
            internal var tvName: TextView = view.findViewById(R.id.tvName)
        }

    }

    /**
     * Receives the country tapped in the list. It is not called when the close button dismisses
     * the dialog.
     */
    interface OnCompleteListener {
        fun onComplete(countryDTO: CountryDTO)
    }

}
