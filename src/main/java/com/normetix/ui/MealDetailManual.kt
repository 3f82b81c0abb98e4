/*
 * Shows one food's nutrient values for a chosen quantity and unit, saves the choice as a meal
 * entry, and can share a screenshot of the detail view. onCreate reads the arguments into dto, the
 * meal type and the date. onViewCreated then builds the quantity labels and, through initView and
 * setData, wires two pickers and a manual quantity field. Every picker change or valid typed
 * quantity goes through updateData, which reads scalePos or selectedValue, unitPos and dto.units
 * to redraw the labels. addFood turns the same state into a DBUserMeal and writes it on an IO
 * thread, replacing the old row when editing.
 */
package com.normetix.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.normetix.roundview.RoundTextView
import com.normetix.roundview.RoundedImageView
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import kotlin.math.roundToInt

/**
 * Fragment whose state lives in its fields: dto holds the food and its units, and scalePos and
 * unitPos are zero-based indexes derived from the two pickers. isFromDialog chooses whether the
 * quantity comes from the typed selectedValue or from the scale labels. It also receives dialog
 * callbacks through onCancel and onConfirm, and it sends a result to its target fragment when
 * destroyed.
 */
class MealDetailManual : BaseFragment(), View.OnClickListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
        ActivityCompat.OnRequestPermissionsResultCallback, DialogUpdateUnit.OnDialogStepsGoalSetListener {

    /**
     * Set from the "isEdited" argument. When true, initView reloads the food from the database,
     * setData preselects the saved quantity and unit, and addFood replaces the stored row under
     * dto.uuid instead of inserting a new one.
     */
    private var isEdited = false
    /**
     * True once a quantity is submitted by typing or through the dialog, even when that input is
     * rejected; a scale picker change sets it back to false. updateData and addFood read it to
     * prefer selectedValue over the scale label.
     */
    var isFromDialog = false
    /**
     * Zero-based index into mStringArray, kept as the scale picker value minus one.
     */
    private var scalePos: Int = 0
    /**
     * Quantity last computed by updateData, used as the multiplier for every displayed nutrient.
     */
    private var selectedPosition = 0f
    /**
     * Set in onShare just before capture; getScreenShot draws this view's root view, not only this
     * layout.
     */
    private var shareView: View? = null

    private var unitAdapter: ScaleAdapter? = null
    /**
     * Zero-based index into dto.units, kept as the unit picker value minus one.
     */
    private var unitPos = 0
    private var unitList = ArrayList<UtilityDTO>()
    /**
     * Unit names in dto.units order; the unit picker formatter and the indexOf lookup in setData
     * both depend on this order.
     */
    private var unitListS = ArrayList<String>()
    /**
     * Meal type from the arguments, stored as mealType on save.
     */
    private var type = ""
    /**
     * Parsed from the arguments, then replaced whole in edit mode once the stored food loads.
     */
    private var dto = MealsDTO()
    /**
     * Last typed quantity that passed validation; it stays empty until then, and addFood falls
     * back to the scale label while it is empty.
     */
    private var selectedValue=""
    /**
     * Written into both the date and the time of the saved meal, and passed to MainActivity after
     * saving.
     */
    private var selectedDate=""

    /**
     * Closes the soft keyboard 200 ms after the dialog is dismissed, using the back button's
     * window token; mgr is set in onViewCreated, so this must not run before that.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 200)
    }

    /**
     * Validates a quantity from the dialog: empty text, or a value above 2000 or equal to zero,
     * shows a toast and changes nothing else. A valid value is kept in selectedValue and moves the
     * scale picker to round(value*10)+1; for "2.5" that is 26, whose scalePos 25 indexes the label
     * "2.5".
     */
    override fun onConfirm(value:String) {
        isFromDialog = true
        if (value.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (value.toFloat() > 2000 || value.toFloat() == 0f) {
            Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
        } else {
            selectedValue=value
            // The maximum is set to the last label index before setValue, so the target value lies
            // inside the picker range.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).setMaxValue(mStringArray.size-1)
            Log.i("OnEdited","OnEdited onConfirm >> "+(value.toFloat() * 10).roundToInt().plus(1)+" ,  "+value)

            requireView().findViewById<NumberPicker>(R.id.scale_picker).setValue((value.toFloat() * 10).roundToInt().plus(1))
            // isFromDialog is already true, so updateData reads selectedValue rather than the
            // label at scalePos, which this method does not change.
            updateData()
        }
        // The keyboard is closed whether or not the value was accepted.
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 100)
    }

    /**
     * Always empty; it serves only as the source list for the toArray call in initView.
     */
    val mStringList = ArrayList<String>()

    /**
     * 20002 labels; initView fills index i with i/10, giving 0.0 through 2000.1.
     */
    var mStringArray = arrayOfNulls<String>(10000 * 2 + 2)

    /**
     * Hides the toolbar, reminder button and quantity row, and collapses the row to zero size, so
     * they are left out of the screenshot. The capture waits 200 ms so the layout change can take
     * effect first. It then either asks for storage permission or captures directly.
     */
    private fun onShare() {
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvButton).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.GONE
        val params = LinearLayout.LayoutParams(0, 0)

        requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams = params
        Handler().postDelayed({
            shareView = requireView().findViewById<LinearLayout>(R.id.llDetailView)
            // When write permission is missing, the result arrives in onRequestPermissionsResult,
            // which continues the share.
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION)
            } else {
                onShareView()
            }
        }, 200)
    }

    private val STORAGE_PERMISSION = 1
    /**
     * Read and write storage permissions are requested together under request code
     * STORAGE_PERMISSION.
     */
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Continues the share for STORAGE_PERMISSION without reading grantResults; if the file write
     * then fails, the catch in store shows a toast and restores the hidden views.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }

    /**
     * Requires shareView to have been set by onShare, because getScreenShot dereferences it with
     * !!.
     */
    fun onShareView() {
        val bitmap = getScreenShot(shareView)

        store(bitmap)
    }

    /**
     * Turns on the drawing cache of the root view and returns the cached bitmap, so the image
     * covers the whole window content that shareView belongs to.
     */
    private fun getScreenShot(view: View?): Bitmap {
        val v = view!!.rootView
        v.isDrawingCacheEnabled = true
        val bitmap = v.drawingCache
        return bitmap
    }

    /**
     * Writes the bitmap as PNG to the file from getOutputMediaFile and hands it to shareImage,
     * then shows and resizes the views that onShare hid. A null file throws into the catch, so a
     * folder that cannot be created also ends in the "Unable to share" toast.
     */
    private fun store(bm: Bitmap) {
        try {

            var outputMediaFile = getOutputMediaFile()

            if (outputMediaFile == null) {
                throw NullPointerException()
            } else if (outputMediaFile.exists()) {
                outputMediaFile.delete()
            }

            // Views are restored when the file was created, or by the catch below on any exception.
            if (outputMediaFile.createNewFile()) {
                var fileOutPutStream = FileOutputStream(outputMediaFile)
                // PNG is lossless, so the quality argument 85 does not change the output.
                bm.compress(Bitmap.CompressFormat.PNG, 85, fileOutPutStream)
                fileOutPutStream.flush()
                fileOutPutStream.close()
                shareImage(outputMediaFile)

                requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvButton).visibility = View.VISIBLE
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams = params
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Unable to share", Toast.LENGTH_SHORT).show()
            requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvButton).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/files, creating it when needed and
     * returning null if that fails. The file name is MI_ plus the current day, month, year, hour
     * and minute, so names have one-minute resolution; the file itself is not created here.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + context!!.packageName
                + "/files")

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val mediaFile: File
        val mImageName = "MI_$timeStamp.png"
        mediaFile = File(mediaStorageDir.path + File.separator + mImageName)
        return mediaFile
    }

    /**
     * Wraps the file in a content URI from FileProvider with the given authority, which must match
     * a provider declared for the app. It sends the URI with ACTION_SEND along with fixed text.
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the URI, and a missing handler
     * shows a toast instead of crashing.
     */
    private fun shareImage(file: File) {
        val uri = FileProvider.getUriForFile(context ?: throw NullPointerException(), "com.normetix.fileprovider", file)
        if (uri != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT, "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on MealPal. http://www.mealpal.example")
            try {
                startActivity(Intent.createChooser(intent, "Share Goal"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the arguments: json_data is parsed into dto, type and isEdited are copied, and
     * selected_date falls back to Utilities.getDateByFormat(). With no arguments at all, every
     * field keeps its default, including an empty selectedDate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {

            if (bundle!!.containsKey("json_data")) {
                val json = bundle!!.getString("json_data")
                if (json != null) {
                    val type = object : TypeToken<MealsDTO>() {}.type
                    dto = Gson().fromJson(json, type)
                }
            }
            if (bundle!!.containsKey("type")) {
                // A key that is present with a null string throws here instead of leaving type
                // empty.
                type = bundle!!.getString("type") ?: throw NullPointerException()
            }
            if (bundle!!.containsKey("isEdited")) {
                isEdited = bundle!!.getBoolean("isEdited")
            }
            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date") ?: throw NullPointerException()

                Log.i("Selected Days","Selected Days >> "+ selectedDate)
            }
            else{
                selectedDate=Utilities.getDateByFormat()
            }
        }


    }

    /**
     * Same checks as onConfirm, but non-numeric text fails toFloatOrNull and gets the range toast
     * instead of throwing. It runs after every edit of the quantity field, so clearing the field
     * shows the "Please enter quantity" toast.
     */
    private fun inputManualQuantity(value: String) {
        isFromDialog = true
        if (value.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (value.toFloatOrNull() == null || value.toFloat() > 2000 || value.toFloat() == 0f) {
            Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
        } else {
            selectedValue=value
            requireView().findViewById<NumberPicker>(R.id.scale_picker).setMaxValue(mStringArray.size-1)
            Log.i("OnEdited","OnEdited onConfirm >> "+(value.toFloat() * 10).roundToInt().plus(1)+" ,  "+value)

            requireView().findViewById<NumberPicker>(R.id.scale_picker).setValue((value.toFloat() * 10).roundToInt().plus(1))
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

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        // appSession, utilities and mgr are set before initView, because later callbacks use them
        // with !!.
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "meal detail called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false

        // Each keystroke is validated and, when valid, redraws the values immediately.
        requireView().findViewById<EditText>(R.id.et_quantity).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                inputManualQuantity(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Hides the host's header, header options and tabs and clears its title, returning quietly
     * when detached. The cast assumes the host is MainActivity.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val mainActivity = activity as MainActivity?
        mainActivity!!.setHeaderVisibility(View.GONE)
        mainActivity.setHeaderOptionVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
    }

    /**
     * Fills the quantity labels, registers click listeners, then shows the food. Any exception
     * here is printed and swallowed. onActivityResult calls this again, which repeats every step.
     */
    private fun initView() {
        try {
            // mStringList is empty, so toArray returns mStringArray itself, because it is large
            // enough, and the loop below overwrites every slot.
            mStringArray = mStringList.toArray(mStringArray)
            // Scale values 0.0, 0.1, 0.2, ... for the quantity picker
            for (i in mStringArray.indices){
                mStringArray[i]= (i/10.0).toString()
            }
            requireView().findViewById<ImageView>(R.id.ivEditUnit).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvDone).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvButton).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(this)
            unitAdapter = ScaleAdapter(activity!!, unitList)
            if (isEdited) {
                // In edit mode the food is reloaded by dto.fId on an IO thread and setData runs on
                // the main thread once it arrives; a load error is ignored and the screen stays
                // unfilled. The rebuilt entry keeps uuid, fId, unit and quantity from the saved
                // meal. It takes id, name, image, keywords, status and units from the stored food,
                // parsing units from a JSON string into a list of MealsDTO.Unit.
                Observable.create<DBFood> { emitter -> emitter.onNext(BaseDB.getInstance(activity!!)!!.foodDAO().getFoodById(dto.fId)) }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onError = {}, onNext = { food ->
                    val newDto: MealsDTO = MealsDTO()
                    newDto.uuid = dto.uuid
                    newDto.fId = dto.fId
                    newDto.unit = dto.unit
                    newDto.quantity = dto.quantity
                    newDto.id = food.id.toInt()
                    newDto.name = food.name
                    newDto.image = food.image
                    newDto.keywords = food.keywords
                    newDto.status = food.status


                    val type = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                    newDto.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(food.units, type)
                    dto = newDto
                    setData()

                })
            } else {
                setData()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches by comparing the clicked view with each view looked up by id. tvDone saves with
     * an empty quantity, so addFood takes it from selectedValue or the scale. ivEditUnit and
     * iv_cancel swap between the scale picker and the manual entry row.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<ImageView>(R.id.ivBack) -> {
                activity!!.onBackPressed()
            }
            requireView().findViewById<RoundTextView>(R.id.tvDone) -> {
                addFood("")
            }
            requireView().findViewById<ImageView>(R.id.ivShare) -> {
                onShare()
            }
            requireView().findViewById<TextView>(R.id.tvButton) -> {
                // FoodReminder gets this fragment as target with request code 9091 and is added on
                // top without removing this one.
                fragment = FoodReminder()
                fragment!!.setTargetFragment(this, 9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
            }
            requireView().findViewById<ImageView>(R.id.ivEditUnit) -> {
                requireView().findViewById<NumberPicker>(R.id.scale_picker).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_manual).visibility = View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.iv_cancel) -> {
                requireView().findViewById<NumberPicker>(R.id.scale_picker).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_manual).visibility = View.GONE
            }

        }
    }

    /**
     * Shows the name, rebuilds the two unit lists from dto.units, preselects saved values when
     * editing, and draws the values once. It then configures both pickers and loads the image. On
     * an exception it prints the trace and skips the rest of the setup.
     */
    private fun setData() {
        try {
            log(javaClass.name, "image " + dto.image + ", quantity: " + dto.quantity + ", unit: " + dto.unit)
            requireView().findViewById<TextView>(R.id.tvFoodName).text = Utilities.upperCaseFirst(dto.name)
            unitList.clear()
            unitListS.clear()
            for (j in 0 until dto.units.size) {
                val utility = UtilityDTO()
                utility.title = dto.units[j].unit
                utility.isChecked = false
                unitList.add(utility)
                unitListS.add(dto.units[j].unit)
            }

            if (isEdited) {
                Log.i("OnEdited", "OnEdited IsEdited Before" + dto.quantity)
                // Maps the saved quantity to a picker value: "1.5" gives round(15.0)+1 = 16, so
                // scalePos 15 points at the label "1.5".
                val i = (dto.quantity.toFloat() * 10).roundToInt().plus(1)
                Log.i("OnEdited", "OnEdited IsEdited After" + i)
                log(javaClass.name, "Scale index for " + dto.quantity + " is " + i)
                requireView().findViewById<NumberPicker>(R.id.scale_picker).setMaxValue(mStringArray.size-1)
                requireView().findViewById<NumberPicker>(R.id.scale_picker).setValue(i)
                scalePos =i-1
                 // A unit missing from unitListS gives indexOf -1, so j is 0 and unitPos -1, and
                 // the index lookups in updateData throw into its catch.
                 val j= unitListS.indexOf(dto.unit)+1
                log(javaClass.name, "Scale index for is $j")
                requireView().findViewById<NumberPicker>(R.id.unit_picker).setValue(j)
                unitPos =j-1
            }
            updateData()
            log(javaClass.name, "size of scale list " + mStringArray.size)
            requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size-1
            // The scale picker shows the tenths labels instead of plain numbers.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).displayedValues=mStringArray
            // Each scroll clears isFromDialog, so the scrolled value replaces any typed one in
            // updateData and addFood.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).setOnValueChangedListener { picker, oldVal, newVal ->
                isFromDialog = false
                scalePos = newVal - 1
                Log.i("ValueOftheUnit","Scale Position Unit Pos > "+unitPos+"  New Value > "+newVal)
                updateData()
                log(javaClass.name, "current scale posi $newVal")
            }

            log(javaClass.name, "size of unit list " + unitListS.size)
            // The unit picker runs from 1 to the number of units, and the formatter shows
            // unitListS[value - 1] for each value.
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setMaxValue(unitListS.size)
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setFormatter(NumberPicker.Formatter { i -> unitListS.get(i - 1) })
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setOnValueChangedListener { picker, oldVal, newVal ->
                unitPos = newVal - 1
                Log.i("ValueOftheUnit","Unit Position"+unitPos)
                updateData()
                log(javaClass.name, "current unit posi $newVal")
            }
            // Picasso loads dto.image into the rounded image view.
            Picasso.get().load(dto.image).into(requireView().findViewById<RoundedImageView>(R.id.ivImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputes every label from dto.units[unitPos] and the current quantity, which is
     * selectedValue when isFromDialog is set and the scale label at scalePos otherwise. Units
     * whose unitValue is "gram" or "ml" treat nutrient values as per 100; all other units treat
     * them as per one unit. Any exception, such as an out-of-range index, is printed and leaves
     * the labels only partly updated.
     */
    private fun updateData(){
        try {
            // Per-unit branch: with inGrams 30, calories 80 and quantity 2, the calorie label
            // reads "60.0 <units[0].unitValue> - 160.00 Cal", and protein 3 becomes "6.00gm".
            if (dto.units[unitPos].unitValue!="gram" && dto.units[unitPos].unitValue!="ml") {
                if(isFromDialog){
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon","selected Positoon "+ selectedPosition)
                } else {
                    selectedPosition = Utilities.getFloat(mStringArray[scalePos] ?: throw NullPointerException())
                    Log.i("selected Positoon","selected Positoon o Scroll"+ selectedPosition)
                }
                val positionUnit = Utilities.getFloat(mStringArray[scalePos] ?: throw NullPointerException())
                val valueInGrams = (dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat() * selectedPosition)
                val calPerValue = (dto.units[0].calories.toFloat() / dto.units[0].inGrams.toFloat()) * valueInGrams
                // The weight shown is the quantity times this unit's inGrams, labelled with the
                // first unit's unitValue.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text = "${selectedPosition * dto.units[unitPos].inGrams.toFloat()} ${dto.units[0].unitValue} - ${String.format("%.2f", dto.units[unitPos].calories.toFloat() * selectedPosition)} Cal"
                Log.i("MealDetail", "valueInGrams-------" + valueInGrams + " -   " + dto.units[unitPos].protein.toFloat() + "  --  " + positionUnit)

                requireView().findViewById<TextView>(R.id.tvProteins).text=(getValueForOther(dto.units[unitPos].protein.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvCarbs).text=(getValueForOther(dto.units[unitPos].carbs.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvFats).text=(getValueForOther(dto.units[unitPos].fats.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvFiber).text=(getValueForOther(dto.units[unitPos].fiber.toFloat(),selectedPosition))

                // Energy, moisture, minerals, calcium, phosphorous and iron rows are hidden when
                // this unit's value is zero, and shown with a scaled value otherwise.
                if (dto.units[unitPos].energy.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text=(getValueForOther(dto.units[unitPos].energy.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].moisture.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text=(getValueForOther(dto.units[unitPos].moisture.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].minerals.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text=(getValueForOther(dto.units[unitPos].minerals.toFloat(),selectedPosition)).toString()
                }
                if (dto.units[unitPos].calcium.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text=(getValueForOther(dto.units[unitPos].calcium.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].phosphorous.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text=(getValueForOther(dto.units[unitPos].phosphorous.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].iron.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text=(getValueForOther(dto.units[unitPos].iron.toFloat(),selectedPosition))
                }
            } else {
                // Gram/ml branch: with calories 250 and quantity 150, the label reads "150.0
                // <units[0].unitValue> - 375.0 Cal", and protein 10 becomes "15.00gm" through
                // getValue.
                if(isFromDialog){
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon","selected Positoon "+ selectedPosition)
                } else {
                    selectedPosition = Utilities.getFloat(mStringArray[scalePos] ?: throw NullPointerException())
                    Log.i("selected Positoon","selected Positoon o Scroll"+ selectedPosition)
                }

                Log.i("SetTextI18n","SetTextI18n"+ selectedPosition)
                // Calories here are printed without the two-decimal format used in the per-unit
                // branch.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text= "$selectedPosition ${dto.units[0].unitValue} - ${dto.units[unitPos].calories.toFloat()/100*selectedPosition} Cal"
                requireView().findViewById<TextView>(R.id.tvProteins).text=(getValue(dto.units[unitPos].protein.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvCarbs).text=(getValue(dto.units[unitPos].carbs.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvFats).text=(getValue(dto.units[unitPos].fats.toFloat(),selectedPosition))
                requireView().findViewById<TextView>(R.id.tvFiber).text=(getValue(dto.units[unitPos].fiber.toFloat(),selectedPosition))
                if (dto.units[unitPos].energy.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text=(getValue(dto.units[unitPos].energy.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].moisture.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text=(getValue(dto.units[unitPos].moisture.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].minerals.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text=(getValue(dto.units[unitPos].minerals.toFloat(),selectedPosition)).toString()
                }
                if (dto.units[unitPos].calcium.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text=(getValue(dto.units[unitPos].calcium.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].phosphorous.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text=(getValue(dto.units[unitPos].phosphorous.toFloat(),selectedPosition))
                }
                if (dto.units[unitPos].iron.toFloat()==0f){
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility=View.GONE
                }
                else{
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility=View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text=(getValue(dto.units[unitPos].iron.toFloat(),selectedPosition))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCurrentItemChanged(holder: RecyclerView.ViewHolder?, adapterPosition: Int) {

    }


    /**
     * Before the fragment goes away, a target fragment with a nonzero request code receives
     * onActivityResult with result code 1 and an empty Intent.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, 1, Intent())
        }
        super.onDestroy()
    }

    /**
     * Any result hides the host header again and reruns initView, which rebuilds the labels,
     * listeners and displayed values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }
        initHeader()
        initView()
    }

    /**
     * Saves the current selection as a DBUserMeal. The quantity is selectedValue when isFromDialog
     * is set and the quantity argument otherwise; either way it falls back to the scale label at
     * scalePos when that string is empty. A quantity of zero or less shows a toast and saves
     * nothing.
     */
    private fun addFood(quantity: String) {
        if (isFromDialog) {
            // selectedValue is assigned only after validation, so toFloat on a non-empty value
            // parses.
            val positionUnit = if(selectedValue==""){
                 Utilities.getFloat(mStringArray[scalePos]?:throw NullPointerException())
            } else
                selectedValue.toFloat()

                if(positionUnit<=0){
                    Toast.makeText(activity,"Please enter quantity between 1 - 2000",Toast.LENGTH_SHORT).show()
                }else {

                    // Refreshes the labels so they match what is about to be stored.
                    updateData()

                    val json = DBUserMeal()
                    val valueInGrams = getValue(dto.units[unitPos].protein.toFloat(), positionUnit)
                    json.userId = appSession!!.user!!.id.toString()
                    // Each save gets a fresh UUID; the edit path below overwrites it with
                    // dto.uuid.
                    val uuid: String = UUID.randomUUID().toString()
                    json.uuid = uuid
                    json.fId = dto.units[unitPos].foodsId
                    json.name = dto.name
                    json.subId = dto.units[unitPos].id.toString()
                    json.unit = dto.units[unitPos].unit
                    // Gram/ml units store per-100 values scaled by the quantity, so calories 250
                    // at 150 give 375.0. Other units multiply directly, so calories 80 at 2 give
                    // 160.0.
                    if (dto.units[unitPos].unitValue == "gram" || dto.units[unitPos].unitValue == "ml") {
                        json.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), positionUnit)
                        json.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), positionUnit)
                        json.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), positionUnit)
                        json.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), positionUnit)
                        json.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), positionUnit)
                        if (selectedValue == "")
                        json.quantity = mStringArray[scalePos]?:throw NullPointerException()
                        else
                            json.quantity = selectedValue

                    } else {
                        json.calories = (dto.units[unitPos].calories.toFloat() * positionUnit).toDouble()
                        json.protein = (dto.units[unitPos].protein.toFloat() * positionUnit).toDouble()
                        json.carbs = (dto.units[unitPos].carbs.toFloat() * positionUnit).toDouble()
                        json.fats = (dto.units[unitPos].fats.toFloat() * positionUnit).toDouble()
                        json.fiber = (dto.units[unitPos].fiber.toFloat() * positionUnit).toDouble()
                        if (selectedValue=="")
                            json.quantity = mStringArray[scalePos]?:throw NullPointerException()
                        else
                            json.quantity = selectedValue
                    }
                    json.mealType = type
                    json.date = selectedDate
                    // Date and time both hold selectedDate.
                    json.time = selectedDate

                    var baseHelper: BaseDB? = BaseDB.getInstance(activity!!)
                    // Runs on an IO thread. A new entry is inserted. An edited entry first has its
                    // old row removed by uuid through deleteMealsById, then is reinserted with the
                    // old uuid and uploadStatus "uploaded". On the main thread MainActivity is
                    // told to go home and show meals for selectedDate; errors are ignored.
                    Observable.create<Long> { emitter ->
                        if (baseHelper == null) baseHelper = BaseDB.getInstance(activity!!)
                        if (!isEdited) emitter.onNext(baseHelper!!.userMealsDAO().addSingleMeal(json))
                        else {
                            log(javaClass.name, "update with uuid " + dto.uuid + " is : " + emitter)
                            log(javaClass.name, "update with date " + selectedDate)
                            baseHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid!!)
                            json.uploadStatus = "uploaded"
                            json.uuid = dto.uuid
                            Log.i("IsEdited","IsEdited >> "+baseHelper)
                            emitter.onNext(baseHelper!!.userMealsDAO().addSingleMeal(json))
                        }
                    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                            onError = {},
                            onNext = {
                                val mainActivity = activity as MainActivity?

                                mainActivity!!.setHomeClickListener()

                                mainActivity.setUserMealClickListener(selectedDate)

                            }
                    )
                }

        } else {
            // From tvDone the quantity is always empty, so this path reads the scale label;
            // scalePos 0, for example, gives 0.0 and the save is refused.
            val positionUnit = if(quantity==""){
                Utilities.getFloat(mStringArray[scalePos]?:throw NullPointerException())
            } else
                quantity.toFloat()
            if (positionUnit <= 0) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                Log.i("quantity","quantity in New >> ")

                updateData()

                val json = DBUserMeal()
                val valueInGrams = getValue(dto.units[unitPos].protein.toFloat(), positionUnit)
                json.userId = appSession!!.user!!.id.toString()
                val uuid: String = UUID.randomUUID().toString()
                json.uuid = uuid
                json.fId = dto.units[unitPos].foodsId
                json.name = dto.name
                json.subId = dto.units[unitPos].id.toString()
                json.unit = dto.units[unitPos].unit
                if (dto.units[unitPos].unitValue == "gram" || dto.units[unitPos].unitValue == "ml") {
                    json.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), positionUnit)
                    json.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), positionUnit)
                    json.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), positionUnit)
                    json.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), positionUnit)
                    json.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), positionUnit)
                    if (quantity=="")
                    json.quantity = mStringArray[scalePos]?:throw NullPointerException()
                    else
                        json.quantity = quantity

                } else {
                    json.calories = (dto.units[unitPos].calories.toFloat() * positionUnit).toDouble()
                    json.protein = (dto.units[unitPos].protein.toFloat() * positionUnit).toDouble()
                    json.carbs = (dto.units[unitPos].carbs.toFloat() * positionUnit).toDouble()
                    json.fats = (dto.units[unitPos].fats.toFloat() * positionUnit).toDouble()
                    json.fiber = (dto.units[unitPos].fiber.toFloat() * positionUnit).toDouble()
                    if (quantity=="")
                    json.quantity = mStringArray[scalePos]?:throw NullPointerException()
                    else
                        json.quantity = quantity
                }
                json.mealType = type
                json.date = selectedDate
                json.time =selectedDate

                var baseHelper: BaseDB? = BaseDB.getInstance(activity!!)
                // Same insert-or-replace flow as the dialog branch, on the IO thread with the
                // result handled on the main thread.
                Observable.create<Long> { emitter ->
                    if (baseHelper == null) baseHelper = BaseDB.getInstance(activity!!)
                    if (!isEdited) emitter.onNext(baseHelper!!.userMealsDAO().addSingleMeal(json))
                    else {
                        log(javaClass.name, "update with uuid " + dto.uuid + " is : " + emitter)
                        baseHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid!!)
                        json.uploadStatus = "uploaded"
                        json.uuid = dto.uuid
                        emitter.onNext(baseHelper!!.userMealsDAO().addSingleMeal(json))
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                        onError = {},
                        onNext = {
                            val mainActivity = activity as MainActivity?
                            mainActivity!!.setHomeClickListener()
                            mainActivity.setUserMealClickListener(selectedDate)
                        }
                )
            }
        }
    }

    /**
     * Per-100 scaling formatted to two decimals with "gm": 10 and 150 give "15.00gm".
     */
    fun getValue(unitValue: Float, quantity: Float): String {
        return String.format("%.2f", (unitValue / 100) * quantity) + "gm"
    }
    /**
     * Per-unit scaling with no division: 3 and 2 give "6.00gm".
     */
    fun getValueForOther(unitValue: Float, quantity: Float): String {
        return String.format("%.2f",(unitValue )*quantity)+"gm"
    }
    /**
     * Same per-100 scaling as getValue, returned unformatted as a Double for storage.
     */
    private fun getFinalValue(toFloat: Float, position: Float): Double {
        return ((toFloat / 100) * position).toDouble()
    }
}
