/*
 * Shows one food's nutrition for a chosen quantity and unit, and saves it as a user meal. The food
 * arrives as JSON in the fragment arguments. When editing, it is first rebuilt from the local food
 * table on an IO thread. setData then fills two pickers, and updateData recomputes the nutrient
 * rows on every change. scalePos and unitPos are the shared state: the pickers, the quantity
 * dialog and addFood all read or write them, and updateData must run only after both are set.
 * Saving writes a DBUserMeal on an IO thread, then starts a server upload and pops back; sharing
 * hides controls, screenshots the window to a PNG and sends it through a chooser.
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

/**
 * Acts as its own click listener for the header and action views, its own permission-result
 * callback for the storage request made while sharing, and the listener for DialogUpdateUnit,
 * whose onConfirm and onCancel drive the quantity picker.
 */
class MealDetail2 : BaseFragment(), View.OnClickListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, ActivityCompat.OnRequestPermissionsResultCallback, DialogUpdateUnit.OnDialogStepsGoalSetListener {


    /**
     * Hides the soft keyboard 200 ms later rather than at once; mgr and ivBack are only non-null
     * after onViewCreated, so this must not run before the view exists.
     */
    override fun onCancel() {

        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)
        }, 200)
    }


    /**
     * Takes a typed quantity from DialogUpdateUnit; the cap of 2000 keeps value + 1 within the
     * scale picker's maximum of 2001, since mStringArray has 2002 entries.
     */
    override fun onConfirm(value: String) {

        isFromDialog = true
        mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)

        if (value.isEmpty()) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else if (value.toInt() > 2000) {
            Toast.makeText(activity, "Please enter quantity max up to 2000", Toast.LENGTH_SHORT).show()
        } else {
            selectedValue = value

            // Example: "250" sets the picker to 251 and scalePos to 250, and mStringArray[250] is
            // "250", which is the same mapping the picker listener uses (scalePos = newVal - 1).
            scale_picker.maxValue = mStringArray.size - 1
            scale_picker.value = value.toInt() + 1
            scalePos = value.toInt()
            updateData()
        }

    }

    /**
     * True when the arguments carry isEdited. It makes initView reload the food from the database,
     * setData preselect the stored quantity and unit, and addFood replace the stored meal instead
     * of inserting a new one.
     */
    private var isEdited = false
    val mStringList = ArrayList<String>()
    /**
     * Meal type from the arguments, written unchanged to DBUserMeal.mealType.
     */
    private var type = ""
    /**
     * The food being shown; replaced wholesale in initView when editing, and units[unitPos] is the
     * row every nutrient calculation reads.
     */
    private var dto = MealsDTO()
    /**
     * Index into mStringArray of the chosen quantity, kept one below the scale picker's value.
     */
    private var scalePos = 0;
    /**
     * Index into dto.units of the chosen unit, kept one below the unit picker's value.
     */
    private var unitPos = 0;
    /**
     * unitList and unitListS are rebuilt from dto.units in the same order in setData, so an index
     * into unitListS is also an index into dto.units.
     */
    private var unitList: MutableList<UtilityDTO> = arrayListOf()
    private var unitListS: MutableList<String> = arrayListOf()
    private var unitAdapter: ScaleAdapter? = null
    private var isFromDialog = false
    /**
     * Set just before the screenshot so onShareView can run either directly or later from the
     * permission callback.
     */
    private var shareView: View? = null
    private var selectedValue: String = ""


    /**
     * Day the meal is logged under; it falls back to today's date from Utilities when the
     * arguments have no selected_date, and it is stored as both the date and the time of the meal.
     */
    private var selectedDate = ""

    /**
     * Quantity labels filled in initView: index i holds the string of i, so a quantity string and
     * its index are the same number, from 0 to 2001.
     */
    var mStringArray: Array<String?> = arrayOfNulls(2002)

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION = 1
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * For this request code the share continues whatever grantResults holds.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }

    private fun onShare() {
        // Hide the controls so they are not part of the shared screenshot
        toolbar.visibility = View.GONE
        tvButton.visibility = View.GONE
        llQuantity.visibility = View.GONE
        // A 0x0 layout param collapses llQuantity inside its LinearLayout; store puts back
        // MATCH_PARENT/WRAP_CONTENT in its finally block, so the two must be kept in step.
        val param = LinearLayout.LayoutParams(0, 0)
        llQuantity.layoutParams = param

        // The capture is posted 200 ms later, so it runs after the visibility changes above. When
        // a permission request is needed, the flow resumes in onRequestPermissionsResult.
        Handler().postDelayed({
            shareView = llDetailView
            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, STORAGE_PERMISSION)
            } else {
                onShareView()
            }
        }, 200)
    }

    fun onShareView() {
        store(getScreenShot(shareView))
    }

    /**
     * Captures rootView rather than the given view, so the bitmap covers the whole window as
     * currently drawn; the drawing cache is switched on and read directly.
     */
    private fun getScreenShot(view: View?): Bitmap {
        val screenView = view!!.rootView
        screenView.isDrawingCacheEnabled = true
        return screenView.drawingCache
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality argument 85 has no effect, then
     * hands the file to shareImage. Any exception lands in the toast, including a null file from
     * getOutputMediaFile failing at file!!. The finally block always restores the controls that
     * onShare hid.
     */
    private fun store(bm: Bitmap) {
        val file = getOutputMediaFile()
        try {
            // The file name changes only once a minute, so a second share within the same minute
            // replaces the earlier file.
            if (file!!.exists()) {
                file.delete()
            }
            if (file.createNewFile()) {
                FileOutputStream(file).use { out ->
                    bm.compress(Bitmap.CompressFormat.PNG, 85, out)
                    out.flush()
                }
                // The hidden controls come back after the share attempt, whether it succeeds or not.
                shareImage(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Unable to share screenshot", Toast.LENGTH_SHORT).show()
        } finally {
            // Restore the controls hidden for the screenshot
            toolbar.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE
            tvButton.visibility = View.VISIBLE
            val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            llQuantity.layoutParams = param
        }
    }

    /**
     * Builds a path in the app's own folder on external storage and returns null if that folder
     * can't be created. The file itself is created later by store; the name is MI_ followed by
     * day, month, year, an underscore, hour and minute, then .png.
     */
    private fun getOutputMediaFile(): File? {

        val mediaStorageDir = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" +
                context!!.packageName + "/" + "files")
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

    private fun shareImage(file: File) {
        // The authority must match a FileProvider declared in the app manifest whose paths cover
        // this file. Otherwise getUriForFile throws IllegalArgumentException, which store's catch
        // turns into the toast.
        val uri = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            shareIntent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            val shareBody = "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on Nutrimo. http://www.nutrimo.example"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
            try {
                // If no app can handle the send, the ActivityNotFoundException is shown as a toast
                // instead of crashing.
                startActivity(Intent.createChooser(shareIntent, "Share Goal"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }

        }
    }


    /**
     * Reads the fragment arguments once: json_data is parsed by Gson into dto, type and isEdited
     * are copied, and selected_date falls back to today. With no arguments at all, dto stays an
     * empty MealsDTO and selectedDate stays empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {

            if (bundle!!.containsKey("json_data")) {
                val strData = bundle!!.getString("json_data")
                if (strData != null) {
                    val result = object : TypeToken<MealsDTO>() {}.type
                    dto = Gson().fromJson(strData, result)
                }
            }

            if (bundle!!.containsKey("type")) {
                // Because of the !!, a type key that is present but holds null throws here.
                type = bundle!!.getString("type")!!
            }

            if (bundle!!.containsKey("isEdited")) {
                isEdited = bundle!!.getBoolean("isEdited")
            }

            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }


    /**
     * appSession, utilities and mgr must be set before initView and before any dialog callback or
     * addFood, because those dereference them with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(this.javaClass.name, "meal detail called");
        initView()
        bundle = arguments
        // Clears isShowWelcomeScreen in the shared session each time this view is created.
        appSession!!.isShowWelcomeScreen = false


    }

    /**
     * Hides MainActivity's header, header options and tabs and blanks its title; it returns early
     * when detached, and the casts require the host to be MainActivity.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity?)?.setHeaderVisibility(View.GONE)
        (activity as MainActivity?)?.setHeaderOptionVisibility(View.GONE)
        (activity as MainActivity?)?.setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")

    }

    /**
     * Runs on view creation and again from onActivityResult. It fills the quantity labels, wires
     * the click listeners and shows dto, first rebuilding it when editing. Any exception is only
     * printed, leaving the screen partly set up.
     */
    private fun initView() {
        try {
            mStringArray = mStringList.toArray(mStringArray)
            // Scale values are the indices themselves: "0".."2001"
            for (i in mStringArray.indices) {
                mStringArray[i]= i.toString()
            }

            ivEditUnit.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            tvDone.setOnClickListener(this)
            tvButton.setOnClickListener(this)

            unitAdapter = ScaleAdapter(activity!!, unitList)

            if (isEdited) {
                // Loads the stored food by dto.fId on an IO thread and delivers it on the main
                // thread. The rebuilt dto keeps uuid, fId, unit and quantity from the arguments,
                // so the edited meal keeps its identity. It takes id, name, image, keywords,
                // status and units from the food row, whose units column is JSON parsed into
                // MealsDTO.Unit objects.
                val observable = Observable.create<DBFood> { emitter ->
                    emitter.onNext(BaseDB.getInstance(activity!!)!!.foodDAO().getFoodById(dto.fId))
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                observable.subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            val dtoItem = MealsDTO()
                            dtoItem.uuid = dto.uuid
                            dtoItem.fId = dto.fId
                            dtoItem.unit = dto.unit
                            dtoItem.quantity = dto.quantity
                            dtoItem.id = it.id.toInt()
                            dtoItem.name = it.name
                            dtoItem.image = it.image
                            dtoItem.keywords = it.keywords
                            dtoItem.status = it.status

                            val result = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                            val list = Gson().fromJson<ArrayList<MealsDTO.Unit>>(it.units, result)
                            dtoItem.units = list


                            dto = dtoItem
                            setData()
                        }
                )
            } else {
                setData()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * tvDone saves with the picker quantity by passing an empty string to addFood. tvButton opens
     * FoodReminder on top with this fragment as target and request code 9091, so its onDestroy
     * calls back into onActivityResult here. ivEditUnit opens the quantity dialog seeded with the
     * current unit's unitValue; the answer returns through onConfirm or onCancel.
     */
    override fun onClick(v: View?) {
        if (v == ivBack) {
            activity!!.onBackPressed()
        } else if (v == tvDone) {
            addFood("")
        } else if (v == ivShare) {
            onShare()
        } else if (v == tvButton) {
            fragment = FoodReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
        } else if (v == ivEditUnit) {
            DialogUpdateUnit(activity!!, dto.units[unitPos].unitValue.toString(), this).show()
        }

    }

    /**
     * Fills the name, both pickers and the image from dto, then relies on updateData for the
     * nutrient texts. Every exception is caught and printed.
     */
    private fun setData() {
        try {
            log(this.javaClass.name, "image " + dto.image + ", quantity: " + dto.quantity + ", unit: " + dto.unit)

            tvFoodName.text = Utilities.upperCaseFirst(dto.name)



            unitList.clear()
            unitListS.clear()
            for (unit in dto.units) {
                val utilityDTO = UtilityDTO()
                utilityDTO.title = unit.unit
                utilityDTO.isChecked = false
                unitList.add(utilityDTO)
                unitListS.add(unit.unit)
            }

            // When editing, both pickers are placed on the stored values. Example: quantity "150"
            // sits at index 150, so the scale picker gets 151 and scalePos 150; a unit at index 2
            // of unitListS gives picker value 3 and unitPos 2.
            if (isEdited) {
                val scaleIndex = mStringArray.indexOf(dto.quantity) + 1
                log(javaClass.name, "Scale index for " + dto.quantity + " is " + scaleIndex)
                scale_picker.maxValue = mStringArray.size - 1
                scale_picker.value = scaleIndex
                scalePos = scaleIndex - 1


                val unitIndex = unitListS.indexOf(dto.unit) + 1
                log(javaClass.name, "Scale index for is " + unitIndex)
                unit_picker.value = unitIndex
                unitPos = unitIndex - 1


            }
            // Without the editing branch, scalePos and unitPos keep their current values; on a
            // first show they are 0, so a new entry starts at quantity 0 with the first unit.
            updateData()
            log(javaClass.name, "size of scale list " + mStringArray.size)
            scale_picker.maxValue = mStringArray.size-1
            scale_picker.displayedValues = mStringArray

            // Keeps scalePos one below the picker value so it matches the displayed label; each
            // change recomputes the nutrient rows.
            scale_picker.setOnValueChangedListener { _, _, newVal ->
                scalePos = newVal - 1
                Log.i("ValueOftheUnit", "Scale Position"+ unitPos)
                updateData()
                log(javaClass.name, "current scale posi " + newVal)
            }

            log(javaClass.name, "size of unit list " + unitListS.size)
            unit_picker.maxValue = unitListS.size
            // Picker values start at 1, the unit list at 0
            unit_picker.formatter = NumberPicker.Formatter { i -> unitListS[i - 1] }

            // unitPos = picker value - 1 indexes both unitListS and dto.units, the same offset the
            // scale picker uses.
            unit_picker.setOnValueChangedListener { _, _, newVal ->
                unitPos = newVal - 1
                Log.i("ValueOftheUnit", "Unit Position"+ unitPos)
                updateData()
                log(javaClass.name, "current unit posi " + newVal)
            }

            // Picasso loads dto.image asynchronously into ivImage.
            Picasso.get().load(dto.image).into(ivImage)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputes every nutrient text for quantity mStringArray[scalePos] in unit
     * dto.units[unitPos]. Units whose unitValue is gram or ml hold values per 100 of that unit;
     * any other unit holds values per single unit. The optional rows (energy, moisture, minerals,
     * calcium, phosphorous, iron) are hidden when that unit's value is 0. An index out of range or
     * an unparsable number is caught and printed, and the earlier texts stay.
     */
    private fun updateData() {
        try {
            if (dto.units[unitPos].unitValue == "gram" || dto.units[unitPos].unitValue == "ml") {
                val selectedString = mStringArray[scalePos]!!
                val selectedValue = Utilities.getFloat(selectedString)


                Log.i("SetTextI18n", "SetTextI18n" + selectedValue)
                // Example: calories 200 and quantity "150" give 200 / 100 × 150 = 300.0. The label
                // is "150.0 ", then the first unit's unitValue, then " - 300.0 Cal".
                tvFoodCal.text = selectedValue.toString() + " " + dto.units[0].unitValue + " - " +
                        (dto.units[unitPos].calories.toFloat() / 100 * selectedValue).toString() + " Cal"
                tvProteins.text = getValue(dto.units[unitPos].protein.toFloat(), selectedValue)
                tvCarbs.text = getValue(dto.units[unitPos].carbs.toFloat(), selectedValue)
                tvFats.text = getValue(dto.units[unitPos].fats.toFloat(), selectedValue)
                tvFiber.text = getValue(dto.units[unitPos].fiber.toFloat(), selectedValue)




                if (dto.units[unitPos].energy.toFloat() == 0f) {
                    llEnergy.visibility = View.GONE
                } else {
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.text = getValue(dto.units[unitPos].energy.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].moisture.toFloat() == 0f) {
                    llMoisture.visibility = View.GONE
                } else {
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.text = getValue(dto.units[unitPos].moisture.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].minerals.toFloat() == 0f) {
                    llMinerals.visibility = View.GONE
                } else {
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.text = getValue(dto.units[unitPos].minerals.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].calcium.toFloat() == 0f) {
                    llCalcium.visibility = View.GONE
                } else {
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.text = getValue(dto.units[unitPos].calcium.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].phosphorous.toFloat() == 0f) {
                    llPhosphorous.visibility = View.GONE
                } else {
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.text = getValue(dto.units[unitPos].phosphorous.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].iron.toFloat() == 0f) {
                    llIron.visibility = View.GONE
                } else {
                    llIron.visibility = View.VISIBLE
                    tvIron.text = getValue(dto.units[unitPos].iron.toFloat(), selectedValue)
                }
            } else {
                val selectedString = mStringArray[scalePos]!!
                val selectedValue = Utilities.getFloat(selectedString)
                val valueInGrams = ((dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat()) * selectedValue).toFloat()
                dto.units[0].calories.toFloat()
                dto.units[0].inGrams.toFloat()



                // Per-unit case. Example: inGrams 120, calories 95 and quantity 2 give "240.0 ",
                // then the first unit's unitValue, then " - 190.00 Cal".
                tvFoodCal.text = (dto.units[unitPos].inGrams.toFloat() * selectedValue).toString() + " " + dto.units[0].unitValue + " - " +
                        String.format("%.2f", dto.units[unitPos].calories.toFloat() * selectedValue) + " Cal"

                Log.i("MealDetail","valueInGrams-------"+valueInGrams+" -   "+dto.units[unitPos].protein.toFloat()+"  --  "+selectedValue)
                tvProteins.text = getValueForOther(dto.units[unitPos].protein.toFloat(), selectedValue)
                tvCarbs.text = getValueForOther(dto.units[unitPos].carbs.toFloat(), selectedValue)
                tvFats.text = getValueForOther(dto.units[unitPos].fats.toFloat(), selectedValue)
                tvFiber.text = getValueForOther(dto.units[unitPos].fiber.toFloat(), selectedValue)

                if (dto.units[unitPos].energy.toFloat() == 0f) {
                    llEnergy.visibility = View.GONE
                } else {
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.text = getValueForOther(dto.units[unitPos].energy.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].moisture.toFloat() == 0f) {
                    llMoisture.visibility = View.GONE
                } else {
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.text = getValueForOther(dto.units[unitPos].moisture.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].minerals.toFloat() == 0f) {
                    llMinerals.visibility = View.GONE
                } else {
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.text = getValueForOther(dto.units[unitPos].minerals.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].calcium.toFloat() == 0f) {
                    llCalcium.visibility = View.GONE
                } else {
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.text = getValueForOther(dto.units[unitPos].calcium.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].phosphorous.toFloat() == 0f) {
                    llPhosphorous.visibility = View.GONE
                } else {
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.text = getValueForOther(dto.units[unitPos].phosphorous.toFloat(), selectedValue)
                }

                if (dto.units[unitPos].iron.toFloat() == 0f) {
                    llIron.visibility = View.GONE
                } else {
                    llIron.visibility = View.VISIBLE
                    tvIron.text = getValueForOther(dto.units[unitPos].iron.toFloat(), selectedValue)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Reports back to the fragment that set this one as target, using its request code, result
     * code 1 and an empty Intent; this is how a parent screen learns that this one closed.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, 1, Intent())
        }
        super.onDestroy()
    }


    /**
     * Reached when FoodReminder, started with request code 9091, is destroyed. Whatever the codes,
     * the header is hidden again and the view is rebuilt, which when editing reloads the food from
     * the database.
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
     * Saves the food as one DBUserMeal. An empty quantity means the scale picker's value; any
     * other string is parsed as a float. gram/ml units scale per-100 values through getFinalValue,
     * while other units multiply per-unit values. The quantity is stored as text, not as the
     * computed amount.
     */
    private fun addFood(quantity: String) {
        val valueInGrams: Float
        if (quantity == "") {
            val selectedString = mStringArray[scalePos]!!
            valueInGrams = Utilities.getFloat(selectedString)
        } else {
            valueInGrams = quantity.toFloat()
        }


        val dbUserMeal = DBUserMeal()
        getValue(dto.units[unitPos].protein.toFloat(), valueInGrams)


        val user = appSession!!.user
        dbUserMeal.userId = user!!.id.toString()
        dbUserMeal.uuid = UUID.randomUUID().toString()
        // fId and subId come from the chosen unit row, not from dto, so the saved meal points at
        // that unit.
        dbUserMeal.fId = dto.units[unitPos].foodsId
        dbUserMeal.name = dto.name
        dbUserMeal.subId = dto.units[unitPos].id.toString()
        dbUserMeal.unit = dto.units[unitPos].unit
        if (dto.units[unitPos].unitValue == "gram" || dto.units[unitPos].unitValue == "ml") {
            dbUserMeal.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), valueInGrams)
            dbUserMeal.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), valueInGrams)
            dbUserMeal.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), valueInGrams)
            dbUserMeal.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), valueInGrams)
            dbUserMeal.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), valueInGrams)
            if (quantity == "")
                dbUserMeal.quantity = mStringArray[scalePos]!!
            else
                dbUserMeal.quantity = quantity

        } else {
            dbUserMeal.calories = (dto.units[unitPos].calories.toFloat() * valueInGrams).toDouble()
            dbUserMeal.protein = (dto.units[unitPos].protein.toFloat() * valueInGrams).toDouble()
            dbUserMeal.carbs = (dto.units[unitPos].carbs.toFloat() * valueInGrams).toDouble()
            dbUserMeal.fats = (dto.units[unitPos].fats.toFloat() * valueInGrams).toDouble()
            dbUserMeal.fiber = (dto.units[unitPos].fiber.toFloat() * valueInGrams).toDouble()
            if (quantity == "")
                dbUserMeal.quantity = mStringArray[scalePos]!!
            else
                dbUserMeal.quantity = quantity

        }

        dbUserMeal.mealType = type
        // Both date and time hold selectedDate.
        dbUserMeal.date = selectedDate
        dbUserMeal.time = selectedDate

        var dbHelper: BaseDB? = BaseDB.getInstance(activity!!)

        // Runs the write on an IO thread. A new meal is inserted with the random UUID set above.
        // In the edit branch the order matters: the delete by dto.uuid runs before the insert that
        // reuses that uuid with uploadStatus "uploaded".
        val observable = Observable.create<Long> { emmiter ->
            if(dbHelper == null){
                dbHelper = BaseDB.getInstance(activity!!)
            }
            if (!isEdited) {
                emmiter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(dbUserMeal))
            } else {
                // Editing replaces the existing meal, keeping its uuid
                log(javaClass.name, "update with uuid " + dto.uuid + " is : " + emmiter)
                dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                dbUserMeal.uploadStatus = "uploaded"
                dbUserMeal.uuid = dto.uuid

                emmiter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(dbUserMeal))
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // Back on the main thread, it hides the keyboard, starts the upload to foods/add/multiple
        // and closes the screen. Errors are only printed, so a failed write leaves the screen open
        // with no message.
        observable.subscribeBy(
                onError = { it.printStackTrace() },
                onNext = {
                    mgr!!.hideSoftInputFromWindow(ivBack!!.windowToken, 0)
                    log(javaClass.name, "category added total : " + it)
                    AddFoodToServer(activity!!).addDataToServer("foods/add/multiple")
                    activity!!.onBackPressed()
                }
        )
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
    }

    /**
     * Scales a per-100 value to the quantity: 50 per 100 at 150 gives 75.0.
     */
    private fun getFinalValue(unitValue: Float, position: Float): Double {
        return (unitValue / 100 * position).toDouble()
    }

    /**
     * Display form of the per-100 scaling, with two decimals followed by "gm": 50 and 150 give
     * "75.00gm". String.format uses the default locale, so the decimal separator may be a comma.
     */
    fun getValue(unitValue: Float, quantity: Float): String {
        val value: String = String.format("%.2f", unitValue / 100 * quantity)
        return "" + value + "gm"
    }

    /**
     * Per-unit form, with the value multiplied directly: 3.5 and 2 give "7.00gm".
     */
    fun getValueForOther(unitValue: Float, quantity: Float): String {
        val value: String = String.format("%.2f", unitValue * quantity)
        return "" + value + "gm"
    }

}
