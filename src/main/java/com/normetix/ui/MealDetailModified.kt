/*
 * Shows one food's nutrients for a chosen quantity and unit, and saves that portion as a user
 * meal. It can also share a screenshot of the screen or open a food reminder. onCreate reads the
 * food, meal type, edit flag and date from the arguments. onViewCreated then runs initView, which
 * fills the quantity strings and, when editing, reloads the food from the database before setData.
 * setData and the picker listeners keep scalePos and unitPos up to date and call updateData to
 * recompute the labels. tvDone calls addFood, which builds a DBUserMeal from those same positions,
 * writes it on an IO thread, starts the server upload and leaves the screen.
 */
package com.normetix.ui

import android.Manifest
import android.annotation.SuppressLint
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

/**
 * Fragment that listens to its own clicks, the unit dialog's confirm and cancel, and storage
 * permission results. The quantity picker (scale_picker) and the unit picker (unit_picker) are
 * both 1-based: picker value v maps to position v - 1.
 */
class MealDetailModified : BaseFragment(),View.OnClickListener,DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>,
    ActivityCompat.OnRequestPermissionsResultCallback,
    DialogUpdateUnit.OnDialogStepsGoalSetListener {


    /**
     * Meal type from the "type" argument, copied into DBUserMeal.mealType when saving.
     */
    private var type: String = ""
    /**
     * Food being shown; in edit mode initView replaces it with a copy rebuilt from the database
     * row.
     */
    private var dto: MealsDTO = MealsDTO()
    /**
     * Holds one UtilityDTO per entry of dto.units, in the same order as unitListS; rebuilt by each
     * setData call.
     */
    private var unitList: ArrayList<UtilityDTO> = arrayListOf()
    private var unitAdapter: ScaleAdapter? = null
    /**
     * Index into mStringArray; because mStringArray[i] is "i", this is also the whole-number
     * quantity.
     */
    private var scalePos: Int = 0
    /**
     * Index into dto.units for the selected unit; every nutrient lookup in updateData and addFood
     * reads dto.units[unitPos].
     */
    private var unitPos: Int = 0
    private var isEdited: Boolean = false
    private var shareView: View? = null
    /**
     * Quantity typed into DialogUpdateUnit; addFood reads it only while isFromDialog is true.
     */
    private var selectedValue: String = ""
    /**
     * Unit names in dto.units order; the unit picker's formatter and the edit-mode lookup read it.
     */
    private var unitListS: ArrayList<String> = arrayListOf()
    /**
     * Set by onConfirm and cleared by any scale picker change or by addFood, so addFood uses the
     * typed value only when no picker move came after it.
     */
    private var isFromDialog: Boolean = false
    /**
     * Date string saved as both the meal's date and time; stays empty if the fragment has no
     * arguments.
     */
    private var selectedDate = ""

    val mStringList = ArrayList<String>()
    /**
     * 2002 slots so that quantities 0 to 2001 each have a string, and the picker can show index
     * 2001 as its maximum.
     */
    var mStringArray = arrayOfNulls<String>(2002)

    private val STORAGE_PERMISSION = 1
    /**
     * Request code that onRequestPermissionsResult matches to resume sharing.
     */
    private  val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Hides the keyboard after a 200 ms delay rather than at once.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(ivBack.windowToken,0)
        },200)
    }

    override fun onConfirm(value: String) {
        // Set before validation, so even a rejected entry marks the next save as dialog-based.
        isFromDialog = true
        if (value.length == 0){
            Toast.makeText(activity,"Please enter quantity",Toast.LENGTH_SHORT).show()
        }else{

            // Accepts only whole numbers from 1 to 2000. For example, "5" sets the picker value to
            // 6 and scalePos to 5, which matches what the picker listener would set for value 6.
            if (value.toIntOrNull() != null && value.toInt() <= 2000 && value.toInt() != 0){
                selectedValue = value
                scale_picker.maxValue = mStringArray.size - 1
                scale_picker.value = (value.toInt()+ 1)
                scalePos = value.toInt()
                updateData()
            }else{
                Toast.makeText(activity,"Please enter quantity between 1 - 2000",Toast.LENGTH_SHORT).show()
            }
        }

        // Hides the keyboard now and again after 100 ms; both calls need mgr, which onViewCreated
        // sets.
        mgr!!.hideSoftInputFromWindow(ivBack.windowToken,0)
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(ivBack.windowToken,0)
        },100)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Continues to onShareView for this request code whatever the grant results hold.
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }
    /**
     * Hides the toolbar, button and quantity row, and collapses the row to 0 by 0, so they are
     * left out of the screenshot. The 200 ms delay gives the layout time to update before capture,
     * and store puts everything back afterwards.
     */
    private fun onShare() {
        toolbar.visibility = View.GONE
        tvButton.visibility = View.GONE
        llQuantity.visibility = View.GONE
        val layoutParams = LinearLayout.LayoutParams(0, 0)
        llQuantity.layoutParams = layoutParams
        Handler().postDelayed({
            shareView = llDetailView
            // storage permission check
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                // permission not granted. Request it.
                if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // permission is not granted, requesting permission
                    requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION)
                    return@postDelayed
                }
            }
            // permission granted. call onShareView()
            onShareView()
        },200)
    }
    /**
     * Captures shareView, which onShare must have set first, and passes the bitmap to store.
     */
    fun onShareView() {
        store(getScreenShot(shareView))
    }
    /**
     * Returns the drawing cache of the whole root view, not just the given view.
     */
    private fun getScreenShot(view: View?) : Bitmap {
        val screenView = view!!.rootView
        screenView.isDrawingCacheEnabled = true
        return screenView.drawingCache
    }

    /**
     * Writes the bitmap to a PNG file and hands the file to shareImage. The finally block restores
     * the views that onShare hid, even if writing fails.
     */
    private fun store(bm: Bitmap) {
        val outputMediaFile: File? = getOutputMediaFile()
        try {
            // The file name changes only once a minute, so a second share within the same minute
            // replaces the earlier file.
            if (outputMediaFile!!.exists())
                outputMediaFile.delete()
            if (outputMediaFile.createNewFile()) {
                val fos = FileOutputStream(outputMediaFile)
                // The PNG format is lossless, so the quality argument of 85 has no effect on the
                // output.
                bm.compress(Bitmap.CompressFormat.PNG, 85, fos)
                fos.flush()
                fos.close()
                shareImage(outputMediaFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            toolbar.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE
            tvButton.visibility = View.VISIBLE
            val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuantity.layoutParams = param
        }
    }
    /**
     * Builds the image path inside the app's own folder on external storage, creating the folders
     * if they are missing.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context!!.packageName + "/files")
        if (!mediaStorageDir.exists())
            // Returns null when the folder cannot be created.
            if (!mediaStorageDir.mkdirs())
                return null
        // Timestamp to the minute, e.g. "MI_05032021_1430.png".
        val timeStamp = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        // Create a media file name
        val mImageName = "MI_$timeStamp.png"
        val mediaFile = File(mediaStorageDir.path + File.separator + mImageName)
        return mediaFile
    }
    /**
     * Exposes the file through a FileProvider content URI and sends it with a share chooser;
     * nothing happens if no URI is produced.
     */
    private fun shareImage(file: File) {
        val uri: Uri? = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the receiving app read the content URI without storage permission.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT, "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on FitnessApp. http://www.fitnessapp.example")
            try {
                startActivity(Intent.createChooser(intent, "Share Goal"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the food JSON, meal type, edit flag and date from the arguments before any view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val json = bundle!!.getString("json_data")
                if (json != null) {
                    val type = object: TypeToken<MealsDTO>() {

                    }.type
                    // Turns the "json_data" string into a MealsDTO with Gson; dto keeps its empty
                    // default when the key is missing.
                    dto = Gson().fromJson(json,type)
                }
            }
            if (bundle!!.containsKey("type")){
                type = bundle!!.getString("type")!!
            }
            if (bundle!!.containsKey("isEdited")){
                isEdited = bundle!!.getBoolean("isEdited")
            }

            // If no date is passed, the date from Utilities.getDateByFormat() is used instead.
            if (bundle!!.containsKey("selected_date")){
                selectedDate = bundle!!.getString("selected_date")!!
            }else {
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }

    /**
     * Sets the session, utilities and input method manager before initView, because the dialog
     * callbacks and the save path rely on mgr and appSession.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name,"meal detail called")
        initView()
        bundle = arguments
        // Turns off the welcome screen flag in the shared session each time this view is created.
        appSession!!.isShowWelcomeScreen = false

    }

    /**
     * Hides the host activity's header, header options and tabs and clears the title. It assumes
     * the host is MainActivity and returns early when the fragment is detached.
     */
    private fun initHeader() {
        if (activity == null)
            return

        (activity as MainActivity).apply {
            setHeaderVisibility(View.GONE)
            setHeaderOptionVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
        }
    }

    /**
     * Fills the quantity strings, attaches click listeners and shows the data. Also runs again
     * from onActivityResult.
     */
    private fun initView() {
        try{
            // reuses the preallocated array, so it keeps its 2002 slots
            mStringArray = mStringList.toArray(mStringArray)
            // Sets each slot to its own index as text: "0", "1", ... "2001".
            for (i in 0..mStringArray.indices.count() -1){
                mStringArray[i] = "$i"
            }
            ivEditUnit.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            tvDone.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            unitAdapter = ScaleAdapter(activity!!,unitList)

            // In edit mode, loads the food row by dto.fId on an IO thread. It rebuilds dto from
            // that row but keeps the meal's uuid, fId, unit and quantity, and parses the row's
            // JSON units string. setData then runs on the main thread.
            if (isEdited){
                Observable.create<DBFood> {
                    it.onNext(BaseDB.getInstance(activity!!)!!.foodDAO().getFoodById(dto.fId))
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            val editDTO = MealsDTO()
                            editDTO.uuid = dto.uuid
                            editDTO.fId = dto.fId
                            editDTO.unit = dto.unit
                            editDTO.quantity = dto.quantity
                            editDTO.id = it.id.toInt()
                            editDTO.name = it.name
                            editDTO.image = it.image
                            editDTO.keywords  = it.keywords
                            editDTO.status = it.status
                            var type = object : TypeToken<ArrayList<MealsDTO.Unit>>() {

                            }.type
                            editDTO.units = Gson().fromJson(it.units,type)

                            dto = editDTO

                            setData()
                        }
                    )
            }else{
                // New entries use dto as passed in the arguments.
                setData()
            }
    }catch (e:Exception) {
        e.printStackTrace()
    }
    }



    override fun onClick(view: View?) {
        // Matches the clicked view by identity against the synthetic view references.
        when(view) {
            ivBack -> {
                activity!!.onBackPressed()
            }
            tvDone -> {
                // Passes an empty quantity, so unless the dialog path is active, addFood reads the
                // quantity from the scale resource array.
                addFood("")
            }
            ivShare -> {
                onShare()
            }
            tvButton -> {
                // Opens FoodReminder on top of this fragment with this fragment as target and
                // request code 9091, so that a result comes back through onActivityResult.
                fragment = FoodReminder()
                fragment!!.setTargetFragment(this,9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
            }
            ivEditUnit -> {
                // Opens the quantity dialog, passing the selected unit's unitValue as text.
                DialogUpdateUnit(activity!!,dto.units.get(unitPos).unitValue.toString(),this@MealDetailModified).show()
            }
        }

    }

    /**
     * Rebuilds the unit lists from dto.units, moves both pickers to the saved quantity and unit in
     * edit mode, calls updateData, then attaches the picker listeners and loads the image. Any
     * exception is printed, and the rest of the setup is skipped.
     */
    @SuppressLint("SetTextI18n")
    private fun setData() {
        try {
            log(javaClass.name,"image "+dto.image +", quantity: "+ dto.quantity +", unit: "+ dto.unit)
            Utilities.upperCaseFirst(dto.name).also { tvFoodName.text = it }
            // Clears both lists before refilling, since initView and setData can run more than
            // once.
            unitList.clear()
            unitListS.clear()
            for (item in dto.units) {
                val unit = UtilityDTO()
                unit.title = item.unit
                unit.isChecked = false
                unitList.add(unit)
                unitListS.add(item.unit)
            }

            if (isEdited){
                // Converts the saved quantity string to a picker value: quantity "3" is at index
                // 3, so the picker gets 4 and scalePos gets 3.
                val index = mStringArray.indexOf(dto.quantity) + 1
                log(javaClass.name,"Scale index for "+dto.quantity+" is "+index)
                scale_picker.maxValue = mStringArray.size - 1
                scale_picker.value = index
                scalePos = index - 1
                // A unit not in unitListS falls back to the first unit: indexOf gives -1, which is
                // clamped to 0, so the picker gets 1 and unitPos gets 0.
                val unitIndex = unitListS.indexOf(dto.unit).coerceAtLeast(0) + 1
                log(javaClass.name,"Scale index for is "+unitIndex)
                unit_picker.value = unitIndex
                unitPos = unitIndex - 1
            }
            // Runs before the listeners are attached, so the labels show the starting quantity and
            // unit straight away.
            updateData()

            log(javaClass.name,"size of scale list "+mStringArray.size)
            scale_picker.maxValue = mStringArray.size - 1
            // Shows "0" to "2001" as the quantity labels.
            scale_picker.displayedValues = mStringArray
            // Picker value v selects scalePos v - 1. Any picker move also drops the dialog value
            // from the next save by clearing isFromDialog.
            scale_picker.setOnValueChangedListener { picker, oldValue, newValue ->
                isFromDialog = false
                scalePos = newValue - 1
                Log.i("ValueOftheUnit","Scale Position"+unitPos)
                updateData()
                log(javaClass.name,"current scale posi "+ newValue)
            }

            log(javaClass.name,"size of unit list "+unitListS.size)
            // The unit picker runs from 1 to the number of units, and the formatter shows
            // unitListS[v - 1] for value v.
            unit_picker.maxValue = unitListS.size
            unit_picker.setFormatter(NumberPicker.Formatter { unitListS[(it-1)] })
            unit_picker.setOnValueChangedListener { picker, oldValue, newValue ->
                unitPos = newValue - 1
                Log.i("ValueOftheUnit","Unit Position"+unitPos)
                updateData()
                log(javaClass.name,"current unit posi "+ newValue )
            }

            // Loads the food image with Picasso from the URL in dto.image.
            Picasso.get().load(dto.image).into(ivImage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputes the calorie line and every nutrient label for the current scalePos and unitPos.
     * The formula depends on the selected unit; any exception, such as an index out of range, is
     * printed and leaves the labels as they were.
     */
    private fun updateData() {
       try {
           // For "gram" and "ml" units, the stored values are treated as per 100 of the unit. For
           // example, 52 calories and quantity 150 give 52 / 100 × 150 = 78 Cal.
           if(dto.units.get(unitPos).unitValue.equals("gram") || dto.units.get(unitPos).unitValue.equals("ml")){
               val qtity = Utilities.getFloat(mStringArray.get(scalePos)!!)
               Log.i("SetTextI18n","SetTextI18n"+qtity)
               // The unit text in this label comes from the first unit's unitValue, not from the
               // selected unit.
               tvFoodCal.text = qtity.toString() + " " +dto.units.get(0).unitValue + " - " + ((dto.units[unitPos].calories.toFloat()/100)*qtity) + " Cal"
               tvProteins.text = getValue((dto.units[unitPos].protein.toFloat()),qtity)
               tvCarbs.text = getValue((dto.units[unitPos].carbs.toFloat()),qtity)
               tvFats.text = getValue((dto.units[unitPos].fats.toFloat()),qtity)
               tvFiber.text = getValue((dto.units[unitPos].fiber.toFloat()),qtity)
               // Each optional nutrient row is hidden when its value is exactly zero and shown
               // with the scaled value otherwise; the same rule repeats for moisture, minerals,
               // calcium, phosphorous and iron.
               if (dto.units[unitPos].energy.toFloat() == 0f){
                   llEnergy.visibility = View.GONE
               }else{
                   llEnergy.visibility = View.VISIBLE
                   tvEnergy.text = getValue((dto.units[unitPos].energy.toFloat()),qtity)
               }

               if (dto.units[unitPos].moisture.toFloat() == 0f){
                   llMoisture.visibility = View.GONE
               }else{
                   llMoisture.visibility = View.VISIBLE
                   tvMoisture.text = getValue((dto.units[unitPos].moisture.toFloat()),qtity)
               }

               if (dto.units[unitPos].minerals.toFloat() == 0f){
                   llMinerals.visibility = View.GONE
               }else{
                   llMinerals.visibility = View.VISIBLE
                   tvMinerals.text = getValue((dto.units[unitPos].minerals.toFloat()),qtity)
               }

               if (dto.units[unitPos].calcium.toFloat() == 0f){
                   llCalcium.visibility = View.GONE
               }else{
                   llCalcium.visibility = View.VISIBLE
                   tvCalcium.text = getValue((dto.units[unitPos].calcium.toFloat()),qtity)
               }

               if (dto.units[unitPos].phosphorous.toFloat() == 0f){
                   llPhosphorous.visibility = View.GONE
               }else{
                   llPhosphorous.visibility = View.VISIBLE
                   tvPhosphorous.text = getValue((dto.units[unitPos].phosphorous.toFloat()),qtity)
               }

               if (dto.units[unitPos].iron.toFloat() == 0f){
                   llIron.visibility = View.GONE
               }else{
                   llIron.visibility = View.VISIBLE
                   tvIron.text = getValue((dto.units[unitPos].iron.toFloat()),qtity)
               }
           }else{
               // For every other unit, the stored values are per single unit and are multiplied by
               // the quantity directly: 95 calories × 2 = "190.00 Cal".
               val qtity = Utilities.getFloat(mStringArray.get(scalePos)!!)
               val valueInGrams = (dto.units[0].inGrams.toFloat()/dto.units[unitPos].inGrams.toFloat()) * qtity
               val valueInGramsForGeneral = ((dto.units[0].calories.toFloat()/dto.units[0].inGrams.toFloat()) * qtity)

            // The amount shown is the selected unit's inGrams times the quantity. For example,
            // inGrams 120 and quantity 2 give "240.0" followed by the first unit's unitValue.
            tvFoodCal.text = ((dto.units[unitPos].inGrams.toFloat()*qtity)).toString() + " " +
                    dto.units[0].unitValue + " - " +
                    String.format("%.2f",(dto.units[unitPos].calories.toFloat()*qtity)) + " Cal"
               Log.i("MealDetail","valueInGrams-------"+valueInGrams +" -   "+ (dto.units[unitPos].protein.toFloat()) + "  --  " +qtity)
               // Uses getValueForOther (value × quantity) here instead of the per-100 getValue.
               tvProteins.text = getValueForOther((dto.units[unitPos].protein.toFloat()),qtity)
               tvCarbs.text = getValueForOther((dto.units[unitPos].carbs.toFloat()),qtity)
               tvFats.text = getValueForOther((dto.units[unitPos].fats.toFloat()),qtity)
               tvFiber.text = getValueForOther((dto.units[unitPos].fiber.toFloat()),qtity)
               if (dto.units[unitPos].energy.toFloat() == 0f){
                   llEnergy.visibility = View.GONE
               }else{
                   llEnergy.visibility = View.VISIBLE
                   tvEnergy.text = getValueForOther((dto.units[unitPos].energy.toFloat()),qtity)
               }

               if (dto.units[unitPos].moisture.toFloat() == 0f){
                   llMoisture.visibility = View.GONE
               }else{
                   llMoisture.visibility = View.VISIBLE
                   tvMoisture.text = getValueForOther((dto.units[unitPos].moisture.toFloat()),qtity)
               }

               if (dto.units[unitPos].minerals.toFloat() == 0f){
                   llMinerals.visibility = View.GONE
               }else{
                   llMinerals.visibility = View.VISIBLE
                   tvMinerals.text = getValueForOther((dto.units[unitPos].minerals.toFloat()),qtity)
               }

               if (dto.units[unitPos].calcium.toFloat() == 0f){
                   llCalcium.visibility = View.GONE
               }else{
                   llCalcium.visibility = View.VISIBLE
                   tvCalcium.text = getValueForOther((dto.units[unitPos].calcium.toFloat()),qtity)
               }

               if (dto.units[unitPos].phosphorous.toFloat() == 0f){
                   llPhosphorous.visibility = View.GONE
               }else{
                   llPhosphorous.visibility = View.VISIBLE
                   tvPhosphorous.text = getValueForOther((dto.units[unitPos].phosphorous.toFloat()),qtity)
               }

               if (dto.units[unitPos].iron.toFloat() == 0f){
                   llIron.visibility = View.GONE
               }else{
                   llIron.visibility = View.VISIBLE
                   tvIron.text = getValueForOther((dto.units[unitPos].iron.toFloat()),qtity)
               }
           }
       }catch (e: java.lang.Exception){
           e.printStackTrace()
       }
    }

    /**
     * Before destruction, sends RESULT_FIRST_USER with an empty intent to a target fragment, if
     * one with a non-zero request code was set.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0){
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_FIRST_USER, Intent())
        }
        super.onDestroy()
    }

    /**
     * Runs for any request code or result: it restores the header and re-runs initView, which
     * re-reads the database in edit mode and rebuilds the pickers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null)
            return

        initHeader()
        initView()
    }

    /**
     * Builds a DBUserMeal from the selected unit and quantity, and stores it. The two branches
     * differ only in where the quantity comes from: the typed selectedValue when isFromDialog is
     * set, otherwise the quantity argument, or the mealScaleArray resource at scalePos when that
     * argument is empty.
     */
    private fun addFood(quantity: String) {
        if(isFromDialog){
            val qtity: Float
            if (selectedValue.equals("")){
                // Reads the resource array at scalePos, the same index the picker uses, so that
                // array must have an entry at every position the picker can reach.
                val scale = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
               qtity = Utilities.getFloat(scale)
            }else{
                qtity = selectedValue.toFloat()
            }

            val userMeal = DBUserMeal()
            var finalValue = getValue((dto.units[unitPos].protein.toFloat()),qtity)

            // Gets the user id from the session's user, which must be present.
            userMeal.userId = appSession!!.user!!.id.toString()
            val uniqueId = UUID.randomUUID()
            // Gives the new entry a random uuid; in edit mode this is later replaced by the
            // original meal's uuid.
            userMeal.uuid = uniqueId.toString()
            userMeal.fId = dto.units[unitPos].foodsId
            userMeal.name = dto.name
            userMeal.subId = dto.units[unitPos].id.toString()
            userMeal.unit = dto.units[unitPos].unit

            // Uses the same unit rule as updateData: units other than "gram" and "ml" scale per
            // unit (calories 95, quantity 2 gives 190.0). "gram" and "ml" go through
            // getFinalValue, which scales per 100.
            if (!((dto.units[unitPos].unitValue).equals("gram")) && !((dto.units[unitPos].unitValue).equals("ml"))){
                userMeal.calories = (dto.units[unitPos].calories.toFloat()*qtity).toDouble()
                userMeal.protein = (dto.units[unitPos].protein.toFloat()*qtity).toDouble()
                userMeal.carbs = (dto.units[unitPos].carbs.toFloat()*qtity).toDouble()
                userMeal.fats = (dto.units[unitPos].fats.toFloat()*qtity).toDouble()
                userMeal.fiber = (dto.units[unitPos].fiber.toFloat()*qtity).toDouble()
                if (selectedValue.equals("")){
                    val scale = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    userMeal.quantity = scale
                }else{
                    userMeal.quantity = selectedValue
                }
            }else{
                userMeal.calories = getFinalValue((dto.units[unitPos].calories.toFloat()),qtity)
                userMeal.protein = getFinalValue((dto.units[unitPos].protein.toFloat()),qtity)
                userMeal.carbs = getFinalValue((dto.units[unitPos].carbs.toFloat()),qtity)
                userMeal.fats = getFinalValue((dto.units[unitPos].fats.toFloat()),qtity)
                userMeal.fiber = getFinalValue((dto.units[unitPos].fiber.toFloat()),qtity)
                if (selectedValue.equals("")){
                    val scale = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    userMeal.quantity = scale
                }else{
                    userMeal.quantity = selectedValue
                }
            }
            // Uses the selected date for both the date and the time fields.
            userMeal.mealType = type
            userMeal.date = selectedDate
            userMeal.time = selectedDate
            var db = BaseDB.getInstance(activity!!)
            // Runs the database work on an IO thread and returns to the main thread for the UI
            // steps. If the first BaseDB lookup gave null, it tries again inside the worker.
            Observable.create<Long> {
                if (db == null)
                    db = BaseDB.getInstance(activity!!)

                // An edit deletes the old row by its uuid and inserts the new one under the same
                // uuid, marked "uploaded", instead of updating the row in place.
                if (!isEdited){
                    it.onNext(db!!.userMealsDAO().addSingleMeal(userMeal))
                }else{
                    log(javaClass.name,"update with uuid " + dto.uuid+" is : "+it)
                    db!!.userMealsDAO().deleteMealsById("delete", uuid = dto.uuid)
                    userMeal.uploadStatus = "uploaded"
                    userMeal.uuid = dto.uuid
                    it.onNext(db!!.userMealsDAO().addSingleMeal(userMeal))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        mgr!!.hideSoftInputFromWindow(ivBack.windowToken,0)
                        log(javaClass.name,"category added total : " + it)
                        AddFoodToServer(activity!!).addDataToServer("foods/add/multiple")
                        activity!!.onBackPressed()
                    }
                )
            // Cleared as soon as the save is subscribed, without waiting for the write to finish.
            isFromDialog = false
        }else {
            // Same steps as the dialog branch, but the quantity comes from the argument or the
            // scale resource array.
            val qtity: Float
            if (quantity.equals("")) {
                val scale = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                qtity = Utilities.getFloat(scale)
            } else {
                qtity = quantity.toFloat()
            }

            val userMeal = DBUserMeal()
            var finalValue = getValue((dto.units[unitPos].protein.toFloat()), qtity)

            userMeal.userId = appSession!!.user!!.id.toString()
            val uniqueId = UUID.randomUUID()
            userMeal.uuid = uniqueId.toString()
            userMeal.fId = dto.units[unitPos].foodsId
            userMeal.name = dto.name
            userMeal.subId = dto.units[unitPos].id.toString()
            userMeal.unit = dto.units[unitPos].unit

            if (!((dto.units[unitPos].unitValue).equals("gram")) && !((dto.units[unitPos].unitValue).equals("ml"))) {
                userMeal.calories = (dto.units[unitPos].calories.toFloat() * qtity).toDouble()
                userMeal.protein = (dto.units[unitPos].protein.toFloat() * qtity).toDouble()
                userMeal.carbs = (dto.units[unitPos].carbs.toFloat() * qtity).toDouble()
                userMeal.fats = (dto.units[unitPos].fats.toFloat() * qtity).toDouble()
                userMeal.fiber = (dto.units[unitPos].fiber.toFloat() * qtity).toDouble()
                if (quantity.equals("")) {
                    val scale =
                        activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    userMeal.quantity = scale
                } else {
                    userMeal.quantity = quantity
                }
            } else {
                userMeal.calories = getFinalValue((dto.units[unitPos].calories.toFloat()), qtity)
                userMeal.protein = getFinalValue((dto.units[unitPos].protein.toFloat()), qtity)
                userMeal.carbs = getFinalValue((dto.units[unitPos].carbs.toFloat()), qtity)
                userMeal.fats = getFinalValue((dto.units[unitPos].fats.toFloat()), qtity)
                userMeal.fiber = getFinalValue((dto.units[unitPos].fiber.toFloat()), qtity)
                if (quantity.equals("")) {
                    val scale =
                        activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    userMeal.quantity = scale
                } else {
                    userMeal.quantity = quantity
                }
            }
            userMeal.mealType = type
            userMeal.date = selectedDate
            userMeal.time = selectedDate
            var db = BaseDB.getInstance(activity!!)
            // Same insert-or-replace flow as above: on success it hides the keyboard, starts the
            // upload with AddFoodToServer on "foods/add/multiple", and goes back.
            Observable.create<Long> {
                if (db == null)
                    db = BaseDB.getInstance(activity!!)

                if (!isEdited) {
                    it.onNext(db!!.userMealsDAO().addSingleMeal(userMeal))
                } else {
                    log(javaClass.name, "update with uuid " + dto.uuid + " is : " + it)
                    db!!.userMealsDAO().deleteMealsById("delete", uuid = dto.uuid)
                    userMeal.uploadStatus = "uploaded"
                    userMeal.uuid = dto.uuid
                    it.onNext(db!!.userMealsDAO().addSingleMeal(userMeal))
                }
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = {
                        mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
                        log(javaClass.name, "category added total : " + it)
                        AddFoodToServer(activity!!).addDataToServer("foods/add/multiple")
                        activity!!.onBackPressed()
                    }
                )

        }

    }
    /**
     * Formats a per-100 value for the given quantity to two decimals with "gm" added: protein 3.5
     * and quantity 200 give "7.00gm".
     */
    fun getValue(unitValue: Float, quantity: Float): String {
        return ("%.2f".format((unitValue/100)*quantity) + "gm")
    }
    /**
     * Formats a per-unit value times the quantity: 1.2 × 3 gives "3.60gm".
     */
    fun getValueForOther(unitValue: Float, quantity: Float): String {
        return ("%.2f".format((unitValue)*quantity) + "gm")
    }
    /**
     * Same per-100 scaling as getValue, returned as a number for storing: 52 / 100 × 150 = 78.0.
     */
    private fun getFinalValue(toFloat: Float, position: Float): Double {
        return  (((toFloat)/100)*position).toDouble()
    }

    /**
     * Left empty; the class implements the scroll view listener but does nothing on item change.
     */
    override fun onCurrentItemChanged(p0: RecyclerView.ViewHolder?, p1: Int) {
    }

}
