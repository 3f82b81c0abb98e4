/*
 * Shows the nutrient breakdown of one food, lets the user choose a quantity and a unit, and saves
 * the result as a meal entry in the local database, either as a new row or in place of an existing
 * one. onCreate reads the meal JSON and options from the arguments. initView, in edit mode, first
 * reloads the food row on a background thread, then setData fills both pickers. Picker moves,
 * typed text and the quantity dialog all write the shared fields (scalePos, unitPos,
 * selectedValue, isFromDialog) and call updateData, which recomputes the labels. addFood reads the
 * same fields to build and store the entry. Sharing hides the controls, captures the window to a
 * PNG and sends it through a chooser.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shawnlin.numberpicker.NumberPicker
import com.squareup.picasso.Picasso
import com.normetix.BaseFragment
import com.normetix.DB.BaseDB
import com.normetix.DB.Entity.DBFood
import com.normetix.DB.Entity.DBUserMeal
import com.normetix.Dialog.DialogUpdateUnit
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.adapter.ScaleAdapter
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.MealsDTO
import com.normetix.util.dto.UtilityDTO
import com.yarolegovich.discretescrollview.DiscreteScrollView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlin.math.roundToInt

import kotlinx.android.synthetic.main.meal_detail.*

class MealDetail : BaseFragment(), View.OnClickListener,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogUpdateUnit.OnDialogStepsGoalSetListener {

    private var unitAdapter: ScaleAdapter? = null
    // Meal type from the "type" argument; it is copied into mealType of every saved entry.
    private var type = ""
    // Food being shown. In edit mode initView replaces it with a copy rebuilt from the database.
    // units[0] is always the reference unit for gram figures in updateData.
    private var dto = MealsDTO()
    // unitList and unitListS are rebuilt together in setData, one entry per element of dto.units
    // and in the same order. A picker value v therefore maps to dto.units[v - 1].
    private var unitList = java.util.ArrayList<UtilityDTO>()
    private var unitListS = java.util.ArrayList<String>()
    // Zero-based index into dto.units. Picker values are one-based, so every listener stores value
    // - 1.
    private var unitPos: Int = 0
    // Last accepted quantity from the dialog or the text field. An empty string makes addFood fall
    // back to the scale picker's label.
    private var selectedValue: String = ""
    // Raw text of et_quantity, stored even when invalid, so that addFood can validate what is
    // actually on screen.
    private var selectedManualValue: String = ""
    // Zero-based index into R.array.mealScaleArray, the label the scale picker currently shows.
    private var scalePos: Int = 0
    // True when an existing entry is being edited. The pickers then start from the saved quantity
    // and unit, and saving deletes and re-inserts the row under the same uuid.
    private var isEdited = false
    // Day the entry belongs to; addFood writes it into both date and time.
    private var selectedDate = ""
    private var shareView: View? = null
    private val STORAGE_PERMISSION = 1
    // Chooses where the quantity comes from. When true it comes from selectedValue (dialog or text
    // field); when false it comes from the scale picker. onConfirm and inputManualQuantity set it
    // to true; only the scale picker listener sets it back to false.
    var isFromDialog: Boolean = false
    // Quantity last worked out by updateData, used as the multiplier for every nutrient label.
    private var selectedPosition: Float = 0.0f
    val mStringList = ArrayList<String>()
    // Only the length of this array is read, in onConfirm, to widen the scale picker's range.
    var mStringArray: Array<String?> = arrayOfNulls(20002)
    // Requested together in onShare; whatever the user answers, onRequestPermissionsResult
    // continues to onShareView.
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Hides the soft keyboard 200 ms later. hideSoftInputFromWindow needs the token of a view in
    // this window, and ivBack's is used for that.
    override fun onCancel() {

        Handler().postDelayed(Runnable {
            mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)
        }, 200)
    }

    // Empty input, non-numeric input, input above 2000 or exactly zero only shows a toast. Any
    // other value becomes selectedValue, moves the scale picker and refreshes the labels.
    // isFromDialog is set before validation, so even rejected input switches updateData to reading
    // selectedValue.
    override fun onConfirm(value: String) {
        isFromDialog = true
        if (value.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (value.toFloatOrNull() == null || value.toFloat() > 2000 || value.toFloat() == 0.0f) {
            Toast.makeText(
                activity,
                "Please enter quantity between 1 - 2000",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            selectedValue = "" + value
            // Widens the picker range before setValue so that a large typed quantity maps to an
            // index that fits.
            scale_picker.setMaxValue(mStringArray.size - 1);

            Log.i("OnEdited", "OnEdited onConfirm >> "  + ((value.toFloat() * 10f).roundToInt() + 1) + " ,  "+value)

            // Same mapping as setData: index = round(value × 10) + 1. For example, 2.5 gives 25 +
            // 1 = 26.
            scale_picker.setValue((value.toFloat() * 10f).roundToInt() + 1)

            updateData()

        }
        // The keyboard is hidden whether the input was accepted or not.
        Handler().postDelayed(Runnable {
            mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)
        }, 100)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Both a grant and a denial lead to onShareView; shareView was already set by onShare
        // before the request.
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }

    // Hides the toolbar, the button and the quantity row, and collapses that row to 0×0 so the
    // capture shows only the details; store restores all of them in its finally block. The 200 ms
    // delay lets a layout pass apply the hidden state first. Without the write permission it
    // requests both storage permissions and returns. The capture then resumes from
    // onRequestPermissionsResult, with the views still hidden until then.
    private fun onShare() {
        toolbar.visibility = View.GONE
        tvButton.visibility = View.GONE
        llQuantity.visibility = View.GONE
        val params = LinearLayout.LayoutParams(0, 0)
        llQuantity.layoutParams = params

        Handler().postDelayed(Runnable {
            // Kept in a field because onShareView may run later from the permission callback
            // rather than from this Runnable.
            shareView = llDetailView

            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        PERMISSIONS_STORAGE_FOR_GALLERY,
                        STORAGE_PERMISSION
                    );
                    return@Runnable
                }
            }
            onShareView()
        }, 200)
    }

    // Needs shareView to have been set by onShare; with it null, getScreenShot throws on the !!.
    fun onShareView() {
        val screenShot = getScreenShot(shareView)
        store(screenShot)
    }

    // Captures the root view rather than the given view, so the bitmap covers the whole window. It
    // turns on the drawing cache and returns the cached bitmap directly.
    private fun getScreenShot(view: View?): Bitmap {
        val screenView = view!!.rootView
        screenView.isDrawingCacheEnabled = true
        val drawingCache = screenView.drawingCache

        return drawingCache
    }

    // Writes the bitmap as PNG, where the quality argument has no effect, then hands the file to
    // shareImage. If getOutputMediaFile returned null, the first file!! throws and the catch shows
    // "Unable to share". If createNewFile returns false, nothing is shared and no toast appears.
    // An existing file of the same name is deleted first, so two shares in the same minute reuse
    // one path.
    private fun store(bm: Bitmap) {
        val file = getOutputMediaFile()
        try {
            if (file!!.exists())
                file!!.delete()
            if (file!!.createNewFile()) {
                val fos = FileOutputStream(file)
                bm.compress(Bitmap.CompressFormat.PNG, 85, fos)
                fos.flush()
                fos.close()
                shareImage(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Unable to share", Toast.LENGTH_SHORT).show()
        } finally {
            // The hidden views are restored whether or not the write succeeded.
            toolbar.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE
            tvButton.visibility = View.VISIBLE
            // Undoes the 0×0 params set in onShare.
            val params = LinearLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            llQuantity.layoutParams = params
        }
    }

    // Builds the app's folder under the external storage root and creates it if missing, returning
    // null if that fails. The file name carries the current time to the minute in the pattern
    // ddMMyyyy_HHmm.
    private fun getOutputMediaFile(): File? {
        val folderPath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context!!.packageName + "/files"
        val folder = File(folderPath)
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null
            }
        }
        val s = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val fileName = "MI_$s.png"
        return File(folder.path + File.separator + fileName)
    }

    private fun shareImage(file: File) {
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        val uri: Uri? = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val intent: Intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the receiving app read the content URI without storage permission of its own.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(uri, context!!.getContentResolver().getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(
                Intent.EXTRA_TEXT, "Foodie Friends- Be informed of " +
                        "the nutritional value of the foods you eat! Find out on FitApp. http://www.fitapp.example"
            )
            try {
                // If no app can take the chooser intent, the user sees "No App Available" instead
                // of a crash.
                startActivity(Intent.createChooser(intent, "Share Goal"))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each argument is optional. json_data is parsed into dto with Gson, and selected_date
        // falls back to today's date from Utilities. With no arguments at all, every field keeps
        // its default, so selectedDate stays empty.
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                var dataString = bundle!!.getString("json_data")
                if (dataString != null) {
                    dto = Gson().fromJson(dataString, object : TypeToken<MealsDTO>() {}.type)
                }
            }
            if (bundle!!.containsKey("type")) {
                // The !! throws if the key is present but holds null.
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("isEdited")) {
                isEdited = bundle!!.getBoolean("isEdited")
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
                Log.i("Selected Days", "Selected Days >> " + selectedDate)
            } else {
                selectedDate = Utilities.getDateByFormat()!!
            }
        }
    }

    // Runs on every text change in et_quantity. The raw text is always kept in selectedManualValue
    // for addFood. Empty text shows a toast and non-numeric text is ignored. A number above 2000
    // only shows a toast. Any other number becomes selectedValue and refreshes the labels, without
    // moving the scale picker.
    private fun inputManualQuantity(quantity: String) {
        isFromDialog = true
        selectedManualValue = quantity
        if (quantity.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (quantity.toFloatOrNull() == null) {
            // Partial input such as a lone decimal point is not a number yet.
        } else if (quantity.toFloat() > 2000 || quantity.toFloat().equals("0.0")) {
            Toast.makeText(
                activity,
                "Please enter quantity between 1 - 2000",
                Toast.LENGTH_SHORT
            ).show()
        } else {

            selectedValue = "" + quantity
            Log.i("OnEdited", "OnEdited onConfirm >> "  + ((quantity.toFloat() * 10f).roundToInt() + 1) + " ,  "+quantity)
            updateData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }

    // mgr must be set here before onCancel or onConfirm can use it. initView relies on the fields
    // onCreate parsed from the arguments. The text watcher is attached after initView, but in edit
    // mode setData runs later from the database callback, so its setText also passes through the
    // watcher.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)

        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        initHeader()
        log(this.javaClass.name, "meal detail called")
        initView()
        bundle = arguments

        appSession!!.isShowWelcomeScreen = false


        // Only afterTextChanged does work; the other two overrides exist because TextWatcher
        // requires them.
        et_quantity.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                inputManualQuantity(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


    private fun initHeader() {
        // Does nothing while detached. Otherwise the cast requires the host to be MainActivity,
        // whose header, options and tabs are hidden and whose title is cleared.
        if (activity == null) return

        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setHeaderOptionVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }


    // Wires every clickable view to onClick. In edit mode it shows the manual field, loads the
    // food by dto.fId on the io scheduler, and on the main thread builds a new MealsDTO. That copy
    // keeps uuid, fId, unit and quantity from the passed entry and takes the rest, including the
    // units JSON, from the database row; setData runs afterwards. Otherwise setData runs at once
    // on the argument dto. Any exception is only logged.
    private fun initView() {
        try {

            ivEditUnit.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            tvDone.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            iv_cancel.setOnClickListener(this)
            unitAdapter = ScaleAdapter(activity!! as Activity, unitList)
            if (isEdited){
                scale_picker.setVisibility(View.GONE)
                ll_manual.setVisibility(View.VISIBLE)

                val subjectDB = Observable.create<DBFood> { emitter ->
                    val dataBase = BaseDB.getInstance(activity!!)
                    val sessionDao = dataBase!!.foodDAO()
                    val session = sessionDao.getFoodById(dto.fId)
                    // Emits one value and never completes; the single onNext is all the subscriber
                    // needs.
                    emitter.onNext(session)
                }
                subjectDB.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        }, onNext = {
                            var dto1 = MealsDTO()
                            dto1.uuid = dto.uuid
                            dto1.fId = dto.fId
                            dto1.unit = dto.unit
                            dto1.quantity = dto.quantity

                            dto1.id = it.id.toInt()
                            dto1.name = it.name
                            dto1.image = it.image
                            dto1.keywords = it.keywords
                            dto1.status = it.status
                            var units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(
                                it.units,
                                object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                            )
                            dto1.units = units
                            dto = dto1
                            setData()
                        })
            }
            else{
                setData()
            }

        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // tvDone always passes an empty string, so addFood picks its quantity from isFromDialog and
    // the stored fields. tvButton opens FoodReminder with this fragment as target and request code
    // 9091. ivEditUnit sets the text to "0", which fires the watcher and turns isFromDialog on.
    // iv_cancel only swaps the views back; isFromDialog stays as it was until the scale picker
    // moves.
    override fun onClick(v: View?) {
        if (v == ivBack)
            activity!!.onBackPressed()
        else if (v == tvDone)
            addFood("")
        else if (v == ivShare)
            onShare()
        else if (v == tvButton) {
            fragment = FoodReminder()
            fragment!!.setTargetFragment(this@MealDetail, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
        }
        else if (v == ivEditUnit){
            scale_picker.setVisibility(View.GONE)
            ll_manual.setVisibility(View.VISIBLE)
            et_quantity.setText("0")
            et_quantity.setPressed(true)
        }
        else if (v == iv_cancel){
            scale_picker.setVisibility(View.VISIBLE)
            ll_manual.setVisibility(View.GONE)
            et_quantity.requestFocus()
        }

    }

    // Rebuilds the unit lists from dto.units and, in edit mode, positions both pickers from the
    // saved entry. It then refreshes the labels, sets the ranges, formatters and listeners, and
    // loads the image with Picasso. Any exception is logged and stops the remaining steps.
    private fun setData() {
        try {
            log(
                this.javaClass.name,
                "image " + dto.image + ", quantity: " + dto.quantity + ", unit: " + dto.unit
            )
            tvFoodName.text = Utilities.upperCaseFirst(dto.name)
            unitList.clear()
            unitListS.clear()
            for (el in dto.units) {
                log(this.javaClass.name, " name: " + el.unitValue[0])
                var du = UtilityDTO()
                du.title = el.unit
                du.isChecked = false
                unitList.add(du)
                unitListS.add(el.unit)
            }

            if (isEdited) {

                Log.i("OnEdited", "OnEdited IsEdited Before" + dto.quantity)
                // Saved quantity to picker value: for example "1.5" gives round(15.0) + 1 = 16, so
                // scalePos becomes 15.
                val scaleIndex = (dto.quantity.toFloat() * 10).roundToInt() + 1
                Log.i("OnEdited", "OnEdited IsEdited After" + scaleIndex)

                log(this.javaClass.name, "Scale index for " + dto.quantity + " is " + scaleIndex)

                scale_picker.setMaxValue(activity!!.resources.getStringArray(R.array.mealScaleArray).size)
                scale_picker.setDisplayedValues(activity!!.resources.getStringArray(R.array.mealScaleArray))
                scalePos = scaleIndex - 1
                // Plus one because picker values are one-based; a saved unit that is missing from
                // the list gives -1 + 1 = 0.
                val unit = unitListS.indexOf(dto.unit) + 1
                log(this.javaClass.name, "Scale index for is " + unit)

                unit_picker.setValue(unit)
                unitPos = unit - 1
                et_quantity.setText(dto.quantity)
                // Called directly as well as through the watcher so that selectedValue and
                // isFromDialog reflect the saved quantity before updateData runs.
                inputManualQuantity(dto.quantity)

            } else {
                scale_picker.setVisibility(View.VISIBLE)
                ll_manual.setVisibility(View.GONE)            }
            updateData()
            log(this.javaClass.name, "size of scale list " + mStringArray.size)
            // The range equals the array length, so picker value v displays array element v - 1,
            // matching scalePos = newVal - 1.
            scale_picker.setMaxValue(activity!!.resources.getStringArray(R.array.mealScaleArray).size)
            scale_picker.setDisplayedValues(activity!!.resources.getStringArray(R.array.mealScaleArray))


            scale_picker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
                isFromDialog = false
                scalePos = newVal - 1
                Log.i("ValueOftheUnit", "Scale Position Unit Pos > " + unitPos + "  New Value > " + newVal)
                updateData()
                log(this@MealDetail.javaClass.name, "current scale posi " + newVal)
            })

            log(this.javaClass.name, "size of unit list " + unitListS.size)
            unit_picker.setMaxValue(unitListS.size)
            // Turns the one-based picker value into the unit name shown to the user.
            unit_picker.setFormatter(NumberPicker.Formatter { value -> unitListS[value - 1] })


            // Changing the unit leaves isFromDialog alone, so the same quantity is re-priced in
            // the new unit.
            unit_picker.setOnValueChangedListener(NumberPicker.OnValueChangeListener { picker, oldVal, newVal ->
                unitPos = newVal - 1
                Log.i("ValueOftheUnit","Unit Position"+unitPos)
                updateData()
                log(this@MealDetail.javaClass.name, "current unit posi " + newVal)
            })
            Picasso.get().load(dto.image).into(ivImage)

        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Formats with pattern "#.##" and US symbols, so the separator is always a dot that
    // Double.valueOf can parse. For example, 3.14159 becomes "3.14" and then 3.14; 2.0 becomes "2"
    // and then 2.0.
    fun roundTwoDecimals(d: Double): Double {
        val twoDForm = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        return java.lang.Double.valueOf(twoDForm.format(d))
    }


    // First sets selectedPosition from selectedValue or from the scale label at scalePos, then
    // fills every nutrient label for the unit at unitPos. Minor nutrients whose value is 0 hide
    // their row. Any exception, such as an index out of range or a number that fails to parse, is
    // logged, and the labels keep their earlier text.
    private fun updateData() {
        try {
                // Nutrient values of gram and ml units are given per 100, other units per single unit
                if (!dto.units[unitPos].unitValue.equals("gram") && !dto.units[unitPos].unitValue.equals("ml")) {
                    if (isFromDialog) {
                        selectedPosition = Utilities.getFloat(selectedValue)

                    } else {
                        selectedPosition =
                            Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])

                    }

                    var valueInGrams =
                        (dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat()) * selectedPosition


                    var calories =
                        (selectedPosition * (dto.units[0].calories.toFloat() / dto.units[0].inGrams.toFloat()))

                    // Per-unit branch. For a quantity of 2, inGrams 150 and calories 80, this
                    // shows "300.0", then the unitValue of units[0], then "- 160.00 Cal".
                    tvFoodCal.text =
                        "" + (selectedPosition * dto.units[unitPos].inGrams.toFloat()) + " " + dto.units[0].unitValue + " - " + String.format(
                            "%.2f",
                            selectedPosition * dto.units[unitPos].calories.toFloat()
                        ) + " Cal"
                    Log.i("MealDetail", "valueInGrams-------" + valueInGrams +" -   "+dto.units[unitPos].protein.toFloat()+"  --  " +selectedPosition)

                    // Per-unit values are multiplied directly: for example, protein 3.5 at
                    // quantity 2 shows "7.00gm".
                    tvProteins.text = getValueForOther(dto.units[unitPos].protein.toFloat(), selectedPosition)
                    tvCarbs.text = getValueForOther(dto.units[unitPos].carbs.toFloat(), selectedPosition)
                    tvFats.text = getValueForOther(dto.units[unitPos].fats.toFloat(), selectedPosition)
                    tvFiber.text = getValueForOther(dto.units[unitPos].fiber.toFloat(), selectedPosition)
                    if (dto.units[unitPos].energy.toFloat() == 0.0f) {
                        llEnergy.visibility = View.GONE
                    } else {
                        llEnergy.visibility = View.VISIBLE
                        tvEnergy.text = getValueForOther(dto.units[unitPos].energy.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].moisture.toFloat() == 0.0f) {
                        llMoisture.visibility = View.GONE
                    } else {
                        llMoisture.visibility = View.VISIBLE
                        tvMoisture.text = getValueForOther(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].minerals.toFloat() == 0.0f) {
                        llMinerals.visibility = View.GONE
                    } else {
                        llMinerals.visibility = View.VISIBLE
                        tvMinerals.text = getValueForOther(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].calcium.toFloat() == 0.0f) {
                        llCalcium.visibility = View.GONE
                    } else {
                        llCalcium.visibility = View.VISIBLE
                        tvCalcium.text = getValueForOther(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].phosphorous.toFloat() == 0.0f) {
                        llPhosphorous.visibility = View.GONE
                    } else {
                        llPhosphorous.visibility = View.VISIBLE
                        tvPhosphorous.text = getValueForOther(
                            dto.units[unitPos]
                                .phosphorous.toFloat(),
                            selectedPosition
                        )
                    }
                    if (dto.units[unitPos].iron.toFloat() == 0.0f) {
                        llIron.visibility = View.GONE
                    } else {
                        llIron.visibility = View.VISIBLE
                        tvIron.text = getValueForOther(dto.units[unitPos].iron.toFloat(), selectedPosition)
                    }
                } else {
                    if (isFromDialog) {
                        selectedPosition = Utilities.getFloat(selectedValue)
                    } else {
                        selectedPosition =
                            Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])
                    }
                    // Per-100 branch. For calories 250 and a quantity of 40, it shows "40.0", then
                    // units[0].unitValue, then "- 100.0 Cal" after roundTwoDecimals.
                    tvFoodCal.text = "" + selectedPosition + " " + dto.units[0].unitValue + " - " +
                            roundTwoDecimals(((dto.units[unitPos].calories.toFloat() / 100) * selectedPosition).toDouble()) + " Cal"
                    // Per-100 values are scaled by quantity / 100: for example, protein 12 at 40
                    // shows "4.80gm".
                    tvProteins.text = getValue(dto.units[unitPos].protein.toFloat(), selectedPosition)
                    tvCarbs.text = getValue(dto.units[unitPos].carbs.toFloat(), selectedPosition)
                    tvFats.text = getValue(dto.units[unitPos].fats.toFloat(), selectedPosition)
                    tvFiber.text = getValue(dto.units[unitPos].fiber.toFloat(), selectedPosition)
                    if (dto.units[unitPos].energy.toFloat() == 0.0f) {
                        llEnergy.visibility = View.GONE
                    } else {
                        llEnergy.visibility = View.VISIBLE
                        tvEnergy.text = getValue(dto.units[unitPos].energy.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].moisture.toFloat() == 0.0f) {
                        llMoisture.visibility = View.GONE
                    } else {
                        llMoisture.visibility = View.VISIBLE
                        tvMoisture.text = getValue(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].minerals.toFloat() == 0.0f) {
                        llMinerals.visibility = View.GONE
                    } else {
                        llMinerals.visibility = View.VISIBLE
                        tvMinerals.text = getValue(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].calcium.toFloat() == 0.0f) {
                        llCalcium.visibility = View.GONE
                    } else {
                        llCalcium.visibility = View.VISIBLE
                        tvCalcium.text = getValue(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].phosphorous.toFloat() == 0.0f) {
                        llPhosphorous.visibility = View.GONE
                    } else {
                        llPhosphorous.visibility = View.VISIBLE
                        tvPhosphorous.text = getValue(dto.units[unitPos].phosphorous.toFloat(), selectedPosition)
                    }
                    if (dto.units[unitPos].iron.toFloat() == 0.0f) {
                        llIron.visibility = View.GONE
                    } else {
                        llIron.visibility = View.VISIBLE
                        tvIron.text = getValue(dto.units[unitPos].iron.toFloat(), selectedPosition)
                    }
                }
            }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onDestroy() {
        // Reports result code 1 with an empty Intent to whichever fragment set itself as target,
        // before the fragment is torn down.
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, 1, Intent())
        }
        super.onDestroy()
    }

    // Any result delivered here, for example by a fragment this one targeted, re-hides the host
    // header and reruns initView. In edit mode that reloads the food from the database and
    // rebuilds the pickers.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (activity == null) return

        initHeader()
        initView()
    }

    // The typed path (isFromDialog) takes selectedValue, or the scale label when that is empty,
    // and validates the raw text: empty, non-numeric, above 2000 or zero only shows a toast. The
    // picker path takes inputQuantity or the scale label and rejects values of 0 or less. Both
    // paths build a DBUserMeal and save it on the io scheduler. A new entry then shows the success
    // dialog; an edited one notifies the target with (1, 7070) and goes back.
    private fun addFood(inputQuantity: String) {
        if (isFromDialog) {
            var value: Float = 0.0f
            if (selectedValue.equals("")) {
                value =
                    Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])
            } else {
                value = selectedValue.toFloat()
            }

            Log.i("Position Value", "Position Value >> " + selectedValue + "     >>  " + value)
            Log.i("SelectedmanulaValues", "SelectedmanulaValues >> " + selectedManualValue)

            if (selectedManualValue.equals("") || selectedManualValue == null) {
                Toast.makeText(
                        activity,
                        "Please enter quantity between 1 - 2000",
                        Toast.LENGTH_SHORT
                ).show()
            } else {
                if (selectedManualValue.toFloatOrNull() == null || selectedManualValue.toFloat() > 2000 || selectedManualValue.toFloat() == 0.0f) {
                    Toast.makeText(
                        activity,
                        "Please enter quantity between 1 - 2000",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    updateData()
                    var dbUserMeal = DBUserMeal()
                    var protenins = getValue(dto.units[unitPos].protein.toFloat(), value)

                    // Requires a signed-in user in appSession; the !! throws on the main thread
                    // otherwise.
                    dbUserMeal.userId = appSession!!.user!!.id.toString()
                    dbUserMeal.uuid = UUID.randomUUID().toString()
                    dbUserMeal.fId = dto.units[unitPos].foodsId
                    dbUserMeal.name = dto.name
                    dbUserMeal.subId = dto.units[unitPos].id.toString()
                    dbUserMeal.unit = dto.units[unitPos].unit

                    // Gram and ml units store totals per 100: calories 250 at 40 gives 100.0.
                    // Other units multiply directly: calories 80 at 2 gives 160.0.
                    if (dto.units[unitPos].unitValue.equals("gram") ||
                        dto.units[unitPos].unitValue.equals("ml")
                    ) {
                        dbUserMeal.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), value)
                        dbUserMeal.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), value)
                        dbUserMeal.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), value)
                        dbUserMeal.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), value)
                        dbUserMeal.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), value)
                        // Stores the quantity as a string: the scale label when nothing was typed,
                        // otherwise the typed value.
                        if (selectedValue.equals(""))
                            dbUserMeal.quantity =
                                activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                        else
                            dbUserMeal.quantity = selectedValue

                    } else {
                        dbUserMeal.calories = (value.toFloat() * dto.units[unitPos].calories.toFloat()).toDouble()
                        dbUserMeal.protein = (value.toFloat() * dto.units[unitPos].protein.toFloat()).toDouble()
                        dbUserMeal.carbs = (value.toFloat() * dto.units[unitPos].carbs.toFloat()).toDouble()
                        dbUserMeal.fats = (value.toFloat() * dto.units[unitPos].fats.toFloat()).toDouble()
                        dbUserMeal.fiber = (value.toFloat() * dto.units[unitPos].fiber.toFloat()).toDouble()

                        if (selectedValue.equals("")) {
                            dbUserMeal.quantity =
                                activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                        } else {
                            dbUserMeal.quantity = selectedValue
                        }


                    }

                    dbUserMeal.mealType = type
                    dbUserMeal.date = selectedDate
                    // time receives the same string as date.
                    dbUserMeal.time = selectedDate

                    var dataBase: BaseDB? = BaseDB.getInstance(activity!!)
                    // The database is fetched again inside the emitter if the first lookup
                    // returned null.
                    val userFoodUpdated = Observable.create<Long> { emitter ->
                        if (dataBase == null) {
                            dataBase = BaseDB.getInstance(activity!!)
                        }
                        if (!isEdited)
                            emitter.onNext(dataBase!!.userMealsDAO().addSingleMeal(dbUserMeal))
                        else {
                            log(
                                this@MealDetail.javaClass.name,
                                "update with uuid " + dto.uuid + " is : " + emitter
                            )
                            log(this@MealDetail.javaClass.name, "update with date " + selectedDate)
                            // An edit is a delete followed by an insert under the old uuid, marked
                            // "uploaded". If the insert fails after the delete, the old row is
                            // already gone.
                            dataBase!!.userMealsDAO().deleteMealsById("delete", dto.uuid)

                            dbUserMeal.uploadStatus = "uploaded"
                            dbUserMeal.uuid = dto.uuid
                            Log.i("IsEdited", "IsEdited >> " + dataBase)

                            emitter.onNext(dataBase!!.userMealsDAO().addSingleMeal(dbUserMeal))
                        }


                    }
                    userFoodUpdated.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onError = {
                                it.printStackTrace()
                            }, onNext = {

                                if (!isEdited) {
                                    // food_image receives the unit name rather than an image, as
                                    // the call stands.
                                    var a2fActionDialog = A2FActionDialog.newInstance(
                                        page_name = "In App Food Quantity",
                                        addedFood = true,
                                        food_name = dbUserMeal.name,
                                        food_image = dbUserMeal.unit,
                                        food_protein = dbUserMeal.protein.toString() + " gm",
                                        food_calories = dbUserMeal.calories.toString(),
                                        isLogMealEntry = 1
                                    )
                                    if (activity != null) {
                                        val manager = (activity as MainActivity).supportFragmentManager
                                        val transaction = manager.beginTransaction()
                                        a2fActionDialog.show(transaction, "Success Dailogs")
                                    }


                                } else {
                                    if (getTargetFragment() != null) {
                                        // Result code 7070 with request code 1 tells the target
                                        // that an existing entry was replaced.
                                        getTargetFragment()!!.onActivityResult(1, 7070, Intent())
                                    }

                                    activity!!.onBackPressed()

                                }
                            })
                }
            }
        } else {
            // Reached only when the scale picker is the quantity source; an empty inputQuantity,
            // which is what onClick always passes, means the current scale label is used.
            var value: Float = 0.0f
            if (inputQuantity.equals("")) {
                value =
                    Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]!!)
            } else {
                value = inputQuantity.toFloat()
            }
            // Rejects only non-positive values; the picker path has no upper bound check here.
            if(value <=0) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                Log.i("quantity", "quantity in New >> ")

                updateData()
                var dbUserMeal = DBUserMeal()
                var protenins = getValue(dto.units[unitPos].protein.toFloat(), value)

                dbUserMeal.userId = appSession!!.user!!.id.toString()
                dbUserMeal.uuid = UUID.randomUUID().toString()
                dbUserMeal.fId = dto.units[unitPos].foodsId
                dbUserMeal.name = dto.name
                dbUserMeal.subId = dto.units[unitPos].id.toString()
                dbUserMeal.unit = dto.units[unitPos].unit

                if (dto.units[unitPos].unitValue.equals("gram") ||
                    dto.units[unitPos].unitValue.equals("ml")
                ) {
                    dbUserMeal.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), value)
                    dbUserMeal.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), value)
                    dbUserMeal.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), value)
                    dbUserMeal.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), value)
                    dbUserMeal.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), value)

                    if (inputQuantity.equals("")) {
                        dbUserMeal.quantity =
                            activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    } else {
                        dbUserMeal.quantity = inputQuantity
                    }


                } else {
                    dbUserMeal.calories = (value.toFloat() * dto.units[unitPos].calories.toFloat()).toDouble()
                    dbUserMeal.protein = (value.toFloat() * dto.units[unitPos].protein.toFloat()).toDouble()
                    dbUserMeal.carbs = (value.toFloat() * dto.units[unitPos].carbs.toFloat()).toDouble()
                    dbUserMeal.fats = (value.toFloat() * dto.units[unitPos].fats.toFloat()).toDouble()
                    dbUserMeal.fiber = (value.toFloat() * dto.units[unitPos].fiber.toFloat()).toDouble()


                    if (inputQuantity.equals(""))
                        dbUserMeal.quantity =
                            activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    else
                        dbUserMeal.quantity = inputQuantity


                }

                dbUserMeal.mealType = type
                dbUserMeal.date = selectedDate
                dbUserMeal.time = selectedDate

                var dataBase: BaseDB? = BaseDB.getInstance(activity!!)
                // Same insert-or-replace sequence as the typed path, running on the io scheduler
                // and emitting the id that addSingleMeal returns.
                val userFoodUpdated = Observable.create<Long> { emitter ->
                    if (dataBase == null) {
                        dataBase = BaseDB.getInstance(activity!!)
                    }
                    if (!isEdited)
                        emitter.onNext(dataBase!!.userMealsDAO().addSingleMeal(dbUserMeal))
                    else {
                        log(
                            this@MealDetail.javaClass.name,
                            "update with uuid " + dto.uuid + " is : " + emitter
                        )
                        dataBase!!.userMealsDAO().deleteMealsById("delete", dto.uuid)

                        dbUserMeal.uploadStatus = "uploaded"
                        dbUserMeal.uuid = dto.uuid
                        emitter.onNext(dataBase!!.userMealsDAO().addSingleMeal(dbUserMeal))
                    }


                }
                userFoodUpdated.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        }, onNext = {

                            if (!isEdited) {
                                var a2fActionDialog = A2FActionDialog.newInstance(
                                    page_name = "In App Food Quantity",
                                    addedFood = true,
                                    food_name = dbUserMeal.name,
                                    food_image = dbUserMeal.unit,
                                    food_protein = dbUserMeal.protein.toString() + " gm",
                                    food_calories = dbUserMeal.calories.toString(),
                                    isLogMealEntry = 1
                                )
                                if (activity != null) {
                                    val manager = (activity as MainActivity).getSupportFragmentManager()
                                    val transaction = manager.beginTransaction()
                                    a2fActionDialog.show(transaction, "Success Dailogs")
                                }


                            } else {
                                if (getTargetFragment() != null) {
                                    getTargetFragment()!!.onActivityResult(1, 7070, Intent())
                                }

                                activity!!.onBackPressed()

                            }
                        })

            }


        }
    }

    // Scales a per-100 value: (12 / 100) × 40 gives "4.80gm". String.format uses the device's
    // default locale.
    fun getValue(unitValue: Float, quantity: Float): String {
        return String.format("%.2f", ((unitValue / 100) * quantity)) + "gm"
    }

    // Scales a per-unit value: 3.5 × 2 gives "7.00gm".
    fun getValueForOther(unitValue: Float, quantity: Float): String {
        return String.format("%.2f", (unitValue * quantity)) + "gm"
    }

    // Same per-100 scaling as getValue, but returned unformatted as a Double for storage: 250 at
    // 40 gives 100.0.
    private fun getFinalValue(toFloat: Float, position: Float): Double {
        val value = (toFloat / 100) * position
        return value.toDouble()
    }

    // Intentionally empty; the interface requires it, and nothing in this fragment reacts to
    // scroll changes.
    override fun onCurrentItemChanged(
        viewHolder: RecyclerView.ViewHolder?,
        adapterPosition: Int
    ) {

    }
}
