/*
 * Lets the user edit diet preference, allergies and preferred cuisines, starting from the choices
 * saved on the session user, and submits them to "preference/update" through UpdateDataViewModel.
 * onCreate gets the view model and registers the result observer. onViewCreated fills the spinner
 * and both grids. Tapping Done reads the current selections into upValues, shows a progress dialog
 * and starts the request. When the result arrives, the observer either copies the selections back
 * onto the session user and navigates back, or shows an error dialog; in both cases it then
 * dismisses the progress dialog.
 */
package com.normetix.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.normetix.BaseFragment
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.DietPreferenceAdapter
import com.normetix.adapter.FoodPreferencesAdapter
import com.normetix.util.AppSession
import com.normetix.util.OnClickListenerApp
import com.normetix.util.Utilities
import com.normetix.util.dto.UtilityDTO

class FoodPreferences : BaseFragment(),View.OnClickListener,UpdateDataView {

    private var dietAdapter: DietPreferenceAdapter? = null
    private var allergiesAdapter:FoodPreferencesAdapter? = null
    private var cuisineAdapter:FoodPreferencesAdapter? = null
    private var dialogProgress: DialogProgress? = null
    private var diet = ""

    override var updateDataViewModel: UpdateDataViewModel? = null

    /**
     * Request parameters for the update call, cleared and rebuilt on each Done tap; it is exposed
     * as an UpdateDataView property.
     */
    override val upValues: HashMap<String, String> = HashMap()
    /**
     * Copy of the session's diet options and the spinner's data source; the listener sets its
     * isSelected flag to "1" on exactly one entry.
     */
    private var dietList = ArrayList<UtilityDTO>()
    private var allergiesList = ArrayList<UtilityDTO>()
    private var cuisinesList = ArrayList<UtilityDTO>()
    /**
     * Ids of the cuisines the user has already saved, handed to the cuisine adapter together with
     * the full option list.
     */
    private var selectedCuisine = ArrayList<Int>()
    private var selectedAllergies = ArrayList<Int>()

    private val splitter = "*#"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // The view model must exist before initUpdateData runs, because the observer registration
        // dereferences it with !!.
        updateDataViewModel = ViewModelProviders.of(this).get((UpdateDataViewModel::class.java))
        initUpdateData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.food_preferences, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // appSession and utilities are assigned before initView, which dereferences appSession,
        // urls and user with !!, so any of them being null throws here.
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        initHeader()
        initView()
        bundle = arguments
    }

    private fun initHeader() {
        if (activity == null) {
            return
        }
        // Assumes the host is MainActivity; any other activity throws ClassCastException at this
        // cast.
        val activity = activity as MainActivity
        activity.setHeaderVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("Food Preferences")
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tvDone).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)

        // Throws if the session's option lists or diet preferences are null; an empty list just
        // leaves the spinner empty.
        for (dto in appSession!!.urls!!.result?.dietPreference!!){
            dietList.add(dto)
        }

        for(dto in appSession!!.user!!.foodPreferences.preferredCuisine){
            selectedCuisine.add(dto.id)
        }

        for(dto in appSession!!.user!!.foodPreferences.allergies){
            selectedAllergies.add(dto.id)
        }

        log(javaClass.name," selected allergies "+selectedAllergies)
        log(javaClass.name," selected cuisines "+selectedCuisine)

        requireView().findViewById<RecyclerView>(R.id.rvAllergies).layoutManager =
            GridLayoutManager(activity, 2)
        // The type string is the same key used in upValues and in the setAllSelectedToUserData
        // case for this list.
        allergiesAdapter = FoodPreferencesAdapter(activity!!,appSession!!.urls!!.result?.allergies!!,"allergies",selectedAllergies)
        requireView().findViewById<RecyclerView>(R.id.rvAllergies).adapter = allergiesAdapter

        requireView().findViewById<RecyclerView>(R.id.rvCuisine).layoutManager =
            GridLayoutManager(activity, 2)
        cuisineAdapter = FoodPreferencesAdapter(activity!!,appSession!!.urls!!.result?.preferredCuisine!!,"preferred_cuisine",selectedCuisine)
        requireView().findViewById<RecyclerView>(R.id.rvCuisine).adapter = cuisineAdapter


        dietAdapter = DietPreferenceAdapter(activity!!, dietList)
        requireView().findViewById<Spinner>(R.id.spDietPreference).adapter = dietAdapter

        // Only the first saved diet preference is restored; if none is saved or no id matches, the
        // spinner keeps its default position.
        if (appSession!!.user!!.foodPreferences.dietPreference.size > 0) {
            val dto =  appSession!!.user!!.foodPreferences.dietPreference.get(0)
            for (i in 0 until dietList.size) {
                if (dietList[i].id == dto.id) {
                    requireView().findViewById<Spinner>(R.id.spDietPreference).setSelection(i)
                    break
                }
            }
        }
        // The flags set here feed setAllSelectedToUserData after a successful save. For example,
        // with ids [4,7,9], choosing position 2 sets isSelected to "1" on id 9 and to "" on ids 4
        // and 7.
        requireView().findViewById<Spinner>(R.id.spDietPreference).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    for (dto in dietList) {
                        if (dto.id == dietList[position].id) {
                            dto.isSelected = "1"
                        } else {
                            dto.isSelected = ""
                        }
                        dietAdapter!!.notifyDataSetChanged()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    private val onClickCuisines = object : OnClickListenerApp.OnClickCallback {
        override fun onClicked(view: View?, position: Int) {
            try {
                val dto = cuisineAdapter!!.list[position] as UtilityDTO
                log(
                    this@FoodPreferences.javaClass.name,
                    " cuisines " + dto.title + " is checked : " + dto.isChecked
                )
                cuisinesList[position].isChecked = !dto.isChecked
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Tells the two buttons apart by comparing the clicked view with each looked-up view.
     */
    override fun onClick(v: View?) {
        if (v == requireView().findViewById<ImageView>(R.id.ivBack)) {
            activity!!.onBackPressed()
        } else if (v == requireView().findViewById<TextView>(R.id.tvDone)) {

            // Allergies and cuisines come from the isChecked flags in the adapters' lists. The
            // diet id comes from the spinner's current position, not from the isSelected flags.
            val selectedAllergies = getAllSelected(allergiesAdapter!!.list as List<UtilityDTO>)
            val selectedPreferredCuisine = getAllSelected(cuisineAdapter!!.list as List<UtilityDTO>)
            val dietId =  dietList[requireView().findViewById<Spinner>(R.id.spDietPreference).selectedItemPosition].id

            log(javaClass.name," selected Allergies "+selectedAllergies)
            log(javaClass.name," selected cuisine "+selectedPreferredCuisine)
            log(javaClass.name," selected diet preference "+dietId)

            // Clearing first makes sure no key left over from an earlier tap is sent again.
            upValues.clear()
            upValues["token"] = appSession!!.user!!.token
            upValues["preferred_cuisine"] = selectedPreferredCuisine
            upValues["allergies"] = selectedAllergies
            upValues["diet_preference"] = ""+dietId

            // Shows the progress dialog before the request starts; onPostUpdateData closes it once
            // the observer receives the result.
            checkPreUpdateData("preference/update")

            updateDataViewModel!!.fetchData(
                upValues,appSession!!, utilities!!,
                "preference/update", null, arrayOf("")
            )
        }
    }

    /**
     * Builds a bracketed, comma-separated list of the checked ids. For example, with ids 3 and 8
     * checked it builds "[3,8,]", which becomes "[3,8]". With nothing checked it returns "[]".
     */
    private fun getAllSelected(list: List<UtilityDTO>): String {
        var sb = "["
        for (dto in list){
            if (dto.isChecked){
                sb += dto.id.toString()+","
            }
        }
        sb += "]"
        // The trailing comma only appears when at least one id was added, so an empty "[]" is left
        // unchanged.
        if (sb.endsWith(",]")){
            sb = sb.replace(",]", "]")
        }
        return sb
    }

    /**
     * Replaces one of the user's preference lists with the chosen entries and assigns the user
     * back to the session. Diet preference picks entries whose isSelected is "1", while the other
     * two types pick entries whose isChecked is true. An unknown type changes nothing. Any
     * exception is printed and swallowed, so one list can be updated while the others are not.
     */
    private fun setAllSelectedToUserData(list: List<UtilityDTO>,type:String) {
        try {
            val sp = appSession
            val user = sp!!.user
            when (type) {
                "diet_preference" -> {
                    user!!.foodPreferences.dietPreference.clear()
                    for (dto in list){
                        if (dto.isSelected=="1") {
                            user.foodPreferences.dietPreference.add(dto)
                        }
                    }
                    appSession!!.user = user
                }
                "allergies" -> {
                    user!!.foodPreferences.allergies.clear()
                    for (dto in list){
                        if (dto.isChecked) {
                            log(javaClass.name,"on set allergies in if selected "+dto.title)
                            user.foodPreferences.allergies.add(dto)
                        }
                    }
                    appSession!!.user = user
                }
                "preferred_cuisine" -> {
                    user!!.foodPreferences.preferredCuisine.clear()
                    for (dto in list){
                        if (dto.isChecked) {
                            log(javaClass.name,"on set cuisines in if selected "+dto.title)
                            user.foodPreferences.preferredCuisine.add(dto)
                        }
                    }
                    appSession!!.user = user
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initUpdateData() {
        // Observed with this fragment as lifecycle owner and only after the view model is created.
        // A null result is ignored.
        updateDataViewModel!!.successData.observe(this,  Observer { result ->
                if (result != null) {
                    if (result.isSuccess) {

                        // All three lists are written back only after the server reports success,
                        // so a failed request leaves the session user as it was.
                        val dietList = dietAdapter!!.dietPreferenceList as List<UtilityDTO>
                        setAllSelectedToUserData(dietList,"diet_preference")

                        val allergiesList = allergiesAdapter!!.list as List<UtilityDTO>
                        setAllSelectedToUserData(allergiesList,"allergies")

                        val preferredCuisineList = cuisineAdapter!!.list as List<UtilityDTO>
                        setAllSelectedToUserData(preferredCuisineList,"preferred_cuisine")

                        // Navigating back runs before onPostUpdateData, which still dismisses the
                        // progress dialog afterwards.
                        activity!!.onBackPressed()
                    } else {
                        var errMessage = result.result.message
                        if (errMessage.isNullOrEmpty() || errMessage.isEmpty()) {
                            errMessage = resources.getString(R.string.network_error)
                        }
                        // errorType -1 shows the server message, or the network_error string when
                        // that message is empty. errorType 3 always shows network_error. Any other
                        // error type shows no dialog.
                        when (result.errorType) {
                            -1 -> dialogOK(
                                activity!!,
                                resources.getString(R.string.whoops),
                                errMessage
                            )
                            3 -> dialogOK(
                                activity!!, resources.getString(R.string.whoops),
                                resources.getString(R.string.network_error)
                            )
                        }
                    }
                    onPostUpdateData(result.requestType)
                }
            })
    }

    override fun checkPreUpdateData(requestType: String) {
        // Dismisses any dialog still showing before creating a new one, so at most one progress
        // dialog stays open.
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null && dialogProgress!!.isShowing) {
            dialogProgress!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Reports RESULT_OK with an empty Intent to the target fragment whenever this fragment is
        // destroyed, whether or not a save happened. This only runs if a target is set and the
        // request code is non-zero.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

}
