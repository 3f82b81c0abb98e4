/*
 * Shows one food's nutrition for a chosen quantity and unit, lets the user log it as a meal or
 * replace a logged one, and shares a screenshot of the detail. Arguments read in onCreate supply
 * the food JSON, meal type, edit flag and date. onViewCreated then runs initView, which builds a
 * 0.0 to 2000.1 quantity scale and, when editing, reloads the food from the database before
 * setData fills the views and wires two number pickers. Each picker change or dialog confirmation
 * updates scalePos, unitPos or selectedValue and calls updateData to redraw the figures. addFood
 * turns the same state into a DBUserMeal row written on an IO thread, with isFromDialog deciding
 * whether the typed value or the scale position is the quantity.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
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
 * Besides being the screen's fragment, it receives DialogUpdateUnit answers through onConfirm and
 * onCancel and storage permission results; its DiscreteScrollView listener method does nothing.
 */
class MealDetail3 : BaseFragment(), View.OnClickListener, DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder?>,
    ActivityCompat.OnRequestPermissionsResultCallback , DialogUpdateUnit.OnDialogStepsGoalSetListener {

    /**
     * Set from the isEdited argument. When true, initView reloads the food from the database,
     * setData positions both pickers from the saved quantity and unit, and addFood replaces the
     * stored row carrying dto.uuid instead of inserting a new one.
     */
    private var isEdited = false
    /**
     * True after onConfirm and reset to false whenever the scale picker moves; updateData and
     * addFood then take the quantity from selectedValue rather than from mStringArray[scalePos].
     * Being internal, other code in the module can read or set it.
     */
    internal var isFromDialog = false
    /**
     * Index into mStringArray, kept as the scale picker value minus one: picker value 26 gives
     * scalePos 25, which reads "2.5".
     */
    private var scalePos = 0
    /**
     * Quantity currently shown, recomputed by updateData from either the typed value or the scale
     * entry.
     */
    private var selectedPosition:Float = 0.0f
    /**
     * View handed to getScreenShot; assigned inside the delayed block of onShare, so it is still
     * null if onShareView runs before that block.
     */
    private var shareView: View? = null
    private var unitAdapter: ScaleAdapter? = null
    /**
     * Index into both dto.units and unitListS, kept as the unit picker value minus one; it starts
     * at 0, the first unit.
     */
    private var unitPos = 0
    /**
     * Rebuilt by setData from dto.units in the same order, so position i here, in unitListS and in
     * dto.units describes the same unit.
     */
    private var unitList = ArrayList<UtilityDTO>()
    /**
     * Unit names only; the unit picker formatter shows unitListS[value - 1] for each picker value.
     */
    private var unitListS = ArrayList<String>()
    /**
     * Meal type from the arguments, written to each saved row as mealType.
     */
    private var type = ""
    /**
     * Food being shown; when editing, initView replaces it with a merged copy that keeps only
     * uuid, fId, unit and quantity from the arguments.
     */
    private var dto = MealsDTO()
    /**
     * Last quantity text accepted by onConfirm; stays empty until the dialog confirms a valid
     * value.
     */
    private var selectedValue = ""
    /**
     * Date string that addFood stores as both the date and the time of the meal row.
     */
    private var selectedDate = ""

    /**
     * Always empty; it only serves as the source list for toArray in initView.
     */
    val mStringList: ArrayList<String> = ArrayList()
    /**
     * Scale labels: 20002 slots that initView fills so index i holds i / 10.0, from "0.0" at 0 to
     * "2000.1" at 20001.
     */
    var mStringArray = arrayOfNulls<String>(20002)

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION = 1
    private val PERMISSIONS_STORAGE_FOR_GALLERY: Array<String> =
            arrayOf( Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read once here, before onViewCreated. Each key is optional and leaves the
        // field at its default when absent, except selected_date, which falls back to
        // Utilities.getDateByFormat().
        this.bundle = this.arguments
        this.bundle?.apply {
            if (containsKey("json_data"))
                this.getString("json_data")?.let {
                    // This local type shadows the meal-type field only inside the let block; the
                    // assignment further down still writes the field.
                    val type = object : TypeToken<MealsDTO>() {}.type
                    dto = Gson().fromJson(it, type)
                }
            if (containsKey("type")) {
                // getString is asserted non-null, so a key that is present but holds null throws
                // here; the same holds for selected_date.
                type = this.getString("type")!!
            }
            if (containsKey("isEdited")) {
                isEdited = this.getBoolean("isEdited")
            }
            if (containsKey("selected_date")) {
                selectedDate = getString("selected_date")!!
                Log.i("Selected Days" , "Selected Days >> $selectedDate")
            } else {
                selectedDate = Utilities.getDateByFormat()
            }
        }
    }

    /**
     * Dialog dismissed without a value: the soft keyboard is hidden after 200 ms, using the back
     * icon's window token as a token of this window.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(
                    requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 200)

    }

    /**
     * Validates text typed in DialogUpdateUnit. Empty text gives one toast; non-numeric text, a
     * value above 2000 or exactly zero gives another. A valid value is stored in selectedValue,
     * and the scale picker is set to round(value × 10) + 1, so 12.34 gives 124. isFromDialog is
     * set before validation, so it stays true even when the value is rejected.
     */
    override fun onConfirm(value: String) {
        isFromDialog = true
        if (value.length == 0) {
            Toast.makeText(activity, "Please enter quantity", Toast.LENGTH_SHORT).show();
        } else {
            if (value.toFloatOrNull() == null || value.toFloat() > 2000 || value.toFloat() == 0f) {
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show();
            } else {
                selectedValue = value
                // The max is reassigned before the value so the new position is set against the
                // full 0 to 20001 range.
                requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size-1
                Log.i("OnEdited" , "OnEdited onConfirm >> "+ ((value.toFloat() * 10f).roundToInt()+1) +" ,  "+ value )
                requireView().findViewById<NumberPicker>(R.id.scale_picker).value = (value.toFloat() * 10f).roundToInt()+1
                updateData()
            }
        }
        // The keyboard is hidden after 100 ms in every outcome, including a rejected value.
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(
                requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        }, 100)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        // appSession and mgr must be set here before any click or dialog callback, since addFood,
        // onCancel and onConfirm dereference them with !!.
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(javaClass.name, "meal detail called")
        initView()
        bundle = arguments
        appSession!!.isShowWelcomeScreen = false
    }

    /**
     * Any result for STORAGE_PERMISSION goes on to onShareView; grantResults are not examined.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when(requestCode){
            STORAGE_PERMISSION->{
                onShareView()
            }

        }
    }

    /**
     * Share flow: hides the toolbar, reminder button and quantity row, and shrinks the row to 0×0
     * so it leaves no gap in the image. The 200 ms delay lets the hidden views be laid out before
     * llDetailView is captured, either at once or after the storage permission request. store()
     * shows the views again afterwards.
     */
    private fun onShare() {
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvButton).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility =View.GONE
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(0,0)
        requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams = layoutParams
        Handler().postDelayed({
            shareView = requireView().findViewById(R.id.llDetailView)
            if (ActivityCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(this.PERMISSIONS_STORAGE_FOR_GALLERY,
                        this.STORAGE_PERMISSION)
            } else {
                    onShareView()
            }
        },200)
    }

    /**
     * Captures shareView and writes it out; it is reached from onShare or from the permission
     * callback, both after shareView was assigned.
     */
    fun onShareView() {
        val bm = getScreenShot(shareView)
        store(bm)
    }
    /**
     * Uses the root of the given view, so the bitmap covers the window's whole view hierarchy, not
     * only llDetailView. Enabling the drawing cache lets drawingCache return a bitmap of it; a
     * null view throws at the !!.
     */
    private fun getScreenShot(view: View?): Bitmap {
        val rootView = view?.rootView
        rootView?.isDrawingCacheEnabled = true
        return rootView!!.drawingCache
    }

    /**
     * Deletes any file with the same name, creates it again, writes the bitmap as PNG and hands
     * the file to shareImage only when createNewFile succeeded. A null path from
     * getOutputMediaFile fails at file!!; that, and any I/O error, ends in the catch with a toast.
     */
    private fun store(bm: Bitmap) {
        val file = getOutputMediaFile()
        try {
            if (file!!.exists()) {
                file.delete()
            }
            // The views are restored in every case, after the share chooser has been started when
            // the file was created.
            if (file.createNewFile()) {
                val stream = FileOutputStream(file)
                // PNG is lossless, so the quality argument 85 does not change the output.
                bm.compress(Bitmap.CompressFormat.PNG, 85, stream)
                stream.flush()
                stream.close()
                shareImage(file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Unable to share image", Toast.LENGTH_SHORT).show()
        } finally {
            // Restore the views hidden for the screenshot
            requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvButton).visibility = View.VISIBLE
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams = layoutParams
        }
    }

    /**
     * Builds a path under external storage at Android/data/<package>/files, creating the folder if
     * needed and returning null when it cannot. The name is MI_ plus day, month, year, hour and
     * minute, so two shares within the same minute get the same name, which store() handles by
     * deleting the old file first.
     */
    private fun getOutputMediaFile(): File? {
        val mediaStorageDir = File("${Environment.getExternalStorageDirectory()}/Android/data/"
                + context!!.packageName + "/files")
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null
        }
        val imageName = "MI_" + SimpleDateFormat("ddMMyyyy_HHmm").format(Date()) + ".png"
        return File(mediaStorageDir.path + File.separator + imageName)
    }

    private fun shareImage(file: File) {
        // The authority must match the FileProvider declared for the app; getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured paths, and
        // store() catches it.
        val uri = FileProvider.getUriForFile(context!!, "com.normetix.fileprovider", file)
        if (uri != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // Lets the receiving app read the content URI without a storage permission of its own.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(uri, context!!.contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on SampleApp. http://www.sample-app.example")
            try {
                // The chooser lists apps that accept ACTION_SEND for this type; if none can be
                // started, the toast below is shown.
                startActivity(Intent.createChooser(intent, "Share Goal"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Hides the activity's header, options and tabs and clears the title while this screen is
     * shown. It returns early without an activity and requires the host to be MainActivity,
     * otherwise the cast throws.
     */
    private fun initHeader() {
        if (activity == null) return
        (activity as MainActivity).apply {
            setHeaderVisibility(View.GONE)
            setHeaderOptionVisibility(View.GONE)
            setTabVisibility(View.GONE)
            setTitleHeader("")
        }
    }

    private fun initView() {
        try {
            // With mStringList empty, toArray returns mStringArray itself; the loop below then
            // writes every slot.
            mStringArray = mStringList.toArray(mStringArray)
            // Scale values 0.0, 0.1, 0.2, ...
            for (i in 0..mStringArray.size - 1) {
                // Dividing by 10.0 gives one decimal step per index: index 25 gives "2.5", index
                // 20001 gives "2000.1".
                mStringArray[i] = "${i / 10.0}"
            }

            requireView().findViewById<ImageView>(R.id.ivEditUnit).setOnClickListener((this))
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvDone).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvButton).setOnClickListener(this)
            unitAdapter = ScaleAdapter(requireActivity(), unitList)
            // When editing, the food row is fetched by dto.fId on an IO thread and the screen is
            // filled on the main thread; otherwise the JSON from the arguments is used as is.
            if (isEdited) {
                // The emitted DBFood is merged into a new MealsDTO: uuid, fId, unit and quantity
                // come from the logged meal, while name, image, keywords, status and the units
                // (parsed from JSON) come from the database, and then setData runs. Only one
                // onNext is emitted, and errors are only printed.
                Observable.create<DBFood> {
                    it.onNext(BaseDB.getInstance(requireActivity())!!.foodDAO().getFoodById(dto.fId))
                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { it.printStackTrace() },
                                onNext = {
                                    val d = MealsDTO()
                                    d.uuid = this.dto.uuid
                                    d.fId = this.dto.fId
                                    d.unit = this.dto.unit
                                    d.quantity = this.dto.quantity
                                    d.id = it.id.toInt()
                                    d.name = it.name
                                    d.image = it.image
                                    d.keywords = it.keywords
                                    d.status = it.status
                                    val type = object : TypeToken<ArrayList<MealsDTO.Unit>>() {}.type
                                    d.units = Gson().fromJson(it.units, type)
                                    dto = d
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
     * Compares the clicked view against views looked up by id on each click; each branch serves
     * one of the five listeners set in initView.
     */
    override fun onClick(v: View?) {
        when (v) {
            (requireView().findViewById<ImageView>(R.id.ivBack)) -> {
                requireActivity().onBackPressed()
            }
            (requireView().findViewById<RoundTextView>(R.id.tvDone)) -> {
                // Passes an empty quantity, so addFood falls back to the typed value or the scale
                // label.
                addFood("")
            }
            (requireView().findViewById<ImageView>(R.id.ivShare)) -> {
                onShare()
            }
            (requireView().findViewById<TextView>(R.id.tvButton)) -> {
                // Opens FoodReminder over this screen without removing it, with this fragment as
                // target and request code 9091.
                fragment = FoodReminder()
                fragment!!.setTargetFragment(this, 9091)
                addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
            }
            (requireView().findViewById<ImageView>(R.id.ivEditUnit)) -> {
                // Opens the quantity dialog seeded with the current unit's unitValue; its answer
                // arrives in onConfirm or onCancel.
                DialogUpdateUnit(requireActivity() , dto.units[unitPos].unitValue.toString() , this).show()
            }
        }
    }

    private fun setData() {
        try {
            log(
                    javaClass.name,
                    "image ${dto.image}" +
                            ", quantity: ${dto.quantity}, unit: ${dto.unit}"
            )

            requireView().findViewById<TextView>(R.id.tvFoodName).text = Utilities.upperCaseFirst(
                dto.name
            )
            // Both lists are cleared first, so repeated calls, such as through onActivityResult,
            // do not duplicate units.
            unitList.clear()
            unitListS.clear()
            dto.units.forEach {
                // This local dto shadows the field inside the loop only.
                val dto = UtilityDTO()
                dto.title = it.unit
                dto.isChecked = false
                unitList.add(dto)
                unitListS.add(it.unit)
            }

            if (isEdited) {
                Log.i("OnEdited" , "OnEdited IsEdited Before" + dto.quantity )

                // The picker value for the saved quantity is round(quantity × 10) + 1: quantity
                // "2.5" gives 26, and scalePos becomes 25, where mStringArray holds "2.5".
                val scalePosIndex: Int = ((dto.quantity.toFloat() * 10f).roundToInt() + 1)

                Log.i("OnEdited" , "OnEdited IsEdited After" +scalePosIndex )

                log(
                        this.javaClass.name,
                        "Scale index for ${dto.quantity} is $scalePosIndex"
                )
                requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size-1
                requireView().findViewById<NumberPicker>(R.id.scale_picker).value = scalePosIndex
                scalePos = scalePosIndex-1
                // The 1-based picker value of the saved unit. If the unit name is not in
                // unitListS, indexOf gives -1, so the picker value becomes 0 and unitPos -1.
                val unitPosIndex: Int = unitListS.indexOf(dto.unit) + 1
                log(
                        this.javaClass.name,
                        "Scale index for is $unitPosIndex"
                )
                requireView().findViewById<NumberPicker>(R.id.unit_picker).value = unitPosIndex
                unitPos = unitPosIndex - 1
            }
            // Draws figures for the current positions before the listeners are attached; for a new
            // meal that is scale index 0 ("0.0") in the first unit.
            updateData()
            log(javaClass.name, "size of scale list ${mStringArray.size}")
            requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size-1
            requireView().findViewById<NumberPicker>(R.id.scale_picker).displayedValues = mStringArray
            // Moving the scale cancels a typed quantity: isFromDialog goes false, so updateData
            // reads mStringArray[scalePos] again.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).setOnValueChangedListener { picker, i, i2 ->
                isFromDialog = false
                scalePos = i2 -1
                Log.i("ValueOftheUnit" , "Scale Position Unit Pos > $unitPos  New Value > $i2")
                updateData()
                log(javaClass.name, "current scale posi $i2")
            }
            log(javaClass.name, "size of unit list ${unitListS.size}")
            // Picker values run up to the unit count, and the formatter reads index value - 1, so
            // value 1 shows the first unit.
            requireView().findViewById<NumberPicker>(R.id.unit_picker).maxValue = unitListS.size
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setFormatter { value -> unitListS[value-1] }
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setOnValueChangedListener { picker, i, i2 ->
                unitPos = i2-1
                Log.i("ValueOftheUnit" , "Unit Position$unitPos")
                updateData()
                log(javaClass.name, "current unit posi $i2")
            }

            // Picasso loads the image URL asynchronously into the round image view.
            Picasso.get().load(dto.image).into(requireView().findViewById<RoundedImageView>(R.id.ivImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Redraws calories and nutrients for the chosen unit and quantity. Units other than "gram" and
     * "ml" hold values per one unit, so each is multiplied by the quantity; gram and ml units hold
     * values per 100, so each is divided by 100 first. Any exception, such as an index outside
     * dto.units, is printed and stops the redraw at that point.
     */
    private fun updateData() {
        try {
            if(!dto.units[unitPos].unitValue.equals("gram") && !dto.units[unitPos].unitValue.equals("ml") ) {
                // The quantity is the typed value after a dialog confirm, otherwise the scale
                // label at scalePos.
                if(isFromDialog){
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon" , "selected Positoon $selectedPosition")
                }else {
                    selectedPosition = Utilities.getFloat(mStringArray[scalePos]!!)
                    Log.i("selected Positoon" , "selected Positoon o Scroll$selectedPosition")
                }
                val scaleValue = Utilities.getFloat(mStringArray[scalePos]!!)

                // valueInGrams and scaleValue only feed the log line below.
                var valueInGrams =
                    (dto.units[0].inGrams.toFloat() / dto.units[unitPos].inGrams.toFloat()) * selectedPosition
                val valueInCal = dto.units[0].calories.toFloat() * dto.units[0].inGrams.toFloat()

                // Header line for count units: quantity times the unit's gram weight, labelled
                // with the first unit's unitValue, then calories per unit times quantity. Example:
                // 1.5 of a unit weighing 240 with 120 calories shows 360.0, the label, and 180.00
                // Cal.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text =
                    "${selectedPosition * dto.units[unitPos].inGrams.toFloat()} ${dto.units[0].unitValue} - ${
                        String.format(
                                "%.2f",
                            ((dto.units[unitPos].calories.toFloat() * selectedPosition))
                        )
                    } Cal"
                Log.i(
                    "MealDetail",
                    "valueInGrams-------$valueInGrams -   ${dto.units[unitPos].protein.toFloat()}  --  $scaleValue"
                )
                    requireView().findViewById<TextView>(R.id.tvProteins).text =
                        getValueForOther(dto.units[unitPos].protein.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvCarbs).text =
                        getValueForOther(dto.units[unitPos].carbs.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvFats).text =
                        getValueForOther(dto.units[unitPos].fats.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvFiber).text =
                        getValueForOther(dto.units[unitPos].fiber.toFloat(), selectedPosition)

                // The optional rows (energy, moisture, minerals, calcium, phosphorous, iron) are
                // hidden when the unit's value is exactly zero and shown with the scaled amount
                // otherwise.
                if(dto.units[unitPos].energy.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text =
                        getValueForOther(dto.units[unitPos].energy.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].moisture.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text =
                        getValueForOther(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].minerals.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text =
                        getValueForOther(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].calcium.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text =
                        getValueForOther(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].phosphorous.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text =
                        getValueForOther(dto.units[unitPos].phosphorous.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].iron.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility =
                        View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text =
                        getValueForOther(dto.units[unitPos].iron.toFloat(), selectedPosition)
                }

            }else {
                if(isFromDialog){
                    selectedPosition = Utilities.getFloat(selectedValue)
                    Log.i("selected Positoon" , "selected Positoon $selectedPosition")
                }else {
                    selectedPosition = Utilities.getFloat(mStringArray[scalePos]!!)
                    Log.i("selected Positoon" , "selected Positoon o Scroll$selectedPosition")
                }
                Log.i("SetTextI18n" , "SetTextI18n$selectedPosition")
                // For gram and ml units, calories are per 100, so 350 calories at quantity 150
                // shows 525.0 Cal; this figure is not rounded to two decimals.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text =
                        "${selectedPosition} ${dto.units[0].unitValue} - ${(dto.units[unitPos].calories.toFloat()) /100 *selectedPosition} Cal"
                requireView().findViewById<TextView>(R.id.tvProteins).text =
                        getValue(dto.units[unitPos].protein.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvCarbs).text =
                        getValue(dto.units[unitPos].carbs.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvFats).text =
                        getValue(dto.units[unitPos].fats.toFloat(), selectedPosition)

                requireView().findViewById<TextView>(R.id.tvFiber).text =
                        getValue(dto.units[unitPos].fiber.toFloat(), selectedPosition)

                // The same zero rule for optional rows, scaled per 100 through getValue.
                if(dto.units[unitPos].energy.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text =
                            getValue(dto.units[unitPos].energy.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].moisture.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text =
                            getValue(dto.units[unitPos].moisture.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].minerals.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text =
                            getValue(dto.units[unitPos].minerals.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].calcium.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text =
                            getValue(dto.units[unitPos].calcium.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].phosphorous.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text =
                            getValue(dto.units[unitPos].phosphorous.toFloat(), selectedPosition)
                }

                if(dto.units[unitPos].iron.toFloat() == 0.0f){
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility =
                            View.GONE
                }else {
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text =
                            getValue(dto.units[unitPos].iron.toFloat(), selectedPosition)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Before destruction, reports RESULT_FIRST_USER with an empty Intent to the fragment that
     * opened this one, if that fragment set a target with a nonzero request code.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_FIRST_USER, Intent())
        super.onDestroy()
    }

    /**
     * Any result delivered here reruns initHeader and initView, which rebuild the scale and reload
     * and redraw the food.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) return
        initHeader()
        initView()
    }

    /**
     * Saves the current selection as a DBUserMeal. The two branches differ only in the quantity
     * source: after a dialog confirm it is selectedValue, otherwise the quantity argument, and an
     * empty source falls back to the scale label at scalePos. Quantities at or below zero are
     * rejected with a toast.
     */
    private fun addFood(quantity: String) {
        if(isFromDialog){
            val quantity1 = if(selectedValue.equals("")) {
                Utilities.getFloat(mStringArray[scalePos]!!)
            }else{
                selectedValue.toFloat()
            }

            if(quantity1.toFloat() <= 0){
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show();
            }else {
                // Refreshes the shown figures so they match what is saved.
                updateData()
                val insertObj = DBUserMeal()

                getValue(dto.units[unitPos].protein.toFloat(), quantity1)
                insertObj.userId = appSession!!.user!!.id.toString()
                // Each row gets a fresh random UUID; an edit overwrites it with dto.uuid further
                // down.
                val uuid = UUID.randomUUID()
                insertObj.uuid = uuid.toString() 
                insertObj.fId = dto.units[unitPos].foodsId
                insertObj.name = dto.name
                insertObj.subId = dto.units[unitPos].id.toString()
                insertObj.unit = dto.units[unitPos].unit

                // Gram and ml units store per-100 values scaled by the quantity through
                // getFinalValue, so 350 calories at 150 gives 525.0. Other units multiply the
                // per-unit value directly, so 120 at 1.5 gives 180.0.
                if (dto.units[unitPos].unitValue.equals("gram") || dto.units[unitPos].unitValue.equals("ml")) {
                    insertObj.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), quantity1)
                    insertObj.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), quantity1)
                    insertObj.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), quantity1)
                    insertObj.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), quantity1)
                    insertObj.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), quantity1)
                    // The stored quantity is the text the user chose, not the parsed float.
                    if (selectedValue.equals("")) insertObj.quantity = mStringArray[scalePos]!!
                    else insertObj.quantity = selectedValue
                } else {
                    insertObj.calories = ((dto.units[unitPos].calories.toFloat() * quantity1).toDouble())
                    insertObj.protein = ((dto.units[unitPos].protein.toFloat() * quantity1).toDouble())
                    insertObj.carbs = ((dto.units[unitPos].carbs.toFloat() * quantity1).toDouble())
                    insertObj.fats = ((dto.units[unitPos].fats.toFloat() * quantity1).toDouble())
                    insertObj.fiber = ((dto.units[unitPos].fiber.toFloat() * quantity1).toDouble())
                    if (selectedValue.equals("")) insertObj.quantity = mStringArray[scalePos]!!
                    else insertObj.quantity = selectedValue
                }

                insertObj.mealType = type
                // date and time both take selectedDate.
                insertObj.date = selectedDate
                insertObj.time = selectedDate
                var dbHelper = BaseDB.getInstance(requireActivity())
                // The write runs on an IO thread. Once the row id arrives on the main thread, the
                // screen closes through onBackPressed; errors are only printed and leave the
                // screen open.
                Observable.create<Long>
                {
                    // dbHelper is fetched again inside the emitter if it was null when captured.
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(requireActivity())
                    }
                    // A new meal is inserted. An edit deletes the row with dto.uuid and then
                    // inserts the new one under that same uuid, marked "uploaded"; the delete runs
                    // first, so the old row is gone before one with the same uuid is added.
                    if (!isEdited) {
                        it.onNext(
                            dbHelper!!.userMealsDAO().addSingleMeal(insertObj)
                        )
                    } else {
                        log(javaClass.name, "update with uuid ${dto.uuid} is : $it")
                        log(javaClass.name, "update with date $selectedDate")
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        insertObj.uploadStatus = "uploaded"
                        insertObj.uuid = dto.uuid
                        Log.i("IsEdited", "IsEdited >> $dbHelper")
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(insertObj))
                    }
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { it.printStackTrace() },
                        onNext = {
                            log(javaClass.name, "meal saved with id $it")
                            activity?.onBackPressed()
                        }
                    )
            }
        }else {
            // Without a dialog value the quantity argument is used; onClick always passes an empty
            // string, so the scale label at scalePos decides.
            val quantity1 = if(quantity.equals("")) {
                Utilities.getFloat(mStringArray[scalePos]!!)
            }else{
                quantity.toFloat()
            }
            if(quantity1 <= 0){
                Toast.makeText(activity, "Please enter quantity between 1 - 2000", Toast.LENGTH_SHORT).show();
            }else {
                Log.i("quantity", "quantity in New >> ")

                updateData()
                val insertObj = DBUserMeal()

                getValue(dto.units[unitPos].protein.toFloat(), quantity1)
                insertObj.userId = appSession!!.user!!.id.toString()
                val uuid = UUID.randomUUID()
                insertObj.uuid = uuid.toString()
                insertObj.fId = dto.units[unitPos].foodsId
                insertObj.name = dto.name
                insertObj.subId = dto.units[unitPos].id.toString()
                insertObj.unit = dto.units[unitPos].unit

                // The stored-value rules are the same as in the dialog branch: per 100 for gram
                // and ml, per unit otherwise.
                if (dto.units[unitPos].unitValue.equals("gram") || dto.units[unitPos].unitValue.equals("ml")) {
                    insertObj.calories = getFinalValue(dto.units[unitPos].calories.toFloat(), quantity1)
                    insertObj.protein = getFinalValue(dto.units[unitPos].protein.toFloat(), quantity1)
                    insertObj.carbs = getFinalValue(dto.units[unitPos].carbs.toFloat(), quantity1)
                    insertObj.fats = getFinalValue(dto.units[unitPos].fats.toFloat(), quantity1)
                    insertObj.fiber = getFinalValue(dto.units[unitPos].fiber.toFloat(), quantity1)
                    if (quantity.equals("")) insertObj.quantity = mStringArray[scalePos]!!
                    else insertObj.quantity = quantity
                } else {
                    insertObj.calories = ((dto.units[unitPos].calories.toFloat() * quantity1).toDouble())
                    insertObj.protein = ((dto.units[unitPos].protein.toFloat() * quantity1).toDouble())
                    insertObj.carbs = ((dto.units[unitPos].carbs.toFloat() * quantity1).toDouble())
                    insertObj.fats = ((dto.units[unitPos].fats.toFloat() * quantity1).toDouble())
                    insertObj.fiber = ((dto.units[unitPos].fiber.toFloat() * quantity1).toDouble())
                    if (quantity.equals("")) insertObj.quantity = mStringArray[scalePos]!!
                    else insertObj.quantity = quantity
                }

                insertObj.mealType = type
                insertObj.date = selectedDate
                insertObj.time = selectedDate
                var dbHelper = BaseDB.getInstance(requireActivity())
                Observable.create<Long>
                {
                    if (dbHelper == null) {
                        dbHelper = BaseDB.getInstance(requireActivity())
                    }
                    // Insert for a new meal, or delete then re-insert under dto.uuid for an edit,
                    // as in the dialog branch.
                    if (!isEdited) {
                        it.onNext(
                                dbHelper!!.userMealsDAO().addSingleMeal(insertObj)
                        )
                    } else {
                        log(
                                javaClass.name,
                                "update with uuid ${dto.uuid} is : $it"
                        )
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        insertObj.uploadStatus = "uploaded"
                        insertObj.uuid = dto.uuid
                        it.onNext(
                                dbHelper!!.userMealsDAO().addSingleMeal(insertObj)
                        )
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { it.printStackTrace() },
                                onNext = {
                                    log(javaClass.name, "meal saved with id $it")
                                    activity?.onBackPressed()
                                }
                        )
            }
        }
    }

    /**
     * Scales a per-100 amount to the quantity: getValue(8f, 250f) gives "20.00gm". The format uses
     * the default locale, so the decimal separator may be a comma.
     */
    fun getValue(unitValue : Float, quantity: Float): String {
        return "${String.format(
            "%.2f",
            ((unitValue / 100) * quantity)
        )}gm"
    }

    /**
     * Scales a per-unit amount without dividing by 100: getValueForOther(3f, 1.5f) gives "4.50gm".
     */
    fun getValueForOther(unitValue : Float, quantity: Float): String {
        return "${String.format(
                "%.2f",
                ((unitValue) * quantity)
        )}gm"
    }

    /**
     * Per-100 value scaled to the quantity, as a Double for storage: 350 at 150 gives 525.0.
     */
    private fun getFinalValue(toFloat: Float, position: Float) : Double{
        return ((toFloat / 100)*position).toDouble()
    }

    /**
     * Empty: item changes from a DiscreteScrollView have no effect here.
     */
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, adapterPosition: Int) {

    }
}
