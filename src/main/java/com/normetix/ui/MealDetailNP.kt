/*
 * Shows the nutrients of one food for a quantity and unit the user picks, saves that portion as a
 * user meal in the local database, or shares a screenshot of the screen. onCreate reads the food,
 * meal type, edit flag and date from the arguments. initView then calls setData, which fills the
 * unit list and the pickers; in edit mode the food is first reloaded from the database on an IO
 * thread. Scale picker scrolls, unit picker changes, manual text and dialog confirmations all
 * update the shared fields scalePos, unitPos, selectedValue and isFromDialog and then call
 * updateData, which redraws every nutrient row from those fields. addFood reads the same fields to
 * build a DBUserMeal, writes it off the main thread and leaves the screen. Sharing goes from
 * onShare through the permission check to onShareView, store and shareImage, and the hidden views
 * are restored in store.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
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
import kotlinx.android.synthetic.main.meal_detail.*
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlin.math.roundToInt

/**
 * A fragment that handles its own clicks and the quantity dialog's confirm and cancel callbacks.
 * The storage permission result also comes back here. The scroll-view item callback is implemented
 * but empty.
 */
class MealDetailNP : BaseFragment(), View.OnClickListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>, ActivityCompat.OnRequestPermissionsResultCallback,
    DialogUpdateUnit.OnDialogStepsGoalSetListener {
    /**
     * Comes from the "isEdited" argument. When true, initView reloads the food by id, setData
     * opens on the manual field with the stored quantity, and addFood deletes the stored meal and
     * inserts it again under the same uuid instead of adding a new row.
     */
    private var isEdited = false
    /**
     * Picks the source of the quantity in updateData and addFood. onConfirm and every manual-field
     * change set it to true, so selectedValue is used; a scroll of the scale picker sets it to
     * false, so the mealScaleArray entry at scalePos is used.
     */
    internal var isFromDialog = false
    /**
     * Zero-based index into mealScaleArray. It is always the scale picker value minus one, because
     * the picker values start at 1.
     */
    private var scalePos = 0
    /**
     * Despite the name, this holds the quantity that updateData last used as a float, not an
     * index.
     */
    private var selectedPosition = 0f
    /**
     * Set in onShare's delayed block before the permission check, so onShareView can still capture
     * it when it is called later from onRequestPermissionsResult.
     */
    private var shareView: View? = null
    private var unitAdapter: ScaleAdapter? = null
    /**
     * Zero-based index into dto.units and unitListS, set to the unit picker value minus one.
     * updateData and addFood read the selected unit's values through it, while dto.units[0]
     * supplies the unit label in updateData.
     */
    private var unitPos = 0
    /**
     * setData rebuilds this list and unitListS from dto.units in the same order, so index i in
     * either list refers to dto.units[i].
     */
    private var unitList: ArrayList<UtilityDTO> = ArrayList()
    private var unitListS: ArrayList<String?> = ArrayList()
    /**
     * Meal type from the "type" argument; addFood stores it as mealType.
     */
    private var type = ""
    private var dto = MealsDTO()
    /**
     * The last quantity text that passed validation (numeric, not zero, not above 2000). While it
     * is empty, addFood falls back to the scale array value at scalePos.
     */
    private var selectedValue: String = ""
    /**
     * The raw manual-field text from every change, recorded before validation, so it can be
     * non-numeric or out of range. addFood validates against it.
     */
    private var selectedManualValue: String = ""
    /**
     * From "selected_date", or today's date from Utilities when that key is absent. It stays empty
     * if the fragment has no arguments at all. addFood writes it to both date and time.
     */
    private var selectedDate = ""
    val mStringList = ArrayList<String>()

    /**
     * This class reads only the array's length: onConfirm sets the scale picker maximum to one
     * less than it.
     */
    var mStringArray = arrayOfNulls<String>(20002)

    /**
     * The keyboard is hidden after a 200 ms delay. mgr is assigned in onViewCreated, so this
     * callback must not run before that. ivBack serves only as a view that supplies the window
     * token.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
        }, 200)
    }


    /**
     * Validates a quantity typed in the update-unit dialog and, when it is valid, moves the scale
     * picker to it and recomputes the display from the typed value.
     */
    override fun onConfirm(value: String) {
        isFromDialog = true

        if (value.isEmpty()) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else {
            // toFloatOrNull is checked first, and || stops at the first true test, so the toFloat
            // calls after it cannot throw on non-numeric text.
            if (value.toFloatOrNull() == null || value.toFloat() > 2000 || value.toFloat() == 0f) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                selectedValue = value

                // The maximum is raised first so that the picker value set below falls inside the
                // picker's range.
                scale_picker.setMaxValue(mStringArray.size - 1)

                Log.i(
                    "OnEdited", "OnEdited onConfirm >> " + ((value.toFloat() * 10).roundToInt() + 1) + " ,  " + value
                )

                // Maps the quantity to a picker value with the same formula setData uses in edit
                // mode. For example "2.5" gives 25 + 1 = 26.
                scale_picker.value = (value.toFloat() * 10).roundToInt() + 1
                // isFromDialog is already true, so updateData computes from selectedValue rather
                // than from the picker position.
                updateData()

            }
        }

        // Runs on every path, including empty or rejected input, so the keyboard always closes
        // after the dialog.
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(ivBack.windowToken, 0)
        }, 100)
    }

    /**
     * Request code passed to requestPermissions in onShare and matched in
     * onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION = 1
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Resumes the share flow that onShare paused, for this request code only.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }

    /**
     * Hides the toolbar, reminder button and quantity row, and collapses llQuantity to 0×0 so none
     * of them appear in the image. The delay lets that layout change apply before capture. They
     * are shown again inside store, after the file is written or when writing fails.
     */
    private fun onShare() {
        toolbar.visibility = View.GONE
        tvButton.visibility = View.GONE
        llQuantity.visibility = View.GONE
        val param = LinearLayout.LayoutParams(0, 0)
        llQuantity.layoutParams = param

        Handler().postDelayed({
            // Captured through its root view, so the image covers the whole window, not only this
            // layout.
            shareView = llDetailView
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The fragment's own requestPermissions is called so the result is delivered
                    // to this fragment's onRequestPermissionsResult.
                    requestPermissions(
                        PERMISSIONS_STORAGE_FOR_GALLERY, // Permission canonical name.
                        STORAGE_PERMISSION // Permission code.
                    )
                    // Leaves the views hidden. They are restored only when store runs after the
                    // permission result.
                    return@postDelayed
                }
            }

            onShareView()
        }, 200)
    }

    /**
     * Public because it is also reached from onRequestPermissionsResult, after shareView has been
     * set.
     */
    fun onShareView() {
        var screenShot = getScreenShot(shareView)
        store(screenShot)
    }

    /**
     * Captures the view's root view from the drawing cache, so the whole window is in the image;
     * this is why onShare hides the toolbar and quantity row first. A null view throws here.
     */
    private fun getScreenShot(view: View?): Bitmap {
        val rootView = view!!.rootView
        rootView.isDrawingCacheEnabled = true
        return rootView.drawingCache
    }

    /**
     * fOut is null when the directory cannot be created. The resulting NullPointerException lands
     * in the catch below, so nothing is shared; the catch shows a message and restores the hidden views.
     */
    private fun store(bm: Bitmap) {
        val fOut = getOutputMediaFile()
        try {
            // A file with the same name is replaced. Names only go down to the minute, so two
            // shares in the same minute write to the same path.
            if (fOut!!.exists()) {
                fOut!!.delete()
            }
            if (fOut!!.createNewFile()) {
                val fos = FileOutputStream(fOut)
                // The bitmap is written as JPEG at quality 85.
                bm.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                fos.flush()
                fos.close()

                // The bitmap was captured before this point, so restoring the views afterwards
                // does not change the image.
                shareImage(fOut!!)

                toolbar.visibility = View.VISIBLE
                llQuantity.visibility = View.VISIBLE
                tvButton.visibility = View.VISIBLE

                val param = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                llQuantity.layoutParams = param
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Unable to share image", Toast.LENGTH_SHORT).show()
            toolbar.visibility = View.VISIBLE
            llQuantity.visibility = View.VISIBLE
            tvButton.visibility = View.VISIBLE
            llQuantity.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

    }

    /**
     * Builds the target file in the app's folder under external storage, named from the package
     * name. It returns null only when that folder is missing and cannot be created.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File("${Environment.getExternalStorageDirectory()}/Android/data/${context!!.packageName}/files")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // Create a media file name
        val timeStamp: String = SimpleDateFormat("ddMMyyyy_HHmm").format(Date())
        val mediaFile: File

        // The name has the form MI_<day><month><year>_<hour><minute>.jpg, so its resolution is one
        // minute.
        val mImageName = "MI_" + timeStamp + ".jpg"
        mediaFile = File(mediaStorageDir.path + File.separator + mImageName)

        return mediaFile
    }


    /**
     * Sends the saved JPEG through the system chooser. FileProvider.getUriForFile throws
     * IllegalArgumentException for a file outside the provider's configured paths, and store's
     * catch then handles it.
     */
    private fun shareImage(file: File) {

        // The authority string must match a FileProvider declared for this app, or the call
        // throws.
        val uri: Uri? = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file);

        if (uri != null) {
            // Create an intent with intent action as Intent.ACTION_SEND
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Grant read URI permission
            intent!!.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Set the MIME type of the shared content
            intent!!.setDataAndType(uri, context!!.contentResolver.getType(uri));
            // Pass the image file URI
            intent!!.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on FitApp. http://www.fitapp.example"
            )

            // If no app can handle the chooser intent, only a toast is shown; the file stays on
            // disk.
            try {
                startActivity(
                    Intent.createChooser(
                        intent,
                        "Share Goal"
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Reads the arguments before any view exists. When there are no arguments, dto, type and
     * selectedDate keep their defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val json = bundle!!.getString("json_data")
                if (json != null) {
                    val token = object : TypeToken<MealsDTO>() {}.type
                    // Gson fills a MealsDTO from the JSON. The units list it contains is what
                    // setData and updateData index into later.
                    dto = Gson().fromJson(json, token)
                }
            }

            if (bundle!!.containsKey("type")) {
                // The !! throws if the key is present but its value is null.
                type = bundle!!.getString("type")!!
            }

            if (bundle!!.containsKey("isEdited")) {
                isEdited = bundle!!.getBoolean("isEdited")
            }

            if (bundle!!.containsKey("selected_date")) {
                selectedDate = bundle!!.getString("selected_date")!!
                Log.i("Selected Days", "Selected Days >> " + selectedDate)
            } else {
                // Reached only when arguments exist but have no "selected_date".
                selectedDate = Utilities.getDateByFormat()
            }
        }

    }


    /**
     * Called by the text watcher on every edit of the manual field and directly by setData in edit
     * mode. Valid text updates selectedValue and the display; invalid text only shows a toast.
     */
    private fun inputManualQuantity(value: String) {

        // Set before validation, so even rejected text makes updateData and addFood use
        // selectedValue. That is the last valid value, or empty if there was none yet.
        isFromDialog = true
        selectedManualValue = value
        if (value.isEmpty()) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show()
        } else {
            val number = value.toFloatOrNull()
            // The same checks as onConfirm. For example "0" or "2500" shows the range toast and
            // leaves selectedValue unchanged.
            if (number == null || number > 2000 || number == 0f) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                selectedValue = value

                Log.i(
                    "OnEdited",
                    "OnEdited onConfirm >> " + ((value.toFloat() * 10).roundToInt() + 1) + " ,  " + value
                )

                updateData()
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }

    /**
     * appSession, utilities and mgr are set before initHeader and initView because later code
     * dereferences them with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        mgr = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

        initHeader()
        log(javaClass.name, "meal detail called")
        initView()

        bundle = arguments
        appSession!!.isShowWelcomeScreen = false;

        // Every later change to the field goes through inputManualQuantity. This includes
        // ivEditUnit's setText("0"), which gets the range toast but still sets isFromDialog.
        et_quantity.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editData: Editable?) {
                inputManualQuantity(editData.toString())

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    /**
     * Hides MainActivity's header, options and tabs. The activity is cast to MainActivity, so the
     * fragment must be hosted there. It is called again from onActivityResult.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        (activity as MainActivity).setHeaderVisibility(View.GONE)
        (activity as MainActivity).setHeaderOptionVisibility(View.GONE)
        (activity as MainActivity).setTabVisibility(View.GONE)
        (activity as MainActivity).setTitleHeader("")
    }

    /**
     * Wires click listeners, creates the unit adapter and loads data. Any exception is caught and
     * printed, which leaves the screen partly set up.
     */
    private fun initView() {
        try {
            ivEditUnit.setOnClickListener(this)
            ivBack.setOnClickListener(this)
            ivShare.setOnClickListener(this)
            tvDone.setOnClickListener(this)
            tvButton.setOnClickListener(this)
            iv_cancel.setOnClickListener(this)

            unitAdapter = ScaleAdapter(
                activity!!,
                unitList
            )

            // An edited meal carries only its stored fields, so the full food row is fetched by
            // dto.fId before setData runs.
            if (isEdited) {
                scale_picker.visibility = View.GONE
                ll_manual.visibility = View.VISIBLE
                // Emits one DBFood from the IO thread and delivers it on the main thread. The new
                // MealsDTO keeps uuid, fId, unit and quantity from the arguments and takes id,
                // name, image, keywords, status and the units JSON from the database row.
                Observable.create<DBFood> { subscriber ->
                    subscriber.onNext(BaseDB.getInstance(activity!!)!!.foodDAO().getFoodById(dto.fId))
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            val mealDTO = MealsDTO()
                            mealDTO.uuid = dto.uuid
                            mealDTO.fId = dto.fId
                            mealDTO.unit = dto.unit
                            mealDTO.quantity = dto.quantity
                            mealDTO.id = it.id.toInt()
                            mealDTO.name = it.name
                            mealDTO.image = it.image
                            mealDTO.keywords = it.keywords
                            mealDTO.status = it.status
                            val token = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                            mealDTO.units = Gson().fromJson(it.units, token)

                            dto = mealDTO
                            setData()
                        }
                    )
            } else {
                // Not editing, so dto from the arguments already holds everything setData needs.
                setData()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches clicks by comparing the view against the synthetic view properties.
     */
    override fun onClick(v: View?) {
        if (v == ivBack) {
            activity!!.onBackPressed()
        } else if (v == tvDone) {
            // An empty string tells addFood to take the quantity from the scale picker when
            // isFromDialog is false.
            addFood("")
        } else if (v == ivShare) {
            onShare()

        } else if (v == tvButton) {
            // Opens FoodReminder over this screen with this fragment as target and request code
            // 9091. Any result that reaches onActivityResult here rebuilds the header and the
            // view.
            fragment = FoodReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(
                R.id.container,
                fragment!!,
                "FoodReminder"
            )
        } else if (v == ivEditUnit) {
            // Switches to manual entry. The "0" set next goes through the text watcher and is
            // rejected there.
            scale_picker.visibility = View.GONE
            ll_manual.visibility = View.VISIBLE
            et_quantity.setText("0")
        } else if (v == iv_cancel) {
            // Returns to the scale picker. isFromDialog keeps its value until the picker is
            // scrolled.
            scale_picker.visibility = View.VISIBLE
            ll_manual.visibility = View.GONE

        }
    }

    /**
     * Fills the food name, unit lists and both pickers, attaches their listeners and loads the
     * image. Any exception is caught, which leaves the remaining steps undone.
     */
    private fun setData() {
        try {
            log(
                javaClass.name,
                "image " + dto.image + ", quantity: " + dto.quantity + ", unit: " + dto.unit
            )

            tvFoodName.text = Utilities.upperCaseFirst(dto.name)

            unitList.clear()
            unitListS.clear()
            for (unit in dto.units) {
                val u = UtilityDTO()
                u.title = unit.unit
                u.isChecked = false
                unitList.add(u)
                unitListS.add(unit.unit)
            }

            if (isEdited) {

                Log.i("OnEdited", "OnEdited IsEdited Before" + dto.quantity)
                // Same mapping as onConfirm. Quantity "1.5" gives index 15 + 1 = 16 and scalePos
                // 15. A non-numeric quantity throws and aborts setData through the catch.
                var index = (dto.quantity.toFloat() * 10).roundToInt() + 1

                Log.i("OnEdited", "OnEdited IsEdited After" + index)
                log(javaClass.name, "Scale index for " + dto.quantity + " is " + index)
                // The scale picker's range runs from 1 to the array length, and value v shows
                // mealScaleArray[v - 1].
                scale_picker.setMaxValue(activity!!.resources.getStringArray(R.array.mealScaleArray).size)
                scale_picker.setDisplayedValues(activity!!.resources.getStringArray(R.array.mealScaleArray))

                scalePos = index - 1

                // Unit picker values are 1-based, so the unit's list index is shifted by one. A
                // unit name not in dto.units selects the first unit.
                index = unitListS.indexOf(dto.unit).coerceAtLeast(0) + 1
                log(javaClass.name, "Scale index for is " + index)

                unit_picker.value = index
                unitPos = index - 1

                // The field is filled and inputManualQuantity is also called directly, so
                // selectedValue is set from the stored quantity before updateData runs.
                et_quantity.setText(dto.quantity)
                inputManualQuantity(dto.quantity)


            } else {
                // A new entry starts on the scale picker with scalePos and unitPos at 0, that is
                // the first scale entry and the first unit.
                scale_picker.visibility = View.VISIBLE
                ll_manual.visibility = View.GONE

            }


            // Runs before the picker listeners are attached, so the first display comes from the
            // current state, not from a picker event.
            updateData()
            log(javaClass.name, "size of scale list " + mStringArray.size)

            scale_picker.setMaxValue(activity!!.resources.getStringArray(R.array.mealScaleArray).size)
            scale_picker.setDisplayedValues(activity!!.resources.getStringArray(R.array.mealScaleArray))

            // A scroll makes the picker the quantity source again by clearing isFromDialog.
            scale_picker.setOnValueChangedListener(object : NumberPicker.OnValueChangeListener {
                override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
                    isFromDialog = false
                    scalePos = newVal - 1
                    Log.i(
                        "ValueOftheUnit",
                        "Scale Position Unit Pos > " + unitPos + "  New Value > " + newVal
                    )
                    updateData()
                    log(this@MealDetailNP.javaClass.name, "current scale posi $newVal")
                }
            }
            )

            log(javaClass.name, "size of unit list " + unitListS.size)

            // Picker values are treated as 1-based: value 1 shows unitListS[0], and the maximum
            // equals the number of units.
            unit_picker.maxValue = unitListS.size
            unit_picker.formatter = NumberPicker.Formatter { i ->
                unitListS[i - 1]
            }

            // Stores the zero-based unit index and recomputes. isFromDialog is left as it is, so
            // the current quantity source carries over to the new unit.
            unit_picker.setOnValueChangedListener { picker, oldVal, newVal ->

                unitPos = newVal - 1
                Log.i("ValueOftheUnit", "Unit Position" + unitPos)
                updateData()
                log(javaClass.name, "current unit posi $newVal")
            }

            // Picasso loads dto.image asynchronously into ivImage.
            Picasso.get().load(dto.image).into(ivImage)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws calories and nutrient rows for the current quantity and unit. Units whose unitValue
     * is "gram" or "ml" use per-100 scaling through getValue; all other units multiply per-unit
     * values through getValueForOther. Any failure, such as a bad index or non-numeric text, is
     * caught and leaves the previous text on screen.
     */
    private fun updateData() {
        try {
            if (!dto.units[unitPos].unitValue.equals("gram") && !dto.units[unitPos].unitValue.equals("ml")) {

                // Dialog or manual text takes priority over the picker position whenever
                // isFromDialog is set.
                if (isFromDialog) {
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon", "selected Positoon " + selectedPosition)
                } else {
                    selectedPosition = Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])
                    Log.i("selected Positoon", "selected Positoon o Scroll" + selectedPosition)
                }

                val quantity = Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])

                val valueInGrams = (dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat()) * selectedPosition

                val caloriesPerGram = dto.units[0].calories.toFloat() / dto.units[0].inGrams.toFloat()

                // The shown amount is quantity × the unit's inGrams, labelled with the first
                // unit's unitValue. Calories are the unit's calories × quantity. With quantity 2,
                // inGrams 150 and calories 120 this shows "300.0 … - 240.00 Cal".
                tvFoodCal.text = "" + selectedPosition * dto.units[unitPos].inGrams.toFloat() +
                        " " + dto.units[0].unitValue + " - " + String.format(
                    "%.2f",
                    (dto.units[unitPos].calories.toFloat()) * (selectedPosition)
                ) + " Cal"
                Log.i(
                    "MealDetail",
                    "valueInGrams-------" + valueInGrams + " -   " + dto.units[unitPos].protein.toFloat() + "  --  " + quantity
                )

                // Per-unit nutrients are multiplied by the quantity. Protein 4 with quantity 2
                // gives "8.00gm".
                tvProteins.text = getValueForOther(dto.units[unitPos].protein.toFloat(), selectedPosition)
                tvCarbs.text = getValueForOther(dto.units[unitPos].carbs.toFloat(), selectedPosition)
                tvFats.text = getValueForOther(dto.units[unitPos].fats.toFloat(), selectedPosition)
                tvFiber.text = getValueForOther(dto.units[unitPos].fiber.toFloat(), selectedPosition)
                // This row and the five below it are hidden when the unit's value is zero, so only
                // nonzero extras are shown.
                if (dto.units[unitPos].energy.toFloat() == 0f) {
                    llEnergy.visibility = View.GONE
                } else {
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.text = getValueForOther(dto.units[unitPos].energy.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].moisture.toFloat() == 0f) {
                    llMoisture.visibility = View.GONE
                } else {
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.text = getValueForOther(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].minerals.toFloat() == 0f) {
                    llMinerals.visibility = View.GONE
                } else {
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.text = getValueForOther(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].calcium.toFloat() == 0f) {
                    llCalcium.visibility = View.GONE
                } else {
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.text = getValueForOther(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].phosphorous.toFloat() == 0f) {
                    llPhosphorous.visibility = View.GONE
                } else {
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.text = getValueForOther(dto.units[unitPos].phosphorous.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].iron.toFloat() == 0f) {
                    llIron.visibility = View.GONE
                } else {
                    llIron.visibility = View.VISIBLE
                    tvIron.text = getValueForOther(dto.units[unitPos].iron.toFloat(), selectedPosition)
                }
            } else {

                if (isFromDialog) {
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon", "selected Positoon " + selectedPosition)
                } else {
                    selectedPosition = Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])
                    Log.i("selected Positoon", "selected Positoon o Scroll" + selectedPosition)
                }

                Log.i("SetTextI18n", "SetTextI18n" + selectedPosition)
                // Nutrient values for gram and ml units are stored per 100 units
                tvFoodCal.text = "" + selectedPosition + " " + dto.units[0].unitValue + " - " +
                        (dto.units[unitPos].calories.toFloat() / 100) * (selectedPosition) + " Cal"
                // getValue divides by 100. Protein 0.3 at 250 gram gives "0.75gm".
                tvProteins.text = getValue(dto.units[unitPos].protein.toFloat(), selectedPosition)
                tvCarbs.text = getValue(dto.units[unitPos].carbs.toFloat(), selectedPosition)
                tvFats.text = getValue(dto.units[unitPos].fats.toFloat(), selectedPosition)
                tvFiber.text = getValue(dto.units[unitPos].fiber.toFloat(), selectedPosition)
                // The same zero-hides-the-row rule as in the other branch.
                if (dto.units[unitPos].energy.toFloat() == 0f) {
                    llEnergy.visibility = View.GONE
                } else {
                    llEnergy.visibility = View.VISIBLE
                    tvEnergy.text = getValue(dto.units[unitPos].energy.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].moisture.toFloat() == 0f) {
                    llMoisture.visibility = View.GONE
                } else {
                    llMoisture.visibility = View.VISIBLE
                    tvMoisture.text = getValue(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].minerals.toFloat() == 0f) {
                    llMinerals.visibility = View.GONE
                } else {
                    llMinerals.visibility = View.VISIBLE
                    tvMinerals.text = getValue(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].calcium.toFloat() == 0f) {
                    llCalcium.visibility = View.GONE
                } else {
                    llCalcium.visibility = View.VISIBLE
                    tvCalcium.text = getValue(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].phosphorous.toFloat() == 0f) {
                    llPhosphorous.visibility = View.GONE
                } else {
                    llPhosphorous.visibility = View.VISIBLE
                    tvPhosphorous.text = getValue(dto.units[unitPos].phosphorous.toFloat(), selectedPosition)
                }
                if (dto.units[unitPos].iron.toFloat() == 0f) {
                    llIron.visibility = View.GONE
                } else {
                    llIron.visibility = View.VISIBLE
                    tvIron.text = getValue(dto.units[unitPos].iron.toFloat(), selectedPosition)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Whenever the fragment is destroyed with a target set, it reports resultCode 1 with an empty
     * Intent. A request code of 0 counts as no target.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0)
            targetFragment!!.onActivityResult(targetRequestCode, 1, Intent())
        super.onDestroy()
    }

    /**
     * Called when FoodReminder reports back. It rebuilds the header and reruns initView, which in
     * edit mode reloads the food from the database.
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
     * Builds a DBUserMeal from the current unit and quantity and saves it on an IO thread, then
     * goes back. Which branch runs depends on isFromDialog. The second branch takes its quantity
     * from unit, or from the scale picker when unit is empty.
     */
    private fun addFood(unit: String) {
        if (isFromDialog) {
            val selectedValueF: Float
            if (selectedValue == "") {
                // No valid manual or dialog value yet, so the quantity falls back to the scale
                // picker.
                selectedValueF = Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos])

            } else {
                selectedValueF = selectedValue.toFloat()

            }
            Log.i("Position Value", "Position Value >> " + selectedValue + "     >>  " + selectedValueF)

            // Validation reads selectedManualValue, the last raw text from the manual field, and
            // falls back to selectedValueF when that text is not a number. Zero and anything above
            // 2000 are rejected.
            val checkedValueF = selectedManualValue.toFloatOrNull() ?: selectedValueF
            if (checkedValueF > 2000 || checkedValueF == 0f) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                // Refreshes the display so it matches the values about to be saved.
                updateData()
                val userMeal = DBUserMeal()
                val valueInGrams = getValue(dto.units[unitPos].protein.toFloat(), selectedValueF)
                // The !! calls require a user to be stored in the session.
                userMeal.userId = appSession!!.user!!.id.toString()
                userMeal.uuid = UUID.randomUUID().toString()

                // fId and subId come from the selected unit row, not from dto.fId.
                userMeal.fId = dto.units[unitPos].foodsId
                userMeal.name = dto.name
                userMeal.subId = dto.units[unitPos].id.toString()
                userMeal.unit = dto.units[unitPos].unit


                // Gram and ml units are stored scaled per 100: calories 52 at 250 gives 130.0.
                // Other units are multiplied directly: calories 120 × 2 gives 240.0.
                if (dto.units[unitPos].unitValue.equals("gram") || dto.units[unitPos].unitValue.equals("ml")) {
                    userMeal.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), selectedValueF)
                    userMeal.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), selectedValueF)
                    userMeal.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), selectedValueF)
                    userMeal.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), selectedValueF)
                    userMeal.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), selectedValueF)
                    // The quantity is saved as text, either the typed text as entered or the scale
                    // array string.
                    if (selectedValue == "") {
                        userMeal.quantity = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    } else {
                        userMeal.quantity = selectedValue
                    }

                } else {
                    userMeal.calories = (dto.units[unitPos].calories.toFloat() * selectedValueF).toDouble()
                    userMeal.protein = (dto.units[unitPos].protein.toFloat() * selectedValueF).toDouble()
                    userMeal.carbs = (dto.units[unitPos].carbs.toFloat() * selectedValueF).toDouble()
                    userMeal.fats = (dto.units[unitPos].fats.toFloat() * selectedValueF).toDouble()
                    userMeal.fiber = (dto.units[unitPos].fiber.toFloat() * selectedValueF).toDouble()
                    if (selectedValue == "") {
                        userMeal.quantity = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    } else {
                        userMeal.quantity = selectedValue
                    }
                }
                userMeal.mealType = type
                userMeal.date = selectedDate
                // Time is given the same date string as date.
                userMeal.time = selectedDate

                var dbHelper: BaseDB? = null
                dbHelper = BaseDB.getInstance(activity!!)

                // The insert runs on the IO thread. Its emitted Long reaches onNext on the main
                // thread, which pops this screen, and that removal leads on to onDestroy's target
                // callback.
                Observable.create<Long> { emitter ->
                    if (dbHelper == null)
                        dbHelper = BaseDB.getInstance(activity!!)
                    if (!isEdited) {
                        emitter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(userMeal))
                    } else {
                        // Replace the edited meal: delete the old entry and insert it again under the same uuid
                        log(javaClass.name, "update with uuid ${dto.uuid} is : $emitter")
                        log(javaClass.name, "update with date ${selectedDate}")
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        // In edit mode the replacement row is marked "uploaded" and keeps the old
                        // uuid.
                        userMeal.uploadStatus = "uploaded"
                        userMeal.uuid = dto.uuid
                        Log.i("IsEdited", "IsEdited >> " + dbHelper)

                        emitter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(userMeal))
                    }

                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            activity?.onBackPressed()
                        }
                    )
            }
        } else {

            val selectedValueF: Float
            if (unit == "") {
                // onClick always passes "", so this branch takes the quantity from the scale
                // picker at scalePos.
                selectedValueF = Utilities.getFloat(activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]!!)

            } else {
                selectedValueF = unit.toFloat()

            }

            // This branch rejects only values that are zero or negative.
            if (selectedValueF <= 0) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show()
            } else {
                Log.i("quantity", "quantity in New >> ")
                updateData()
                val userMeal = DBUserMeal()
                val valueInGrams = getValue(dto.units[unitPos].protein.toFloat(), selectedValueF)
                userMeal.userId = appSession!!.user!!.id.toString()
                userMeal.uuid = UUID.randomUUID().toString()

                userMeal.fId = dto.units[unitPos].foodsId
                userMeal.name = dto.name
                userMeal.subId = dto.units[unitPos].id.toString()
                userMeal.unit = dto.units[unitPos].unit


                if (dto.units[unitPos].unitValue.equals("gram") || dto.units[unitPos].unitValue.equals("ml")) {
                    userMeal.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), selectedValueF)
                    userMeal.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), selectedValueF)
                    userMeal.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), selectedValueF)
                    userMeal.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), selectedValueF)
                    userMeal.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), selectedValueF)
                    if (unit == "") {
                        userMeal.quantity = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    } else {
                        userMeal.quantity = unit
                    }

                } else {
                    userMeal.calories = (dto.units[unitPos].calories.toFloat() * selectedValueF).toDouble()
                    userMeal.protein = (dto.units[unitPos].protein.toFloat() * selectedValueF).toDouble()
                    userMeal.carbs = (dto.units[unitPos].carbs.toFloat() * selectedValueF).toDouble()
                    userMeal.fats = (dto.units[unitPos].fats.toFloat() * selectedValueF).toDouble()
                    userMeal.fiber = (dto.units[unitPos].fiber.toFloat() * selectedValueF).toDouble()
                    if (unit == "") {
                        userMeal.quantity = activity!!.resources.getStringArray(R.array.mealScaleArray)[scalePos]
                    } else {
                        userMeal.quantity = unit
                    }
                }
                userMeal.mealType = type
                userMeal.date = selectedDate
                userMeal.time = selectedDate

                var dbHelper: BaseDB? = null
                dbHelper = BaseDB.getInstance(activity!!)

                // Same insert or delete-and-reinsert flow as the first branch, run on the IO
                // thread, with a back press once it has emitted.
                Observable.create<Long> { emitter ->
                    if (dbHelper == null)
                        dbHelper = BaseDB.getInstance(activity!!)
                    if (!isEdited) {
                        emitter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(userMeal))
                    } else {
                        log(javaClass.name, "update with uuid ${dto.uuid} is : $emitter")
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        userMeal.uploadStatus = "uploaded"
                        userMeal.uuid = dto.uuid
                        emitter.onNext(dbHelper!!.userMealsDAO().addSingleMeal(userMeal))
                    }

                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                        },
                        onNext = {
                            activity?.onBackPressed()
                        }
                    )
            }
        }
    }

    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {
    }

    /**
     * Scales a per-100 value: (unitValue / 100) × quantity, formatted to two decimals with a "gm"
     * suffix. String.format uses the default locale, so the decimal separator can be a comma.
     */
    fun getValue(unitValue: Float, quantity: Float): String {
        val value = String.format("%.2f", (unitValue / 100) * quantity)
        return "$value" + "gm"
    }

    /**
     * Per-unit variant: unitValue × quantity with no division, in the same format.
     */
    fun getValueForOther(unitValue: Float, quantity: Float): String {
        val value = String.format("%.2f", (unitValue) * quantity)
        return "$value" + "gm"
    }

    /**
     * Same per-100 scaling as getValue but returns an unformatted Double for storing in
     * DBUserMeal.
     */
    private fun getFinalValue(toFloat: Float, position: Float): Double {
        return ((toFloat / 100) * position).toDouble()
    }
}
