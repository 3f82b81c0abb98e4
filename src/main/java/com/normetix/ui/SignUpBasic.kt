/*
 * Shows a profile form for name, phone, email, age, gender, height, weight, city, daily activity
 * and medical condition, and sends it as a "user/update" request. onCreate reads the "type"
 * argument into callBack, which chooses between edit mode inside MainActivity and first-time entry
 * inside StartActivity. onViewCreated then loads the session user and builds the spinner lists,
 * and setUserData fills the form from them. The inner height and weight dialogs write back into
 * the fragment's height, weight, feet and inch fields and recompute BMI once both values are
 * known. On submit, onClick validates the form, copies it into userDTO, derives the goals in
 * calculateCaloriesTakenBurnt, fills upValues and calls the view model; the observer registered in
 * initUpdateData handles the result.
 */
package com.normetix.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shawnlin.numberpicker.NumberPicker
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.StartActivity
import com.normetix.adapter.DailyActivityAdapter
import com.normetix.dto.CountryDTO
import com.normetix.dto.UserDTO
import com.normetix.roundview.RoundTextView
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.UtilityDTO
import java.util.Locale

/**
 * Serves as the click listener for every tappable control on the form. It also implements the
 * update-view callbacks: checkPreUpdateData runs before a request, the observer handles the
 * result, and onPostUpdateData runs after it.
 */
class SignUpBasic : BaseFragment(), View.OnClickListener, UpdateDataView {
    /**
     * Kept between taps so that a second tap on the country code row can close the dialog that is
     * already open, instead of opening another.
     */
    private var countrySearch: CountrySearch? = null
    private var userDTO: UserDTO? = null
    /**
     * Empty during first-time entry. Any non-empty "type" argument switches to edit mode: the
     * MainActivity header, prefilled fields, the update button label, and going back on success
     * instead of opening MainActivity.
     */
    private var callBack = ""
    private var name = ""
    private var countryCode = ""
    private var mobileNo = ""
    private var email = ""
    private var age = ""
    /**
     * Holds kilograms and grams as "kg.gm" text, for example "70.5". selectWeight splits it on the
     * dot, so the dot must stay. "0.0" counts as not chosen when the height dialog decides whether
     * to compute BMI.
     */
    private var weight = "0.0"
    /**
     * Holds feet and inches as "feet.inch" text, so "5.10" means 5 ft 10 in, not 5.1 ft.
     * setUserData and selectHeight split it on the dot. "0.0" counts as not chosen when the weight
     * dialog decides whether to compute BMI.
     */
    private var height = "0.0"
    /**
     * Only ever set to "male" or "female". The default of male matches the button that is
     * highlighted when the stored gender is empty or not recognised.
     */
    private var gender = "male"
    /**
     * The id of the selected daily-activity entry, as text. It is sent as daily_activity.
     */
    private var dailyActivityD = ""
    /**
     * The id of the selected medical-condition entry, as text. It is sent as medical_condition.
     */
    private var medicalConditionD = ""
    private var city = ""
    private var bmi = ""
    /**
     * Holds only the session entries whose title is not the text "null". The activity spinner's
     * positions index this list, not the session list.
     */
    private var dailyActivity = ArrayList<UtilityDTO>()
    /**
     * Titles only, in the same order as the session's medicalConditions list. That is why onClick
     * can use the spinner position as an index into the session list.
     */
    private var medicalCondition = ArrayList<String>()
    private var dailyActivityAdapter: DailyActivityAdapter? = null
    private var medicalConditionAdapter: ArrayAdapter<String>? = null
    var dialogHeight: Dialog? = null
    var dialogWeight: Dialog? = null
    /**
     * Filled with "0" to "9" in initView. Only its size is read, as the upper bound of the gram
     * picker.
     */
    private var gmListS = arrayListOf<String>()
    /**
     * Filled with "0 kg" to "199 kg", so an entry's index equals its kilogram value. DialogWeight
     * both shows and parses its picker through this list.
     */
    internal var kgListS: ArrayList<String> = arrayListOf()
    /**
     * Set by the weight dialog's OK button; weight is rebuilt from these two parts.
     */
    private var weightKg = 0
    private var weightGm = 0
    /**
     * Whole feet and inches. They feed BMI and the height-in-inches used by the calorie formula,
     * and stay 0 until a height is stored or chosen.
     */
    private var feet = 0
    private var inch = 0
    /**
     * Matched in onActivityResult to recognise a result from Places autocomplete.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 1
    /**
     * At most one progress dialog is kept: checkPreUpdateData replaces it and onPostUpdateData
     * dismisses it.
     */
    private var dialogProgress: DialogProgress? = null


    /**
     * Country picker callback. It keeps digits only, so "+44" becomes "44", and shows the code
     * with a single "+" in front. The stored digits are what is sent as country_code.
     */
    private val onCompleteListener = object : CountrySearch.OnCompleteListener {
        override fun onComplete(countryDTO: CountryDTO) {
            countryCode = countryDTO.phoneCode

            countryCode = countryCode.replace("[^0-9]".toRegex(), "")


            requireView().findViewById<TextView>(R.id.tvCountryCode).text = "+$countryCode"

        }

    }

    /**
     * Created in onCreate before initUpdateData subscribes to it, because the observer is attached
     * to this instance.
     */
    override var updateDataViewModel: UpdateDataViewModel? = null
    /**
     * The request body for "user/update". It is cleared and refilled on every submit, so no key
     * from an earlier attempt survives.
     */
    override val upValues = HashMap<String, String>()

    private fun getCityByCoord(lat: Double, lng: Double): String? {

        val geocoder = Geocoder(requireActivity(), Locale.getDefault())
        val addresses = geocoder.getFromLocation(lat, lng, 1)

        if (addresses != null && addresses!!.size > 0) {
            return addresses!![0].locality
        } else {
            return null
        }
    }



    /**
     * The view model is created before initUpdateData, which observes its successData. The
     * arguments are read here, before the view exists, so callBack is already set when initHeader
     * and setUserData run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        initUpdateData()

        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val tmp = bundle!!.getString("json_data")
                if (tmp != null) {
                    val userData = object : TypeToken<UserDTO?>() {}.type
                    userDTO = Gson().fromJson(tmp, userData)

                }
            }
            // The value itself is never compared, so any non-empty string turns on edit mode. The
            // !! requires the key, if present, to hold a string.
            if (bundle!!.containsKey("type")) callBack = bundle!!.getString("type")!!


        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.sign_up_basic, container, false)
    }

    /**
     * appSession, utilities and mgr are set here before initHeader, initView and onClick use them.
     * userDTO becomes the session's user, which setUserData reads and onClick fills before
     * sending.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        userDTO = appSession!!.user

        initHeader()
        initView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Places is initialised each time the fragment attaches, before any autocomplete result
        // can come back to onActivityResult.
        Places.initialize(requireActivity(), "YOUR_PLACES_API_KEY")
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * In edit mode the host must be MainActivity, and otherwise StartActivity; with any other host
     * the cast throws. Only the MainActivity branch hides the tab bar. Both branches show the
     * header and its option, hide the skip control and set the same title.
     */
    private fun initHeader() {

        if (callBack.isNotEmpty()) {
            (requireActivity() as MainActivity).let {
                it.setHeaderVisibility(View.VISIBLE)
                it.setHeaderOptionVisibility(View.VISIBLE)
                it.setHeaderSkip(View.INVISIBLE)
                it.setTabVisibility(View.GONE)
                it.setTitleHeader(getString(R.string.basic_information))
            }

        } else {
            (requireActivity() as StartActivity).let {
                it.setHeaderVisibility(View.VISIBLE)
                it.setHeaderOptionVisibility(View.VISIBLE)
                it.setHeaderSkip(View.INVISIBLE)
                it.setTitleHeader(getString(R.string.basic_information))
            }


        }
    }

    /**
     * Every step is inside one try, so an exception, such as a null in the session's urls data,
     * skips all later setup, including the adapters and setUserData. The lists are filled before
     * the adapters are built, and the adapters are attached before setUserData selects positions
     * in them.
     */
    private fun initView() {

        try {
            requireView().findViewById<LinearLayout>(R.id.llCountryCode)
                .setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvButton).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.rtvFemale).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.rtvMale).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvButton).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llHeight).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llWeight).setOnClickListener(this)
            dialogProgress = DialogProgress(requireActivity())


            // Both lists are cleared first so that creating the view again does not add duplicate
            // entries.
            dailyActivity.clear()
            try {
                gmListS.clear()
                for (x in 0..9) {
                    gmListS.add(x.toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                kgListS.clear()
                for (x in 0..199) {
                    kgListS.add("$x kg")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }



            medicalCondition.clear()
            for (medicalConditionDTO in appSession!!.urls!!.result!!.medicalConditions!!)
                medicalCondition.add(medicalConditionDTO.title)
            log(
                javaClass.name,
                "daily activity size : ${appSession!!.urls!!.result!!.dailyActivity!!.size}"
            )


            // Entries whose title is the text "null" are left out. This means positions in
            // dailyActivity may differ from positions in the session list, which is why
            // findPosition looks entries up by id.
            for (utilityDTO in appSession!!.urls!!.result!!.dailyActivity!!) {
                if (utilityDTO.title != "null") {
                    dailyActivity.add(utilityDTO)
                }
            }

            // The adapter holds this list, so the spinner's positions line up with dailyActivity
            // indexes.
            dailyActivityAdapter = DailyActivityAdapter(requireActivity(), dailyActivity)
            requireView().findViewById<Spinner>(R.id.spDailyActivity).adapter = dailyActivityAdapter

            medicalConditionAdapter = ArrayAdapter(
                requireActivity(),
                R.layout.item_spinner,
                medicalCondition
            )
            requireView().findViewById<Spinner>(R.id.spMedicalCondition).adapter =
                medicalConditionAdapter


            // This must run last, because it selects spinner positions in the lists filled above.
            setUserData()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * BMI is kilograms over height in centimetres squared, times 10000, which gives kg/m². The
     * height comes in as inches and is converted with 2.54. Example: 70 kg and 70 in gives 177.8
     * cm, 177.8² = 31612.84, and 70 / 31612.84 * 10000 ≈ 22.14.
     */
    private fun calculateBMI(weight: Double, height: Double, age: Int = 0): Double {
        log(javaClass.name, "weight : $weight and height : $height")
        return weight / ((height * 2.54) * (height * 2.54)) * 10000
    }


    /**
     * The edit-mode block fills every stored value and selects both spinners. The block after it
     * fills name, phone and email in both modes, so in edit mode those three fields are written
     * twice from the same userDTO values. Any null reached through !! throws out of initView's
     * try.
     */
    private fun setUserData() {

        if (callBack.isNotEmpty()) {
            if (appSession!!.user!!.name!!.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.etName)
                    .setText(
                        Utilities.upperCaseFirst(
                            userDTO!!.name.toString()
                        )
                    )
            }

            if (appSession!!.user!!.phoneNumber.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.etMobile)
                    .setText(userDTO!!.phoneNumber)
            }
            // A phone sign-in locks the number: the field is disabled and the country row loses
            // its listener, so the country picker cannot open.
            if (appSession!!.user!!.socialType.isNotEmpty() && appSession!!.user!!.socialType == "phone") {
                requireView().findViewById<EditText>(R.id.etMobile).isEnabled = false
                requireView().findViewById<LinearLayout>(R.id.llCountryCode)
                    .setOnClickListener(null)
            }

            if (appSession!!.user!!.email!!.isNotEmpty()) {
                requireView().findViewById<EditText>(R.id.etEmail).setText(userDTO!!.email)
            }
            // Google and Facebook sign-ins lock the email field; any other sign-in type leaves it
            // editable.
            if (appSession!!.user!!.socialType.isNotEmpty()) {
                if (appSession!!.user!!.socialType == "google") {
                    requireView().findViewById<EditText>(R.id.etEmail).isEnabled = false
                } else if (appSession!!.user!!.socialType == "facebook") {
                    requireView().findViewById<EditText>(R.id.etEmail).isEnabled = false
                }
            }

            log(javaClass.name, "height is : ${appSession!!.user!!.height}")
            if (appSession!!.user!!.age.isNotEmpty()) requireView().findViewById<EditText>(R.id.etAge)
                .setText(
                    appSession!!.user!!.age.toDouble().toInt().toString()
                )
            if (appSession!!.user!!.city.isNotEmpty()) requireView().findViewById<EditText>(R.id.etCity)
                .setText(
                    Utilities.upperCaseFirst(
                        userDTO!!.city
                    )
                )
            if (appSession!!.user!!.bmi.isNotEmpty()) requireView().findViewById<TextView>(R.id.tvBMI).text =
                userDTO!!.bmi
            // A stored "5.10" is shown as "5 ft 10 in" and sets feet to 5 and inch to 10. The
            // stored value must contain a dot, or the [1] index throws.
            if (appSession!!.user!!.height.isNotEmpty()) {
                height = appSession!!.user!!.height
                requireView().findViewById<TextView>(R.id.tvHeight).text =
                    "${
                        appSession!!.user!!.height.split(".")[0]
                    } ft ${
                        appSession!!.user!!.height.split(
                            "."
                        )[1]
                    } in"
                feet = height.split(".")[0].toInt()
                inch = height.split(".")[1].toInt()
            }
            // The else branch and the empty case both show male as selected and set gender to
            // "male". Only the exact text "female" selects female.
            if (appSession!!.user!!.gender.isNotEmpty())
                when (appSession!!.user!!.gender) {
                    "male" -> {
                        requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                            .delegate
                            .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                        requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                            .setTextColor(requireActivity().resources.getColor(R.color.white))
                        requireView().findViewById<RoundTextView>(R.id.rtvMale)
                            .delegate
                            .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                        requireView().findViewById<RoundTextView>(R.id.rtvMale)
                            .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                        gender = "male"
                    }
                    "female" -> {
                        requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                            .delegate
                            .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                        requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                            .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                        requireView().findViewById<RoundTextView>(R.id.rtvMale)
                            .delegate
                            .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                        requireView().findViewById<RoundTextView>(R.id.rtvMale)
                            .setTextColor(requireActivity().resources.getColor(R.color.white))
                        gender = "female"
                    }else ->{
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .setTextColor(requireActivity().resources.getColor(R.color.white))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                    gender = "male"
                }
                }
            else {
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .setTextColor(requireActivity().resources.getColor(R.color.white))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                    gender = "male"



            }

            // The view is set to "70.5kg", for example, and weight is read back from that text
            // with "kg" removed, giving "70.5".
            if (appSession!!.user!!.weight.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tvWeight).text =
                    "${userDTO!!.weight}kg"
                // Feet and inch are filled here again when a weight is stored.
                // calculateCaloriesTakenBurnt uses them for the height in inches, and they stay 0
                // until a height is stored or the height dialog sets them.
                feet = height.split(".")[0].toInt()
                inch = height.split(".")[1].toInt()
                weight = requireView().findViewById<TextView>(R.id.tvWeight).text.toString()
                    .replace(
                        "kg",
                        ""
                    )

            }


            // findPosition falls back to position 0 when the stored id is not in the filtered
            // list. The medical condition is matched by title through the adapter.
            requireView().findViewById<Spinner>(R.id.spDailyActivity)
                .setSelection(findPosition(appSession!!.user!!.dailyActivity!!.id))
            requireView().findViewById<Spinner>(R.id.spMedicalCondition)
                .setSelection(
                    medicalConditionAdapter!!.getPosition(
                        appSession!!.user!!.medicalCondition!!.title
                    )
                )


            // In edit mode the submit button reads as update; otherwise it keeps its layout text.
            requireView().findViewById<RoundTextView>(R.id.tvButton).text = getString(R.string.update)

        }

        // From here on the code runs in both modes, so onboarding also prefills the name, phone
        // and email already known from sign-in.
        if (userDTO!!.name!!.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.etName)
                .setText(
                    Utilities.upperCaseFirst(
                        userDTO!!.name.toString()
                    )
                )
        }

        // The country code is shown with a "+" prefix. The countryCode field falls back to "" when
        // the stored code is null, so a submit without opening the picker sends an empty code.
        if (appSession!!.user!!.phoneNumber.isNotEmpty()) {
            if (appSession!!.user!!.socialType.isNotEmpty() && appSession!!.user!!.socialType == "phone") requireView().findViewById<EditText>(
                R.id.etMobile
            ).isEnabled = false
            requireView().findViewById<EditText>(R.id.etMobile)
                .setText(userDTO!!.phoneNumber)
            requireView().findViewById<TextView>(R.id.tvCountryCode).text =
                "+${userDTO!!.countryCode}"
            countryCode = userDTO!!.countryCode ?: ""
        }
        // The email is written only when it is non-null and non-empty. The same sign-in types as
        // in edit mode lock the field.
        if (appSession!!.user!!.email != null && appSession!!.user!!.email!!.isNotEmpty()) {
            if (appSession!!.user!!.socialType.isNotEmpty()) {
                if (appSession!!.user!!.socialType == "google") {
                    requireView().findViewById<EditText>(R.id.etEmail).isEnabled = false
                } else if (appSession!!.user!!.socialType == "facebook") {
                    requireView().findViewById<EditText>(R.id.etEmail).isEnabled = false
                }
            }
            requireView().findViewById<EditText>(R.id.etEmail)
                .setText(userDTO!!.email)
        }

    }

    /**
     * A linear search by id that returns the first match. When nothing matches, it returns 0, so
     * the first activity is selected.
     */
    private fun findPosition(itemId: Int): Int {
        var position = 0
        for (x in 0 until dailyActivity.size) {
            if (dailyActivity[x].id == itemId) {
                position = x
                break
            }
        }
        return position
    }

    /**
     * The keyboard is hidden first on every tap. Each branch compares v by identity with the view
     * looked up by id. Any exception is printed and the tap has no further effect.
     */
    override fun onClick(v: View) {
        try {
            mgr!!.hideSoftInputFromWindow(requireView().windowToken, 0)
            if (v === requireView().findViewById<RoundTextView>(R.id.tvButton)) {
                // The inputs are copied into fields because isValid reads those fields and not the
                // views, so this must happen before isValid.
                name = requireView().findViewById<EditText>(R.id.etName).text.toString()
                mobileNo = requireView().findViewById<EditText>(R.id.etMobile).text.toString()
                email = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                age = requireView().findViewById<EditText>(R.id.etAge).text.toString()
                weight = requireView().findViewById<TextView>(R.id.tvWeight).text.toString()
                    .replace(
                        "kg",
                        ""
                    )
                // The spinner position is used as a direct index into the list each spinner shows,
                // so the spinner contents and these lists must stay in the same order.
                dailyActivityD =
                    dailyActivity[requireView().findViewById<Spinner>(
                        R.id.spDailyActivity
                    ).selectedItemPosition].id.toString()
                // This indexes the session's medicalConditions list directly with the spinner
                // position. It is correct only while the medicalCondition list keeps that list's
                // order and length.
                medicalConditionD =
                    appSession!!.urls!!.result!!.medicalConditions!![requireView().findViewById<Spinner>(
                        R.id.spMedicalCondition
                    ).selectedItemPosition].id.toString()
                city = requireView().findViewById<EditText>(R.id.etCity).text.toString()
                // The BMI is taken as the displayed text, which is the full double string set by
                // setBMI, for example "22.142...".
                bmi = requireView().findViewById<TextView>(R.id.tvBMI).text.toString()

                // A failed check shows a toast and returns before userDTO is touched, so the user
                // object is changed only by a submit that passes.
                if (!isValid()) return

                // The token comes from the session user, so the request is authenticated as the
                // signed-in account.
                userDTO!!.token = appSession!!.user!!.token
                userDTO!!.name = name
                userDTO!!.gender = gender
                userDTO!!.countryCode = countryCode
                userDTO!!.phoneNumber = mobileNo
                userDTO!!.email= email
                userDTO!!.age= age
                userDTO!!.weight= weight
                userDTO!!.weightUnit = "kg"
                // Height comes from the field set by the height dialog or setUserData, in
                // "feet.inch" form, not from the displayed text.
                userDTO!!.height= height
                userDTO!!.heightUnit = "ft_in"
                userDTO!!.city= city
                userDTO!!.dailyActivity= dailyActivity[requireView().findViewById<Spinner>(
                    R.id.spDailyActivity
                ).selectedItemPosition]
                userDTO!!.medicalCondition= appSession!!.urls!!.result!!.medicalConditions!![requireView().findViewById<Spinner>(
                    R.id.spMedicalCondition
                ).selectedItemPosition]
                userDTO!!.bmi = bmi


                //Do some calculations and set data

                calculateCaloriesTakenBurnt()


                // The goal entries below are read after calculateCaloriesTakenBurnt has run,
                // because that method is what fills them. If it stopped early, some entries keep
                // the values it had not yet replaced.
                upValues.clear()
                upValues["token"] = userDTO!!.token
                upValues["name"] = name
                upValues["gender"] = gender

                upValues["country_code"] = countryCode
                upValues["phone_number"] = mobileNo
                upValues["email"] = email
                upValues["age"] = age
                upValues["weight"] = weight
                upValues["weight_unit"] = "kg"
                upValues["height"] = height
                upValues["height_unit"] = "ft_in"
                upValues["daily_activity"] = dailyActivityD
                upValues["medical_condition"] = medicalConditionD
                upValues["city"] = city
                upValues["bmi"] = bmi

                upValues["calorie_burnt"] = userDTO!!.goal.totalCalBurnt
                upValues["calorie_eaten"] = userDTO!!.goal.totalCalEaten
                upValues["total_glass_per_day"] = userDTO!!.goal.totalGlassPerDay
                upValues["breakfast_cal"] = userDTO!!.goal.breakfastCal
                upValues["dinner_cal"] = userDTO!!.goal.dinnerCal
                upValues["lunch_cal"] = userDTO!!.goal.lunchCal
                upValues["morning_cal"] = userDTO!!.goal.morningCal
                upValues["evening_cal"] = userDTO!!.goal.eveningCal
                upValues["protein"] = userDTO!!.goal.protein
                upValues["carbs"] = userDTO!!.goal.carbs
                upValues["fiber"] = userDTO!!.goal.fiber
                upValues["fat"] = userDTO!!.goal.fat


                // The progress dialog is shown before the request starts. The observer dismisses
                // it through onPostUpdateData once a result arrives.
                checkPreUpdateData("user/update")
                updateDataViewModel!!.fetchData(
                    upValues,
                    appSession!!,
                    utilities!!,
                    "user/update",
                    null, arrayOf("")
                )

            } else if (v === requireView().findViewById<LinearLayout>(R.id.llHeight)) {
                selectHeight()
            } else if (v === requireView().findViewById<LinearLayout>(R.id.llWeight)) {
                selectWeight()
            } else if (v === requireView().findViewById<LinearLayout>(R.id.llCountryCode)) {
                // When the country list is empty, tapping the row does nothing.
                val countryDTOS = utilities!!.countryList
                if (countryDTOS.isNotEmpty()) {
                    if (countrySearch != null) {
                        // A second tap while the dialog is showing only closes it. A new dialog is
                        // built on every other tap, and the listener is attached before show.
                        if (countrySearch!!.isShowing) {

                            countrySearch!!.dismiss()
                            return
                        }
                    }
                    countrySearch = CountrySearch(requireActivity(), countryDTOS as MutableList<CountryDTO>)
                    countrySearch!!.onCompleteListener = onCompleteListener
                    countrySearch!!.show()
                }
            } else if (v === requireView().findViewById<RoundTextView>(R.id.rtvFemale)) {
                // Colours are swapped only when switching from male. Tapping female while it is
                // already selected changes nothing.
                if (gender == "male") {
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale).delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale).delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .setTextColor(requireActivity().resources.getColor(R.color.white))
                    gender = "female"
                }
            } else if (v === requireView().findViewById<RoundTextView>(R.id.rtvMale)) {
                // This mirrors the female branch: it acts only when switching from female.
                if (gender == "female") {
                    requireView().findViewById<RoundTextView>(R.id.rtvMale).delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.colorPrimary))
                    requireView().findViewById<RoundTextView>(R.id.rtvMale)
                        .setTextColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale).delegate
                        .setBackgroundColor(requireActivity().resources.getColor(R.color.text_color))
                    requireView().findViewById<RoundTextView>(R.id.rtvFemale)
                        .setTextColor(requireActivity().resources.getColor(R.color.white))
                    gender = "male"
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Reads the weight in kilograms as text, feet and inch, age, gender, the activity value and
     * the goal from userDTO, and writes the calorie, burn, water, meal and macro targets into
     * goal. Everything runs in one try, so an exception ends the work at that step and leaves the
     * later goal fields unchanged.
     */
    private fun calculateCaloriesTakenBurnt() {
        try {
            val goal =
                userDTO!!.goal

            // Kilograms are converted to pounds with the standard 2.20462 factor. This local value
            // hides the weight field for the rest of the method.
            val weight = Utilities.getFloat(userDTO!!.weight) * 2.20462
            // The height in inches, for example 5 ft 10 in gives 5 * 12 + 10 = 70.
            val height = ((feet * 12) + inch).toDouble()
            // An empty howQuick counts as 1; any other text is parsed by Utilities.getInt.
            val typeOfGoal = if (userDTO!!.goal.howQuick.isNotEmpty()) {
                Utilities.getInt(userDTO!!.goal.howQuick)
            } else {
                1
            }
            // Any gender other than "male" takes the second formula.
            val isMale = userDTO!!.gender == "male"
            var calorie = 0
            var coefficient = 0
            if (isMale) {
                // The male target is 66 + 6.23 * lb + 12.7 * in - 6.8 * age + 275 * activity
                // value. For example, with 70 kg (154.32 lb), 70 in, age 30 and an activity value
                // of 1.2: 66 + 961.4 + 889 - 204 + 330 = 2042. An empty activity value leaves
                // calorie at 0, and a non-numeric one throws into the catch below.
                if (userDTO!!.dailyActivity!!.value.isNotEmpty()) calorie =
                    (66 + (6.23 * weight) + (height * 12.7) - (Utilities.getInt(userDTO!!.age) * 6.8) + ((275 * userDTO!!.dailyActivity!!.value.toDouble()))).toInt()
                // A target weight of "0" means no target, so no adjustment is made. Otherwise
                // calorie moves by coefficient * typeOfGoal toward the target. For example, losing
                // weight with howQuick 2 gives 2042 - 275 * 2 = 1492.
                if (userDTO!!.goal.targetWeight != "0") {
                    if (Utilities.getDouble(userDTO!!.weight) > Utilities.getDouble(
                            userDTO!!.goal.targetWeight
                        )
                    ) {
                        coefficient = 275
                        calorie -= coefficient * typeOfGoal
                    } else if (Utilities.getDouble(userDTO!!.weight) < Utilities.getDouble(
                            userDTO!!.goal.targetWeight
                        )
                    ) {
                        coefficient = 275
                        calorie += coefficient * typeOfGoal
                    }
                }
            } else {
                // Example for the second formula: 60 kg (132.28 lb), 65 in, age 30 and an activity
                // value of 1.2 give 655 + 575.4 + 305.5 − 141 + 270 = 1664.9, which toInt
                // truncates to 1664.
                if (userDTO!!.dailyActivity!!.value.isNotEmpty()) calorie =
                    (655 + (4.35 * weight) + (height * 4.7) - (Utilities.getInt(userDTO!!.age) * 4.7) + ((225 * userDTO!!.dailyActivity!!.value.toDouble()))).toInt()
                // Same target adjustment as in the male branch, using a step of 225 instead of
                // 275. Equal current and target weights leave the calorie figure unchanged.
                if (userDTO!!.goal.targetWeight != "0") {
                    if (Utilities.getDouble(userDTO!!.weight) > Utilities.getDouble(
                            userDTO!!.goal.targetWeight
                        )
                    ) {
                        coefficient = 225
                        calorie -= coefficient * typeOfGoal
                    } else if (Utilities.getDouble(userDTO!!.weight) < Utilities.getDouble(
                            userDTO!!.goal.targetWeight
                        )
                    ) {
                        coefficient = 225
                        calorie += coefficient * typeOfGoal
                    }
                }
            }

            // Integer division, so 2042 gives 408.
            val burn = calorie / 5

            goal.totalCalEaten = calorie.toString()
            goal.totalCalBurnt = burn.toString()



            //total glass per day

            val glass = if (Utilities.getInt(userDTO!!.age) < 30) {
                40
            } else {
                if (30 <= Utilities.getInt(userDTO!!.age) && 55 >= Utilities.getInt(userDTO!!.age)) {
                    35
                } else {
                    30
                }
            }
            // The per-glass factor depends on age: under 30 gives 40, 30 to 55 inclusive gives 35,
            // and over 55 gives 30. Using pounds, 154.32 / 2.2 * 35 / 28.3 / 8 ≈ 10.84, which is
            // stored as "10".
            val totalGlassPerDay = weight / 2.2 * glass / 28.3 / 8

            goal.totalGlassPerDay = totalGlassPerDay.toInt().toString()

            //cal breakdown

            val mealTimeBreakFast = calorie * 26.7 / 100
            val mealTime9trunch = calorie * 9.94 / 100

            // Breakfast, lunch and dinner each get 26.7% and the two snacks 9.94% each, 99.98% in
            // total. For 2042 that gives 545 for each main meal and 202 for each snack.
            goal.breakfastCal = mealTimeBreakFast.toInt().toString()
            goal.dinnerCal = mealTimeBreakFast.toInt().toString()
            goal.lunchCal = mealTimeBreakFast.toInt().toString()
            goal.morningCal = mealTime9trunch.toInt().toString()
            goal.eveningCal = mealTime9trunch.toInt().toString()


            //macro breakdown
            val dailyActivity = userDTO!!.dailyActivity
            // The weight text is parsed directly in kilograms, so text that is not numeric throws
            // into the catch and leaves all four macro values unset.
            val currentWeight = userDTO!!.weight.toDouble()
            // A target of 0.0 picks the macros by activity title. Otherwise a current weight above
            // the target takes the loss table and any other weight takes the gain table.
            var targetWeight = userDTO!!.goal.targetWeight.toDouble()

            var carbs = 0.0
            var protein = 0.0
            var fat = 0.0
            var fiber = 0.0
            if (targetWeight == 0.0) {
                // Titles must match exactly. Any other title leaves all four values at 0.0.
                // Example for "Moderately Active" at 70 kg: carbs 308, protein 122.5, fat 84,
                // fiber 42.
                when (dailyActivity!!.title) {
                    "Very Active" -> {
                        carbs = currentWeight * 4.9
                        protein = currentWeight * 1.95
                        fat = currentWeight * 1.3
                        fiber = currentWeight * 0.6

                    }
                    "Moderately Active" -> {
                        carbs = currentWeight * 4.4
                        protein = currentWeight * 1.75
                        fat = currentWeight * 1.2
                        fiber = currentWeight * 0.6
                    }
                    "Light Active" -> {
                        carbs = currentWeight * 3.9
                        protein = currentWeight * 1.58
                        fat = currentWeight * 1.05
                        fiber = currentWeight * 0.6
                    }
                    "Sedentary" -> {
                        carbs = currentWeight * 3.4
                        protein = currentWeight * 1.35
                        fat = currentWeight * 0.9
                        fiber = currentWeight * 0.6
                    }
                }
            } else if (appSession!!.user!!.weight.toDouble() > appSession!!.user!!.goal.targetWeight.toDouble()) {
                // The loss table is keyed by howQuick 1 to 4, with lower multipliers for higher
                // values. Any other value leaves everything at 0.0. Example for 2 at 80 kg: carbs
                // 288, protein 116, fat 76.8.
                when (Utilities.getInt(userDTO!!.goal.howQuick)) {
                    1 -> {
                        carbs = currentWeight * 4.25
                        protein = currentWeight * 1.7
                        fat = currentWeight * 1.15
                        fiber = currentWeight * 0.6
                    }
                    2 -> {
                        carbs = currentWeight * 3.6
                        protein = currentWeight * 1.45
                        fat = currentWeight * 0.96
                        fiber = currentWeight * 0.6
                    }
                    3 -> {
                        carbs = currentWeight * 2.95
                        protein = currentWeight * 1.17
                        fat = currentWeight * 0.77
                        fiber = currentWeight * 0.6
                    }
                    4 -> {
                        carbs = currentWeight * 2.3
                        protein = currentWeight * 0.92
                        fat = currentWeight * 0.58
                        fiber = currentWeight * 0.6
                    }
                }
            } else {
                // The gain table rises with howQuick. It also covers a current weight equal to a
                // non-zero target. Fiber is 0.6 per kilogram in every table.
                when (Utilities.getInt(userDTO!!.goal.howQuick)) {
                    1 -> {
                        carbs = currentWeight * 5.56
                        protein = currentWeight * 2.2
                        fat = currentWeight * 1.47
                        fiber = currentWeight * 0.6
                    }
                    2 -> {
                        carbs = currentWeight * 6.15
                        protein = currentWeight * 2.25
                        fat = currentWeight * 1.62
                        fiber = currentWeight * 0.6
                    }
                    3 -> {
                        carbs = currentWeight * 6.65
                        protein = currentWeight * 2.3
                        fat = currentWeight * 1.62
                        fiber = currentWeight * 0.6
                    }
                    4 -> {
                        carbs = currentWeight * 7.15
                        protein = currentWeight * 2.35
                        fat = currentWeight * 1.95
                        fiber = currentWeight * 0.6
                    }
                }
            }
            // Stored as Double.toString output, so 70 * 1.75 is sent as "122.5", not rounded.
            goal.protein = protein.toString()
            //r carbs
            goal.carbs = carbs.toString()

            //r fat
            goal.fat = fat.toString()

            //r fiber
            goal.fiber = fiber.toString()


            userDTO!!.goal = goal

        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Every check runs and each failure overwrites msg, so only the message of the last failing
     * check is shown. For example, an empty name and an empty city show "Please enter your city".
     */
    private fun isValid(): Boolean {
        var msg = ""
        var isValid = true

        if (TextUtils.isEmpty(name)) {
            isValid = false
            msg = "Please enter your name"
        }
        // The text "000-000-0000" is treated the same as an empty number.
        if (TextUtils.isEmpty(mobileNo) || mobileNo == "000-000-0000") {
            isValid = false
            msg = "Please enter your mobile number"
        }
        // An age of "0" or "00" is rejected along with an empty one. Other values are not
        // range-checked.
        if (TextUtils.isEmpty(age) || age == "0" || age == "00") {
            isValid = false
            msg = "Please enter your age"
        }
        if (TextUtils.isEmpty(weight)) {
            isValid = false
            msg = "Please enter your weight"
        }
        if (TextUtils.isEmpty(height)) {
            isValid = false
            msg = "Please enter your height"
        }
        if (TextUtils.isEmpty(city)) {
            isValid = false
            msg = "Please enter your city"
        }
        // A BMI of "0" or an empty BMI fails; any other text, including a decimal string, passes.
        if (TextUtils.isEmpty(bmi) || bmi == "0") {
            isValid = false
            msg = "BMI is incorrect"
        }

        if (!isValid) Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        return isValid
    }

    /**
     * The observer is bound to this fragment's lifecycle. Null results are ignored completely, and
     * every other result ends with onPostUpdateData.
     */
    override fun initUpdateData() {
        val observer = Observer<LiveDataResult> { result ->
            if (result == null) {
                return@Observer
            }
            if (result.isSuccess) {
                // The session user is replaced only after the server reports success.
                appSession!!.user = userDTO
                if (callBack.isNotEmpty()) {
                    // In edit mode, success returns to the previous screen.
                    requireActivity().onBackPressed()
                } else {
                    startActivity(
                        Intent(
                            requireActivity(),
                            MainActivity::class.java
                        ).also {
                            // After first-time entry, MainActivity is started with these flags and
                            // this activity is finished, so going back does not return to the
                            // form.
                            it.flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        })
                    requireActivity().finish()
                }
            } else {
                // The server's message is used when present; otherwise the generic network error
                // text is shown.
                val message =
                    if (result.result.message != null && !result.result.message.isEmpty())
                        result.result.message
                    else
                        resources.getString(R.string.network_error)
                // Only errorType -1 and 3 show a dialog. -1 shows the chosen message and 3 always
                // shows the network error text. Any other type shows nothing.
                when (result.errorType) {
                    -1 -> dialogOK(
                        requireActivity(),
                        resources.getString(R.string.whoops),
                        message
                    )

                    3 -> dialogOK(
                        requireActivity(),
                        resources.getString(R.string.whoops),
                        resources.getString(R.string.network_error)
                    )
                }
            }
            onPostUpdateData(result.requestType)
        }
        updateDataViewModel!!.successData.observe(this@SignUpBasic, observer)
    }

    /**
     * Any progress dialog still showing is closed before a new one is created, so they never
     * stack.
     */
    override fun checkPreUpdateData(requestType: String) {
        dialogProgress?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        dialogProgress = DialogProgress(requireActivity())
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        dialogProgress?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        /**
         * Result callback for the Google Places autocomplete intent
         */
        try {
            super.onActivityResult(requestCode, resultCode, data)

            // A result that arrives while the fragment is detached is ignored.
            activity ?: return

            if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
                when (resultCode) {
                    // The chosen place is only logged. The city field is not changed.
                    Activity.RESULT_OK -> {
                        val place = Autocomplete.getPlaceFromIntent(data!!)
                        log(javaClass.name, "Place: " + place.name + ", " + place.id)

                    }
                    AutocompleteActivity.RESULT_ERROR -> {
                        val status = Autocomplete.getStatusFromIntent(data!!)
                        log(javaClass.name, status.statusMessage!!)
                        Toast.makeText(
                            requireActivity(),
                            "Error : ${status.statusMessage}",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    Activity.RESULT_CANCELED -> {
                        // The user canceled the operation.
                        Toast.makeText(requireActivity(), "Error : Cancelled by user", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            } else {
                // A result for any other request code applies the header settings again.
                initHeader()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When a target fragment with a non-zero request code is set, it receives RESULT_OK with an
     * empty intent as this fragment is destroyed. This happens before super.onDestroy.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
        super.onDestroy()
    }

    private fun setHeight(height: String) {
        requireView().findViewById<TextView>(R.id.tvHeight).text = height
    }

    /**
     * A new dialog is built each time. The stored "feet.inch" text gives its starting feet and
     * inches, so the default "0.0" opens it the same as the no-argument form.
     */
    private fun selectHeight() {
        try {
            dialogHeight = if (height.isNotEmpty()) {
                DialogHeight(
                    requireActivity(),
                    height.split(".")[0].toInt(),
                    height.split(".")[1].toInt()
                )
            } else {
                DialogHeight(requireActivity())
            }
            dialogHeight!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setWeight(height: String) {
        requireView().findViewById<TextView>(R.id.tvWeight).text = height
    }

    private fun setBMI(height: String) {
        requireView().findViewById<TextView>(R.id.tvBMI).text = height
    }

    /**
     * The stored "kg.gm" text is split into the dialog's starting kilograms and grams. The text
     * must contain a dot.
     */
    private fun selectWeight() {
        dialogWeight = if (weight.isNotEmpty()) {
            DialogWeight(
                requireActivity(),
                weight.split(".")[0].toInt(),
                weight.split(".")[1].toInt()
            )
        } else {
            DialogWeight(requireActivity())
        }
        dialogWeight!!.show()
    }

    /**
     * The pickers use 1-based values while kgS and gmS hold 0-based indexes into the lists, so
     * value = index + 1 in both directions.
     */
    internal inner class DialogWeight(context: Context, kg: Int = 0, gm: Int = 0) :
        Dialog(context),
        View.OnClickListener {

        var kgS = 0
        var gmS = 0

        init {
            try {
                //weight array
                if (kg != 0) kgS = kgListS.indexOf("$kg kg")
                // indexOf returns -1 when gmArray has no entry written as "$gm gm"; gmS then holds
                // -1.
                if (gm != 0) gmS =
                    requireActivity().resources.getStringArray(R.array.gmArray).indexOf("$gm gm")
                log(javaClass.name, "kg : $kgS || gm : $gmS")

                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_weight)
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCanceledOnTouchOutside(true)
                window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                mgr = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                // Example: value 71 is shown as kgListS[70], which is "70 kg".
                findViewById<NumberPicker>(R.id.picker_kg).maxValue =
                    kgListS.size
                findViewById<NumberPicker>(R.id.picker_kg).formatter =
                    NumberPicker.Formatter { value -> kgListS[value - 1] }
                // kg can be used here directly, because kgListS's index equals its kilogram value.
                findViewById<NumberPicker>(R.id.picker_kg).value = kg + 1
                findViewById<NumberPicker>(R.id.picker_kg)
                    .setOnValueChangedListener(NumberPicker.OnValueChangeListener { _, _, newVal ->
                                kgS = newVal - 1
                    })

                findViewById<NumberPicker>(R.id.picker_gm).maxValue =
                    gmListS.size
                findViewById<NumberPicker>(R.id.picker_gm).displayedValues =
                    requireActivity().resources.getStringArray(R.array.gmArray)
                findViewById<NumberPicker>(R.id.picker_gm).value = gmS + 1

                findViewById<NumberPicker>(R.id.picker_gm)
                    .setOnValueChangedListener { _, _, newVal ->
                        gmS = newVal - 1
                    }

                findViewById<RoundTextView>(R.id.tvOkWeight).setOnClickListener(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvOkWeight -> try {
                    // The chosen entries are parsed back to numbers by removing the unit suffix.
                    // An index of 70 plus a gram entry "N gm" gives weight "70.N" and the text
                    // "70.Nkg".
                    weightKg = kgListS[kgS].replace(" kg", "").toInt()
                    weightGm = requireActivity().resources.getStringArray(R.array.gmArray)[gmS]
                        .replace(" gm", "").toInt()
                    weight = "${weightKg}.${weightGm}"

                    setWeight("${weightKg}.${weightGm}kg")
                    if (dialogWeight!!.isShowing) dialogWeight!!.dismiss()
                    // Both branches give feet * 12 + inch; 5 ft 10 in gives 70.
                    val dInch = if (inch == 0) {
                        (feet * 12).toDouble()
                    } else {
                        (feet * 12).toDouble() + inch
                    }
                    // BMI is recalculated only when a height has been set.
                    if (height != "0.0" && height.isNotEmpty()) setBMI(
                        calculateBMI(weight.toDouble(), dInch).toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

    }

    /**
     * The feet and inch parameters hide the fragment's fields only inside init. onClick writes the
     * fragment's own feet and inch.
     */
    internal inner class DialogHeight(context: Context, feet: Int = 0, inch: Int = 0) :
        Dialog(context),
        View.OnClickListener {
        var feetS = 0
        var inchS = 0

        init {
            try {//feet array
                // Each index is found by searching the resource array for "$feet ft" and "$inch
                // in"; a zero argument keeps index 0.
                if (feet != 0)
                    feetS = requireActivity().resources.getStringArray(R.array.feetArray)
                        .indexOf("$feet ft")
                if (inch != 0) inchS =
                    requireActivity().resources.getStringArray(R.array.inchArray)
                        .indexOf("$inch in")

                log(javaClass.name, "feet : $feetS || inch : $inchS")

                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(R.layout.dialog_height)
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCanceledOnTouchOutside(true)
                window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                mgr =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                findViewById<NumberPicker>(R.id.picker_feet).maxValue =
                    requireActivity().resources.getStringArray(
                        R.array.feetArray
                    ).size
                findViewById<NumberPicker>(R.id.picker_feet).displayedValues =
                    requireActivity().resources.getStringArray(
                        R.array.feetArray
                    )
                // The value is the index + 1, matching the 1-based value that the listener
                // converts back.
                findViewById<NumberPicker>(R.id.picker_feet).value = feetS + 1
                findViewById<NumberPicker>(R.id.picker_feet)
                    .setOnValueChangedListener { _, _, newVal ->
                        feetS = newVal - 1
                    }

                findViewById<NumberPicker>(R.id.picker_inch).maxValue =
                    requireActivity().resources.getStringArray(
                        R.array.inchArray
                    ).size
                findViewById<NumberPicker>(R.id.picker_inch).displayedValues =
                    requireActivity().resources.getStringArray(
                        R.array.inchArray
                    )
                findViewById<NumberPicker>(R.id.picker_inch).value = inchS + 1
                findViewById<NumberPicker>(R.id.picker_inch)
                    .setOnValueChangedListener { _, _, newVal ->
                        inchS = newVal - 1
                    }

                findViewById<RoundTextView>(R.id.tvOkHeight).setOnClickListener(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * The fragment's feet and inch are set from the chosen labels, so 5 ft and 10 in give
         * height "5.10" and the text "5 ft 10 in". These fields also feed the calorie formula on
         * submit.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tvOkHeight -> try {
                    feet =
                        requireActivity().resources.getStringArray(R.array.feetArray)[feetS].replace(
                            " ft",
                            ""
                        ).toInt()
                    inch =
                        requireActivity().resources.getStringArray(R.array.inchArray)[inchS].replace(
                            " in",
                            ""
                        ).toInt()
                    height = "$feet.$inch"
                    setHeight("$feet ft $inch in")
                    if (dialogHeight!!.isShowing) dialogHeight!!.dismiss()
                    // BMI is only calculated once a weight has been chosen
                    val dInch = if (inch == 0) {
                        (feet * 12).toDouble()
                    } else {
                        (feet * 12).toDouble() + inch
                    }
                    if (weight != "0.0" && weight.isNotEmpty()) setBMI(
                        calculateBMI(weight.toDouble(), dInch).toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }


}
