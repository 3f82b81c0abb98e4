/*
 * Shows one food's nutrition for a chosen quantity and unit, saves it as a meal entry, and can
 * share a screenshot of the detail view. onCreate parses a MealsDTO and options from the
 * arguments. When editing, initView first reloads the food row from the local database, then
 * setData fills the two pickers and calls updateData. The quantity is held as an index (scalePos)
 * into mStringArray, or as selectedValue typed through DialogUpdateUnit while isFromDialog is set.
 * The unit is held as unitPos into dto.units, and every picker or dialog change recomputes the
 * labels through updateData. addFood turns the same state into a DBUserMeal, writes it on an IO
 * thread, starts an upload task and closes the screen.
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
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Toast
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
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.MealsDTO
import com.normetix.util.dto.UtilityDTO
import com.yarolegovich.discretescrollview.DiscreteScrollView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.meal_detail.*
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt

/**
 * Implements the unit dialog's listener, so the dialog's confirm and cancel return here, and the
 * permission callback, so a deferred share can resume.
 */
class MealDetailDone : BaseFragment(), View.OnClickListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, ActivityCompat.OnRequestPermissionsResultCallback, DialogUpdateUnit.OnDialogStepsGoalSetListener {
    /**
     * Runs when the quantity dialog is dismissed without a value; after 200 ms it hides the soft
     * keyboard through mgr, using ivBack only for its window token, so mgr must already be set by
     * onViewCreated.
     */
    override fun onCancel() {
        Handler().postDelayed(
            {
                mgr!!.hideSoftInputFromWindow(ivBack.getWindowToken(), 0)
            },
            200.toLong()
        )
    }

    /**
     * Takes a typed quantity from DialogUpdateUnit. isFromDialog is set before validation, so it
     * stays true for updateData and addFood even when this input is rejected.
     */
    override fun onConfirm(value: String) {
        isFromDialog = true
        // Empty input is rejected before toFloat, which throws on an empty string.
        if (value.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (value.toFloat() > 2000 || value.toFloat() == 0f) {
            Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
        } else {
            // Accepted values are kept as the raw typed text; updateData and addFood parse
            // selectedValue again rather than reading the picker.
            selectedValue = value
            // The maximum is set before setValue so picker values up to 20001 are within range.
            scale_picker.setMaxValue(mStringArray.size - 1);
            Log.i("OnEdited", "OnEdited onConfirm >> " + ((value.toFloat() * 10).roundToInt() + 1) + " ,  " + value)
            // Maps the quantity to a picker value of one step per tenth, plus one, e.g. "2.5"
            // gives 25 + 1 = 26.
            scale_picker.setValue((value.toFloat() * 10).roundToInt() + 1);
            // scalePos is the picker value minus one, the index whose mStringArray label matches
            // the quantity, e.g. 25 for "2.5" since mStringArray[25] is "2.5".
            scalePos = (value.toFloat() * 10).roundToInt()
            updateData()
        }
        Handler().postDelayed(
            {
                mgr!!.hideSoftInputFromWindow(ivBack.getWindowToken(), 0)
            },
            100.toLong()
        )
    }

    override fun onCurrentItemChanged(p0: RecyclerView.ViewHolder?, p1: Int) {
    }
    /**
     * True when the arguments mark an existing meal; initView then reloads the food from the
     * database, and addFood replaces the stored meal instead of adding a new one.
     */
    private var isEdited = false
    /**
     * Chooses the quantity source: true means selectedValue from the dialog, false means the scale
     * position. Any scale move resets it to false.
     */
    private var isFromDialog = false
    /**
     * Index into mStringArray for the current scale quantity; it is the scale picker value minus
     * one.
     */
    private var scalePos:Int = 0
    /**
     * Index into dto.units of the selected unit; the unit picker counts from 1, so this is its
     * value minus one.
     */
    private var unitPos:Int = 0

    /**
     * Quantity last shown by updateData's gram or ml branch.
     */
    private var selectedPosition:Float = 0F
    private var unitAdapter: ScaleAdapter? = null

    private var shareView: View? = null
    /**
     * Unit titles wrapped for ScaleAdapter; unitListS holds the same titles as plain strings for
     * the unit picker's formatter and for lookup by name.
     */
    private var unitList: ArrayList<UtilityDTO> = ArrayList()
    private var unitListS: ArrayList<String> = ArrayList()
    /**
     * Meal type from the "type" argument, stored on each saved DBUserMeal.
     */
    private var type:String = ""
    /**
     * Food being shown; replaced as a whole in initView when editing.
     */
    private var dto: MealsDTO = MealsDTO()
    /**
     * Raw text from the last accepted dialog entry; empty until one is confirmed.
     */
    private var selectedValue = ""
    /**
     * Stays empty; it only serves as the source for toArray in initView.
     */
    val mStringList = ArrayList<String>()
    /**
     * Scale labels: entry i becomes i / 10.0 as text, so indexes 0 to 20001 read "0.0" up to
     * "2000.1" in steps of 0.1.
     */
    var mStringArray:Array<String?> = arrayOfNulls(20002)

    /**
     * Stored as both date and time on saved meals; falls back to Utilities.getDateByFormat when
     * the argument is missing.
     */
    private var selectedDate = ""

    /**
     * Request code matched in onRequestPermissionsResult to resume a pending share.
     */
    private val STORAGE_PERMISSION = 1
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf<String>(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )


    /**
     * First half of sharing: hides the toolbar, button and quantity row so the screenshot shows
     * only the food details, then waits 200 ms for the layout to redraw before capturing.
     */
    private fun onShare(){
        toolbar.visibility = View.GONE
        tvButton.visibility = View.GONE
        llQuantity.visibility = View.GONE
        // Layout params of 0 by 0 collapse the quantity row as well as hiding it;
        // restoreShareViews puts back MATCH_PARENT by WRAP_CONTENT.
        var params:LinearLayout.LayoutParams = LinearLayout.LayoutParams(0,0)
        llQuantity.layoutParams = params
        Handler().postDelayed(
            {
                shareView = llDetailView
                // Without write access the capture is deferred: permissions are requested and
                // onRequestPermissionsResult calls onShareView later, with the views still hidden.
                if(ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION)
                        return@postDelayed
                    }
                }
                onShareView()
            },
            200.toLong()
        )
    }

    /**
     * Second half of sharing; needs shareView set by onShare, since getScreenShot dereferences it
     * with !!.
     */
    fun onShareView(){
        val bitmap = getScreenShot(shareView)
        store(bitmap)
    }

    /**
     * Captures the whole window through the root view's drawing cache, not only the passed view,
     * so whatever is visible at that moment appears in the image.
     */
    private fun getScreenShot(view: View?): Bitmap {
        view!!.rootView.isDrawingCacheEnabled = true
        return view.rootView.drawingCache
    }

    /**
     * Writes the bitmap as a PNG and hands the file to shareImage. A null path or a write error is
     * caught and shown as a toast; if createNewFile returns false, nothing is shared and no toast
     * appears. The finally block restores the hidden views in every case.
     */
    private fun store(bm: Bitmap) {
        val dir = getOutputMediaFile()
        try {
            // File names repeat within the same minute, so an existing file with that name is
            // removed first; createNewFile returns false for a file that already exists.
            if (dir!!.exists()) {
                dir.delete()
            }
            if (dir.createNewFile()) {
                val fOut = FileOutputStream(dir!!)
                try {
                    // PNG is lossless, so Bitmap.compress ignores the 85 quality hint.
                    bm.compress(Bitmap.CompressFormat.PNG, 85, fOut)
                    fOut.flush()
                } finally {
                    fOut.close()
                }
                shareImage(dir)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Unable to share image", Toast.LENGTH_SHORT).show()
        } finally {
            // The views hidden by onShare are restored whether or not the write succeeded.
            restoreShareViews()
        }
    }

    /**
     * Undoes onShare's view changes, including replacing the 0 by 0 layout params on llQuantity.
     */
    private fun restoreShareViews() {
        toolbar.visibility = View.VISIBLE
        llQuantity.visibility = View.VISIBLE
        tvButton.visibility = View.VISIBLE
        var params :LinearLayout.LayoutParams = LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llQuantity.layoutParams = params
    }

    /**
     * Builds the target path under the app's folder in external storage. It returns null only when
     * that folder can't be created, and it does not create the file itself.
     */
    private fun getOutputMediaFile(): File? {
        val directory =
            File("" + Environment.getExternalStorageDirectory() + "/Android/data/" + context!!.packageName + "/files")
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return null
            }
        }
        // The pattern ddMMyyyy_HHmm has minute resolution, so two shares in the same minute use
        // the same name.
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val fileName = directory.path + File.separator + "MI_" + timeStamp + ".png"
        return File(fileName)
    }

    /**
     * Wraps the file in a content URI through FileProvider with the "com.normetix.fileprovider"
     * authority, which must match a provider declared for the app, and offers it with a caption
     * through the system chooser.
     */
    private fun shareImage(filepath: File) {
        val path = FileProvider.getUriForFile(this!!.context!!, "com.normetix.fileprovider", filepath)
        if (path != null) {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            // The read grant lets the receiving app open the content URI.
            sharingIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            sharingIntent.setDataAndType(path, context!!.contentResolver.getType(path))
            sharingIntent.putExtra(Intent.EXTRA_STREAM, path)
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on FitApp. http://www.fitapp.example"
            )
            // Shows a toast instead of crashing when no activity can handle the chooser.
            try {
                startActivity(Intent.createChooser(sharingIntent, "Share Goal"))
            } catch (ex: ActivityNotFoundException) {
                Toast.makeText(this!!.context!!, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the fragment arguments: "json_data" parsed into a MealsDTO through Gson, plus "type",
     * "isEdited" and "selected_date". Absent keys leave the field defaults, and selectedDate keeps
     * its empty default when there are no arguments at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val json_data = bundle!!.getString("json_data")
                if (json_data != null) {
                    val type1 = object : TypeToken<MealsDTO>() {

                    }.type
                    dto = Gson().fromJson(json_data, type1)
                }
            }
            if (bundle!!.containsKey("type")){
                // The !! requires a present "type" key to hold a non-null string.
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("isEdited")){
                isEdited = bundle!!.getBoolean("isEdited")
            }
            if (bundle!!.containsKey("selected_date")){
                selectedDate = bundle!!.getString("selected_date")!!
            }else{
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }

    /**
     * Resumes the share for the storage request code; grantResults is not consulted, so the
     * capture is attempted either way.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }

    /**
     * The input method manager must be set here, before any dialog callback or save result hides
     * the keyboard through mgr.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(this::class.qualifiedName!!, "meal detail called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    /**
     * Hides the host's header, header options and tabs and clears the title; the cast requires the
     * host to be MainActivity.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val activity = activity as MainActivity?
        activity!!.setHeaderVisibility(View.GONE)
        activity.setHeaderOptionVisibility(View.GONE)
        activity.setTabVisibility(View.GONE)
        activity.setTitleHeader("")
    }

    /**
     * Fills the scale labels and wires the click listeners. It then either shows dto at once or,
     * when editing, first reloads the food row by dto.fId on an IO thread. Errors are caught and
     * printed, leaving the view unfilled rather than crashing.
     */
    private fun initView() {
        try {
            // toArray into an array large enough returns that same array, so mStringArray keeps
            // its 20002 slots before the loop overwrites each one.
            mStringArray = mStringList.toArray(mStringArray)
            // For example, i = 25 gives "2.5" and i = 20000 gives "2000.0".
            for (i in 0 until (mStringArray.size)){
                mStringArray[i] = "" + i / 10.0
            }
            ivEditUnit.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            tvDone.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            unitAdapter = ScaleAdapter(activity!!, unitList)
            if (isEdited){
                // Only uuid, fId, unit and quantity are kept from the arguments. Name, image,
                // keywords, status and the unit list come from the stored food, whose units field
                // is a JSON array parsed with Gson.
                Observable.create<DBFood> {
                    // getting database instance
                    val dbHelper = BaseDB.getInstance(activity!!)
                    it.onNext(dbHelper!!.foodDAO().getFoodById(dto.fId))
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = { it.printStackTrace() },
                    onNext = {
                        val dto1 = MealsDTO()
                        dto1.uuid = dto.uuid
                        dto1.fId = dto.fId
                        dto1.unit = dto.unit
                        dto1.quantity = dto.quantity
                        dto1.id = it.id.toInt()
                        dto1.name = it.name
                        dto1.image = it.image
                        dto1.keywords = it.keywords
                        dto1.status = it.status
                        var type1 = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                        dto1.units = Gson().fromJson<ArrayList<MealsDTO.Unit>>(it.units, type1)
                        dto = dto1
                        setData()
                    }
                )
            }else{
                // New entries use dto exactly as passed in the arguments.
                setData()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * tvDone saves with an empty quantity, so addFood reads the scale or dialog value. tvButton
     * opens FoodReminder with this fragment as target under request code 9091. ivEditUnit opens
     * the quantity dialog, passing the current unit's unitValue.
     */
    override fun onClick(v: View) {
        if (v === ivBack) {
            activity!!.onBackPressed()
        } else if (v === tvDone) {
            addFood("")
        } else if (v === ivShare) {
            onShare()
        }else if (v === tvButton) {
            fragment = FoodReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
        }else if (v === ivEditUnit){
            DialogUpdateUnit(activity!!, dto.units[unitPos].unitValue.toString(), this).show()
        }
    }

    /**
     * Fills the name, unit lists, pickers and image from dto, and shows the first figures through
     * updateData. It runs again after returning from another screen, so both unit lists are
     * cleared first to avoid duplicate entries.
     */
    private fun setData() {
        try {
            log(this::class.qualifiedName!!, "image ${dto.image}, quantity: ${dto.quantity}, unit: ${dto.unit}")
            tvFoodName.text = Utilities.upperCaseFirst(dto.name)
            unitList.clear()
            unitListS.clear()
            for(unit in dto.units){
                val unitDto = UtilityDTO()
                unitDto.title = unit.unit
                unitDto.isChecked = false
                unitList.add(unitDto)
                unitListS.add(unit.unit)
            }
            // When editing, the pickers move to the stored quantity and unit. Example: quantity
            // "1.5" gives scaleIndex 15 + 1 = 16 and scalePos 15, whose label is "1.5".
            if (isEdited){
                Log.i("OnEdited", "OnEdited IsEdited Before" + dto.quantity)
                val scaleIndex:Int = (dto.quantity.toFloat() * 10).roundToInt() + 1
                Log.i("OnEdited", "OnEdited IsEdited After" + scaleIndex)
                log(this::class.qualifiedName!!, "Scale index for ${dto.quantity} is ${scaleIndex}")
                scale_picker.setMaxValue(mStringArray.size - 1);
                scale_picker.setValue(scaleIndex);
                scalePos = scaleIndex - 1
                // Unit picker values count from 1, so one is added to the stored unit's list
                // index, and unitPos subtracts it again.
                val unitIndex:Int = unitListS.indexOf(dto.unit) + 1
                log(this::class.qualifiedName!!, "Scale index for is ${unitIndex}")
                unit_picker.setValue(unitIndex);
                unitPos = unitIndex - 1
            }
            // Runs before the picker listeners are attached, so the first figures come from the
            // initial scalePos and unitPos.
            updateData()
            log(this::class.qualifiedName!!, "size of scale list ${mStringArray.size}")
            scale_picker.setMaxValue(mStringArray.size - 1)
            // Shows the mStringArray entries as the scale picker's labels.
            scale_picker.setDisplayedValues(mStringArray)
            scale_picker.setOnValueChangedListener { picker, oldVal, newVal ->
                isFromDialog = false
                // A scale move switches back to the picker-driven quantity; scalePos is the new
                // value minus one.
                scalePos = newVal-1
                Log.i("ValueOftheUnit","Scale Position Unit Pos > "+unitPos + "  New Value > "+ newVal)
                updateData()
                log(this::class.qualifiedName!!, "current scale posi " + newVal)
            }
            log(this::class.qualifiedName!!, "size of unit list ${unitListS.size}")
            // One picker value per unit, counted from 1; the formatter shows unitListS[value - 1].
            unit_picker.setMaxValue(unitListS.size)
            unit_picker.setFormatter(object: NumberPicker.Formatter{
                override fun format(value: Int): String {
                    return unitListS.get(value-1)
                }
            })
            unit_picker.setOnValueChangedListener { picker, oldVal, newVal ->
                unitPos = newVal-1
                Log.i("ValueOftheUnit", "Unit Position"+unitPos)
                updateData()
                log(this::class.qualifiedName!!, "current unit posi " + newVal)
            }
            // Picasso loads dto.image into ivImage asynchronously.
            Picasso.get().load(dto.image).into(ivImage)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Recomputes every nutrient label for the current unit and quantity. Units whose unitValue is
     * "gram" or "ml" carry values per 100 of that unit; any other unit carries values per single
     * unit. Rows whose nutrient is zero for the selected unit are hidden. Any exception, such as
     * an index outside dto.units, is caught and printed, and the old labels remain.
     */
    private fun updateData() {
        try {
            if (dto.units[unitPos].unitValue.equals("gram") || dto.units[unitPos].unitValue.equals("ml")){
                // While isFromDialog is true, the typed dialog value is used instead of the scale.
                if (isFromDialog){
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon", "selected Positoon " + selectedPosition)
                }else{
                    selectedPosition = Utilities.getFloat(mStringArray[scalePos]!!)
                    Log.i("selected Positoon", "selected Positoon o Scroll" + selectedPosition)
                }
                Log.i("SetTextI18n", "SetTextI18n" + selectedPosition)
                // Example: 52 calories per 100 at quantity 150 gives 52 / 100 * 150 = 78.0 Cal.
                // The unit label is taken from units[0], not from the selected unit.
                tvFoodCal.setText("${selectedPosition} ${dto.units[0].unitValue} - ${((dto.units[unitPos].calories.toFloat()/100) * selectedPosition)} Cal")
                tvProteins.setText(getValue(dto.units[unitPos].protein.toFloat(), selectedPosition))
                tvCarbs.setText(getValue(dto.units[unitPos].carbs.toFloat(), selectedPosition))
                tvFats.setText(getValue(dto.units[unitPos].fats.toFloat(), selectedPosition))
                tvFiber.setText(getValue(dto.units[unitPos].fiber.toFloat(), selectedPosition))

                // For the optional nutrients, a zero hides the whole row instead of showing
                // 0.00gm.
                if (dto.units[unitPos].energy.toFloat() == 0.0f){
                    llEnergy.visibility = View.GONE
                }else{
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.setText(getValue(dto.units[unitPos].energy.toFloat(), selectedPosition))
                }
                if (dto.units[unitPos].moisture.toFloat() == 0.0f){
                    llMoisture.visibility = View.GONE
                }else{
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.setText(getValue(dto.units[unitPos].moisture.toFloat(), selectedPosition))
                }
                if (dto.units[unitPos].minerals.toFloat() == 0.0f){
                    llMinerals.visibility = View.GONE
                }else{
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.setText(getValue(dto.units[unitPos].minerals.toFloat(), selectedPosition))
                }
                if (dto.units[unitPos].calcium.toFloat() == 0.0f){
                    llCalcium.visibility = View.GONE
                }else{
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.setText(getValue(dto.units[unitPos].calcium.toFloat(), selectedPosition))
                }
                if (dto.units[unitPos].phosphorous.toFloat() == 0.0f){
                    llPhosphorous.visibility = View.GONE
                }else{
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.setText(getValue(dto.units[unitPos].phosphorous.toFloat(), selectedPosition))
                }
                if (dto.units[unitPos].iron.toFloat() == 0.0f){
                    llIron.visibility = View.GONE
                }else{
                    llIron.visibility = View.VISIBLE
                    tvIron.setText(getValue(dto.units[unitPos].iron.toFloat(), selectedPosition))
                }
            }else{
                // The count of the selected unit is read from the scale position here. onConfirm
                // also moves scalePos, so a typed value reaches this branch rounded to one
                // decimal.
                val valueInGrams = Utilities.getFloat(mStringArray[scalePos]!!)
                val valueInGramsInone = (dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat()) * valueInGrams
                dto.units[0].calories.toFloat()
                dto.units[0].inGrams.toFloat()
                // Example: a unit with inGrams 120 and 95 calories at count 2 shows "240.0"
                // followed by units[0]'s unitValue, and "190.00 Cal".
                tvFoodCal.setText("${dto.units[unitPos].inGrams.toFloat() * valueInGrams} ${dto.units[0].unitValue}" + " - ${String.format("%.2f", (dto.units[unitPos].calories.toFloat() * valueInGrams))} Cal")
                Log.i("MealDetail", "valueInGrams-------" + valueInGramsInone + " -   " + dto.units[unitPos].protein.toFloat() + "  --  " + valueInGrams)
                // Per-unit values are multiplied by the count directly through getValueForOther.
                tvProteins.setText(getValueForOther(dto.units[unitPos].protein.toFloat(), valueInGrams))
                tvCarbs.setText(getValueForOther(dto.units[unitPos].carbs.toFloat(), valueInGrams))
                tvFats.setText(getValueForOther(dto.units[unitPos].fats.toFloat(), valueInGrams))
                tvFiber.setText(getValueForOther(dto.units[unitPos].fiber.toFloat(), valueInGrams))

                if (dto.units[unitPos].energy.toFloat() == 0.0f){
                    llEnergy.visibility = View.GONE
                }else{
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.setText(getValueForOther(dto.units[unitPos].energy.toFloat(), valueInGrams))
                }
                if (dto.units[unitPos].moisture.toFloat() == 0.0f){
                    llMoisture.visibility = View.GONE
                }else{
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.setText(getValueForOther(dto.units[unitPos].moisture.toFloat(), valueInGrams))
                }
                if (dto.units[unitPos].minerals.toFloat() == 0.0f){
                    llMinerals.visibility = View.GONE
                }else{
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.setText(getValueForOther(dto.units[unitPos].minerals.toFloat(), valueInGrams))
                }
                if (dto.units[unitPos].calcium.toFloat() == 0.0f){
                    llCalcium.visibility = View.GONE
                }else{
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.setText(getValueForOther(dto.units[unitPos].calcium.toFloat(), valueInGrams))
                }
                if (dto.units[unitPos].phosphorous.toFloat() == 0.0f){
                    llPhosphorous.visibility = View.GONE
                }else{
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.setText(getValueForOther(dto.units[unitPos].phosphorous.toFloat(), valueInGrams))
                }
                if (dto.units[unitPos].iron.toFloat() == 0.0f){
                    llIron.visibility = View.GONE
                }else{
                    llIron.visibility = View.VISIBLE
                    tvIron.setText(getValueForOther(dto.units[unitPos].iron.toFloat(), valueInGrams))
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Before being destroyed, reports result code 1 with an empty Intent to a fragment that set
     * itself as target with a nonzero request code.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, 1, Intent())
        }
        super.onDestroy()
    }

    /**
     * Called back by a fragment that has this one as its target, such as FoodReminder opened from
     * tvButton. It re-hides the host header and re-runs initView, which reloads from the database
     * when editing.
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
     * Saves the current food, unit and quantity as a DBUserMeal. Both branches build the same
     * record and differ only in the quantity's source: selectedValue when isFromDialog, otherwise
     * the quantity parameter, falling back to the scale label when empty. When editing,
     * deleteMealsById is called with dto.uuid and the new row is inserted under that same uuid.
     */
    private fun addFood(quantity: String){
        if (isFromDialog) {
            // An empty selectedValue falls back to the scale label, e.g. scalePos 25 gives 2.5.
            val selectedScalePos = if (selectedValue == "") Utilities.getFloat(mStringArray[scalePos]!!) else selectedValue.toFloat()
            // Zero is rejected here; the scale's first label, "0.0", ends up in the toast branch.
            if (selectedScalePos > 0)  {
                updateData()
                val meal = DBUserMeal()
                val protein = getValue(dto.units[unitPos].protein.toFloat(), selectedScalePos)
                meal.userId = appSession!!.user!!.id.toString()
                val uui =  UUID.randomUUID().toString()
                meal.uuid = uui
                meal.fId = dto.units[unitPos].foodsId
                meal.name = dto.name
                meal.subId = dto.units[unitPos].id.toString()
                meal.unit = dto.units[unitPos].unit

                // Per-unit nutrients are multiplied by the count, while gram and ml values go
                // through getFinalValue as per-100 figures. Example: 95 calories per unit at 2
                // gives 190.0, and 52 per 100 gram at 150 gives about 78.0.
                if (!dto.units[unitPos].unitValue.equals("gram") && !dto.units[unitPos].unitValue.equals("ml")) {
                    meal.calories =
                        (dto.units[unitPos].calories.toFloat() * selectedScalePos).toDouble()
                    meal.protein =
                        (dto.units[unitPos].protein.toFloat() * selectedScalePos).toDouble()
                    meal.carbs =
                        (dto.units[unitPos].carbs.toFloat() * selectedScalePos).toDouble()
                    meal.fats =
                        (dto.units[unitPos].fats.toFloat() * selectedScalePos).toDouble()
                    meal.fiber =
                        (dto.units[unitPos].fiber.toFloat() * selectedScalePos).toDouble()
                    // The quantity is stored as text, exactly as shown on the scale or as typed.
                    if (selectedValue == ""){
                        meal.quantity = mStringArray[scalePos]!!
                    }else{
                        meal.quantity = selectedValue
                    }
                } else {
                    meal.calories = getFinalValue(
                        dto.units[unitPos].calories.toFloat(),
                        selectedScalePos
                    )
                    meal.protein = getFinalValue(
                        dto.units[unitPos].protein.toFloat(),
                        selectedScalePos
                    )
                    meal.carbs = getFinalValue(
                        dto.units[unitPos].carbs.toFloat(),
                        selectedScalePos
                    )
                    meal.fats = getFinalValue(
                        dto.units[unitPos].fats.toFloat(),
                        selectedScalePos
                    )
                    meal.fiber = getFinalValue(
                        dto.units[unitPos].fiber.toFloat(),
                        selectedScalePos
                    )
                    if (selectedValue == ""){
                        meal.quantity = mStringArray[scalePos]!!
                    }else{
                        meal.quantity = selectedValue
                    }
                }

                // selectedDate fills both date and time.
                meal.mealType = type
                meal.date = selectedDate
                meal.time = selectedDate

                var dbHelper = BaseDB.getInstance(activity!!)

                // The database work runs on an IO thread, and the insert's returned Long is passed
                // on for logging.
                Observable.create<Long> {
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }

                    if (!isEdited) {
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(meal))
                    } else {
                        log(this::class.qualifiedName!!, "update with uuid ${dto.uuid} is : $it")
                        // The old row is removed before the re-insert; the new row keeps dto.uuid
                        // and gets uploadStatus "uploaded".
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        meal.uploadStatus = "uploaded"
                        meal.uuid = dto.uuid
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(meal))
                    }

                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            ivBack?.let { back -> mgr?.hideSoftInputFromWindow(back.getWindowToken(), 0) }
                            log(this::class.qualifiedName!!, "category added total : " + it)
                            activity?.let { act -> AddFoodToServer(act).addDataToServer("foods/add/multiple") }
                            isFromDialog = false
                            Handler().postDelayed(
                                {
                                    // Closes the screen 600 ms after the save; the safe call skips
                                    // this if the fragment has no activity by then.
                                    activity?.onBackPressed()
                                },
                                600.toLong()
                            )
                        }
                    )
            } else {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            }
        }else {
            // Same flow as the dialog branch. onClick passes "", so the quantity comes from
            // mStringArray[scalePos].
            val quantityesd = if (quantity == "") Utilities.getFloat(mStringArray[scalePos]!!) else quantity.toFloat()
            // Zero and negative quantities stop here with a toast.
            if (quantityesd <= 0) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                Log.i("quantity", "quantity >> ")
                updateData()
                val meal = DBUserMeal()
                val protein = getValue(dto.units[unitPos].protein.toFloat(), quantityesd)
                meal.userId = appSession!!.user!!.id.toString()
                val uui = UUID.randomUUID().toString()
                meal.uuid = uui
                meal.fId = dto.units[unitPos].foodsId
                meal.name = dto.name
                meal.subId = dto.units[unitPos].id.toString()
                meal.unit = dto.units[unitPos].unit

                if (!dto.units[unitPos].unitValue.equals("gram") && !dto.units[unitPos].unitValue.equals("ml")) {
                    meal.calories =
                        (dto.units[unitPos].calories.toFloat() * quantityesd).toDouble()
                    meal.protein =
                        (dto.units[unitPos].protein.toFloat() * quantityesd).toDouble()
                    meal.carbs =
                        (dto.units[unitPos].carbs.toFloat() * quantityesd).toDouble()
                    meal.fats =
                        (dto.units[unitPos].fats.toFloat() * quantityesd).toDouble()
                    meal.fiber =
                        (dto.units[unitPos].fiber.toFloat() * quantityesd).toDouble()
                    if (quantity == "") {
                        meal.quantity = mStringArray[scalePos]!!
                    } else {
                        meal.quantity = quantity
                    }
                } else {
                    meal.calories = getFinalValue(
                        dto.units[unitPos].calories.toFloat(),
                        quantityesd
                    )
                    meal.protein = getFinalValue(
                        dto.units[unitPos].protein.toFloat(),
                        quantityesd
                    )
                    meal.carbs = getFinalValue(
                        dto.units[unitPos].carbs.toFloat(),
                        quantityesd
                    )
                    meal.fats = getFinalValue(
                        dto.units[unitPos].fats.toFloat(),
                        quantityesd
                    )
                    meal.fiber = getFinalValue(
                        dto.units[unitPos].fiber.toFloat(),
                        quantityesd
                    )
                    if (quantity == "") {
                        meal.quantity = mStringArray[scalePos]!!
                    } else {
                        meal.quantity = quantity
                    }
                }

                meal.mealType = type
                meal.date = selectedDate
                meal.time = selectedDate

                var dbHelper = BaseDB.getInstance(activity!!)

                // Unlike the dialog branch, this path leaves isFromDialog unchanged after a save.
                Observable.create<Long> {
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(activity!!)
                    }

                    if (!isEdited) {
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(meal))
                    } else {
                        log(this::class.qualifiedName!!, "update with uuid ${dto.uuid} is : $it")
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        meal.uploadStatus = "uploaded"
                        meal.uuid = dto.uuid
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(meal))
                    }

                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            ivBack?.let { back -> mgr?.hideSoftInputFromWindow(back.getWindowToken(), 0) }
                            log(this::class.qualifiedName!!, "category added total : " + it)
                            activity?.let { act -> AddFoodToServer(act).addDataToServer("foods/add/multiple") }
                            Handler().postDelayed(
                                {
                                    activity?.onBackPressed()
                                },
                                600.toLong()
                            )
                        }
                    )
            }
        }
    }

    /**
     * Scales a per-100 value to the quantity and formats it with two decimals in the default
     * locale, plus "gm"; e.g. 3.2 at 150 gives "4.80gm".
     */
    fun getValue(unitValue: Float, quantity: Float):String{
        return "${String.format("%.2f", (unitValue/100) * quantity)}" + "gm"
    }

    /**
     * Per-single-unit variant: multiplies by the count without dividing by 100, e.g. 1.5 at 2
     * gives "3.00gm".
     */
    fun getValueForOther(unitValue: Float, quantity: Float):String{
        return "${String.format("%.2f", (unitValue) * quantity)}" + "gm"
    }

    /**
     * Numeric per-100 scaling stored on the meal, e.g. 52 at 150 gives about 78.0.
     */
    private fun getFinalValue(expression: Float, quantity: Float): Double {
        return ((expression / 100) * quantity).toDouble()
    }
}
