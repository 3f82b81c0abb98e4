/*
 * Shows one food's nutrition for a chosen quantity and unit, and saves that choice as a user meal
 * entry. onCreate parses the food JSON, meal type, edit flag and date from the arguments.
 * onViewCreated builds a string scale of quantities. In edit mode it first reloads the food's unit
 * table from the local database, and then setData fills the pickers. Each picker scroll or dialog
 * confirmation stores an index or typed value in shared fields and calls updateData, which
 * recomputes every nutrient text. The done button passes those same fields to addFood, which
 * writes a DBUserMeal off the main thread, starts an upload and goes back. The share button hides
 * controls, captures the window to a PNG and offers it to other apps.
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
import com.normetix.tasks.AddFoodToServer
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.Utilities.Companion.getFloat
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
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.UUID

import kotlin.math.roundToInt

/**
 * Handles clicks on its own views, the scroll-view item callback, the permission result and the
 * unit dialog's confirm and cancel callbacks. All state sits in the fields below, which the picker
 * listeners, the dialog callbacks and addFood read and write.
 */
class MealDetailU : BaseFragment(), View.OnClickListener,
    DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>
    , ActivityCompat.OnRequestPermissionsResultCallback,
    DialogUpdateUnit.OnDialogStepsGoalSetListener {

    /**
     * Called when the unit dialog is dismissed without a value. It posts the keyboard hide 200 ms
     * later on the main thread, using the back button's window token.
     */
    override fun onCancel() {
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        },200)
    }

    /**
     * Receives the quantity typed in the unit dialog. isFromDialog is set before validation, so
     * from here on updateData and addFood read selectedValue rather than the scale picker until
     * the scale is scrolled again.
     */
    override fun onConfirm(value :String) {
        isFromDialog = true
        // Empty or non-numeric text, such as "abc", only shows a toast and leaves selectedValue
        // unchanged.
        if (value.length==0 || value.toFloatOrNull()==null){
            Toast.makeText(requireActivity(),"Please enter quantity",Toast.LENGTH_SHORT).show()
        }else if (value.toFloat()>2000 || value.toFloat() == 0f){
            Toast.makeText(requireActivity(),"Please enter quantity between 1 - 2000",Toast.LENGTH_SHORT).show()
        }else {
            // Kept as the raw string; updateData and addFood parse it again each time they need
            // it.
            selectedValue = value
            requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size - 1
            Log.i("OnEdited","OnEdited onConfirm >> "+((value.toFloat()*10).roundToInt()+1) +" ,  "+value)
            // Moves the scale picker using the same 100 steps per unit as the scale list, plus
            // one; for example, 1.5 gives 151. scalePos itself is not changed here.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).value = (value.toFloat()*100).roundToInt()+1

            updateData()
        }
        // The keyboard hide runs 100 ms later in every outcome, including rejected input.
        Handler().postDelayed({
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
        },100)
    }

    /**
     * True when an existing meal was opened. It decides whether the food is reloaded from the
     * database, whether the pickers are preset, and whether addFood replaces the old row instead
     * of adding a new one.
     */
    private var isEdited = false
    /**
     * Selects the quantity source: true means selectedValue from the dialog, false means the scale
     * entry at scalePos. Any scroll of the scale picker clears it, and a successful dialog-mode
     * save resets it.
     */
    internal var isFromDialog = false
    /**
     * 0-based index into mStringArray, always set to the scale picker value minus one.
     */
    private var scalePos = 0
    /**
     * Quantity last computed by the gram/ml branch of updateData.
     */
    private var selectedPosition = 0f
    /**
     * The view chosen for capture; onShare sets it before the permission check, so onShareView can
     * use it after the permission callback.
     */
    private var shareView: View? = null
    private var unitAdapter: ScaleAdapter? = null
    /**
     * 0-based index into dto.units and unitListS, set to the unit picker value minus one.
     */
    private var unitPos = 0
    /**
     * unitList feeds the adapter and unitListS feeds the unit picker formatter. setData rebuilds
     * both from dto.units in the same order, so an index means the same unit in all three.
     */
    private var unitList = java.util.ArrayList<UtilityDTO>()
    private var unitListS = java.util.ArrayList<String>()
    private var type = ""
    private var dto = MealsDTO()
    /**
     * Last quantity accepted from the dialog, as text. It stays empty until one is accepted, and
     * addFood checks for that case.
     */
    private var selectedValue = ""
    /**
     * Saved into both the date and the time field of the meal.
     */
    private var selectedDate = ""
    val mStringList = java.util.ArrayList<String>()
    /**
     * 200002 slots; after initView, index i holds i/100 as text, so the scale runs from 0.0 to
     * 2000.01 in steps of 0.01.
     */
    var mStringArray = arrayOfNulls<String>(200002)
    /**
     * Reads the arguments once. Without a bundle, type, isEdited and selectedDate keep their
     * defaults. With a bundle but no selected_date key, the date comes from
     * Utilities.getDateByFormat().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        if (bundle != null) {
            if (bundle!!.containsKey("json_data")) {
                val bodyString = bundle!!.getString("json_data")
                if (bodyString != null) {
                    val listType = object : TypeToken<MealsDTO>() {

                    }.type
                    // If json_data is missing or null, dto keeps its empty default MealsDTO.
                    dto = Gson().fromJson(bodyString, listType)
                }
            }
            if (bundle!!.containsKey("type")) {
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
     * appSession, utilities and mgr are set before initView, because its click, picker and
     * database callbacks use them later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appSession = AppSession.getInstance(requireActivity())
        utilities = Utilities.getInstance(requireActivity())
        mgr = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initHeader()
        log(this.javaClass.name, "meal detail called")
        initView()
        bundle = this.arguments
        appSession!!.isShowWelcomeScreen = false
    }


    /**
     * Hides the host activity's header, header options and tabs and clears the title. The cast
     * requires the host to be MainActivity. Returns early when the fragment is detached.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val mainActivity = (activity as MainActivity?)!!
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setHeaderOptionVisibility(View.GONE)
        mainActivity.setTabVisibility(View.GONE)
        mainActivity.setTitleHeader("")
    }

    /**
     * Fills the quantity scale, wires the click listeners, then calls setData, either at once or,
     * in edit mode, after the food row has been read. It also runs again from onActivityResult, so
     * every step must tolerate repeating.
     */
    private fun initView() {
        try {

            // mStringList is empty, so toArray copies nothing and returns mStringArray itself with
            // all 200002 slots; the loop below then writes every slot.
            mStringArray = mStringList.toArray(mStringArray)
            // Scale entries go from 0.00 upwards in steps of 0.01
            for (i in mStringArray.indices) {
                // Each entry is the Double's string form; for example, index 150 gives "1.5" and
                // index 5 gives "0.05".
                mStringArray[i] = (i.toDouble() / 100).toString()
            }
            requireView().findViewById<ImageView>(R.id.ivEditUnit).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.ivShare).setOnClickListener(this)
            requireView().findViewById<RoundTextView>(R.id.tvDone).setOnClickListener(this)
            requireView().findViewById<TextView>(R.id.tvButton).setOnClickListener(this)
            // The adapter wraps the same unitList object that setData clears and refills.
            unitAdapter = ScaleAdapter(requireActivity(), unitList)
            if (isEdited) {
                // In edit mode dto comes from a saved meal, and only its uuid, fId, unit and
                // quantity are kept. The name, image, keywords, status and unit table are taken
                // from the DBFood row with id dto.fId, read on the io scheduler.
                val foodEntity = Observable.create<DBFood> {
                    val dao = BaseDB.getInstance(requireActivity())!!.foodDAO()
                    it.onNext(dao.getFoodById(dto.fId))
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                // The result arrives on the main thread, where dto is replaced and setData runs.
                // The row's units column is a JSON array string parsed back into MealsDTO.Unit
                // objects. Errors are only printed, so setData does not run.
                foodEntity.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    val food = MealsDTO()
                    food.uuid = dto.uuid
                    food.fId = dto.fId
                    food.unit = dto.unit
                    food.quantity = dto.quantity
                    food.id = it.id!!.toInt()
                    food.name = it.name
                    food.image = it.image
                    food.keywords = it.keywords
                    food.status = it.status
                    val listType = object : TypeToken<ArrayList<MealsDTO.Unit>?>() {}.type
                    val unit = Gson().fromJson<ArrayList<MealsDTO.Unit>>(it.units, listType)
                    food.units = unit
                    dto = food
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
     * Required by the DiscreteScrollView listener interface; it does nothing.
     */
    override fun onCurrentItemChanged(viewHolder: RecyclerView.ViewHolder?, position: Int) {

    }

    /**
     * Request code that onRequestPermissionsResult matches to resume the capture.
     */
    private val STORAGE_PERMISSION = 1

    /**
     * Hides the toolbar, the reminder button and the quantity block, and shrinks the block to 0 by
     * 0 so it takes no space. The capture runs 200 ms later, after the layout has had time to
     * change. store restores all three views afterwards.
     */
    private fun onShare() {
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvButton).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.GONE
        val params = LinearLayout.LayoutParams(
            0,
            0
        )
        requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams=params
        Handler().postDelayed( {
            shareView = requireView().findViewById<LinearLayout>(R.id.llDetailView)

            // Without write permission it requests both storage permissions and stops;
            // onRequestPermissionsResult then calls onShareView.
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        PERMISSIONS_STORAGE_FOR_GALLERY,
                        STORAGE_PERMISSION
                    )
                    return@postDelayed
                }
            }
            onShareView()
        }, 200)
    }

    /**
     * Captures shareView and writes it to a file; callers must run onShare first so that shareView
     * is set.
     */
    fun onShareView() {
        store(getScreenShot(shareView))
    }

    /**
     * Enables the drawing cache on the root view and returns that cached bitmap, so the whole
     * window is captured, not only the given view.
     */
    private fun getScreenShot(view: View?): Bitmap {
        view!!.rootView.isDrawingCacheEnabled = true
        val b1: Bitmap = view.rootView.drawingCache
        return b1
    }


    /**
     * Replaces any file of the same name, writes the bitmap as PNG and shares it. For PNG the
     * quality value 85 has no effect, because the format is lossless. The hidden views are
     * restored whether or not writing succeeded.
     */
    private fun store(bm: Bitmap) {
        // If the folder cannot be created this is null, and the !! below throws inside the try;
        // the exception is printed and the views are still restored.
        val mediaFile = outputMediaFile
        try {

            if (mediaFile!!.exists()) {
                mediaFile.delete()
            }
            // createNewFile returns false if the file already exists at this point, and then
            // nothing is shared.
            if (mediaFile.createNewFile()) {
                val fOut = FileOutputStream(mediaFile)
                bm.compress(Bitmap.CompressFormat.PNG, 85, fOut)
                fOut.flush()
                fOut.close()
                shareImage(mediaFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        requireView().findViewById<ConstraintLayout>(R.id.toolbar).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llQuantity).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvButton).visibility = View.VISIBLE
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Gives llQuantity full width and wrap-content height again, undoing the 0 by 0 size set
        // in onShare.
        requireView().findViewById<LinearLayout>(R.id.llQuantity).layoutParams=params

    }


    /**
     * Builds a path in the app's folder under external storage and creates the folder if needed;
     * returns null only when mkdirs fails. The name has minute precision, so two shares in the
     * same minute use one file name, which store deletes first.
     */
    private val outputMediaFile: File?
        get() {

            val mediaStorageDir = File(
                Environment.getExternalStorageDirectory()
                    .toString() + "/Android/data/"
                        + requireContext().packageName + "/files"
            )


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
     * Wraps the file in a content URI from the FileProvider, grants the receiver read access
     * through the intent flag, and offers the image and a text through a chooser. A toast appears
     * if no activity can be started.
     */
    private fun shareImage(file: File) {
        val uri: Uri? = FileProvider.getUriForFile(requireContext(), "com.normetix.fileprovider", file)
        if (uri != null) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // The MIME type is looked up from the content resolver for that URI.
            intent.setDataAndType(uri, requireContext().contentResolver.getType(uri))
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "Foodie Friends- Be informed of the nutritional value of the foods you eat! Find out on FitnessApp. http://www.fitnessapp.example"
            )
            try {
                startActivity(Intent.createChooser(intent, "Share Goal"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Both storage permissions are requested together, although the check in onShare looks only at
     * the write permission.
     */
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Any result for STORAGE_PERMISSION resumes the capture, whatever was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == STORAGE_PERMISSION) {
            onShareView()
        }
    }


    /**
     * Finds the clicked view by identity against each registered view, looking each one up again
     * with findViewById.
     */
    override fun onClick(v: View?) {
        if (v === requireView().findViewById<ImageView>(R.id.ivBack)) {
            requireActivity().onBackPressed()
        } else if (v === requireView().findViewById<RoundTextView>(R.id.tvDone)) {
            // An empty argument tells addFood to take the quantity from the dialog value or the
            // scale.
            addFood("")
        } else if (v === requireView().findViewById<ImageView>(R.id.ivShare)) {
            onShare()
        } else if (v === requireView().findViewById<TextView>(R.id.tvButton)) {
            // Opens the reminder screen on top of this one with this fragment as target and
            // request code 9091; a result delivered back reaches onActivityResult below.
            fragment = FoodReminder()
            fragment!!.setTargetFragment(this, 9091)
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodReminder")
        } else if (v === requireView().findViewById<ImageView>(R.id.ivEditUnit)) {
            // Opens the unit dialog with the current unit's unitValue; its onConfirm and onCancel
            // come back to this fragment.
            DialogUpdateUnit(
                requireActivity(),
                dto.units[unitPos]!!.unitValue.toString(),
                this
            ).show()

        }
    }

    /**
     * Fills the name, unit lists and pickers from dto, installs the picker listeners, runs
     * updateData for the first display and loads the image with Picasso. Any exception is printed
     * and skips the remaining steps.
     */
    private fun setData() {
        try {

            log(
                javaClass.name, "image ${dto.image}, quantity: ${dto.quantity}, unit: ${dto.unit}"
            )

            requireView().findViewById<TextView>(R.id.tvFoodName).text =
                Utilities.upperCaseFirst(dto.name)

            // Both lists are cleared first, because setData runs again whenever initView does.
            unitList.clear()
            unitListS.clear()
            for (element in dto.units) {
                val unit = UtilityDTO()
                unit.title = element.unit
                unit.isChecked = false
                unitList.add(unit)
                unitListS.add(element.unit)
            }
            // Only an existing meal presets the pickers from its saved quantity and unit. A new
            // meal keeps scalePos and unitPos at 0.
            if (isEdited) {
                Log.i("OnEdited","OnEdited IsEdited Before"+dto.quantity)

                // Picker values are 1-based, the scale list is 0-based
                val scalePos =  ((dto.quantity.toFloat() * 100  ) .roundToInt()+1)

                Log.i("OnEdited","OnEdited IsEdited After"+scalePos)
                log(javaClass.name, "Scale index for ${dto.quantity} is ${scalePos}")
                // maxValue is raised before the value is set, so the preset is not limited by a
                // smaller earlier maximum.
                requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size - 1
                requireView().findViewById<NumberPicker>(R.id.scale_picker).value = scalePos
                // Worked example: a quantity of "1.5" gives picker value 151 and scalePos 150,
                // whose entry is "1.5".
                this.scalePos = scalePos-1
                // Unit picker values are 1-based to match its formatter, so the stored index is
                // the value minus one. If dto.unit is not among the units, the first unit is
                // selected.
                val unitPos  =unitListS.indexOf(dto.unit).coerceAtLeast(0)+1
                log(javaClass.name, "Scale index for is ${unitPos}")

                requireView().findViewById<NumberPicker>(R.id.unit_picker).value  =unitPos
                this.unitPos= unitPos-1
            }
            // Runs before the pickers get their labels and listeners, so the first display uses
            // the preset indices, or 0 and 0 for a new meal.
            updateData()
            log(javaClass.name, "size of scale list ${mStringArray.size}")
            requireView().findViewById<NumberPicker>(R.id.scale_picker).maxValue = mStringArray.size-1

            // The scale picker shows the scale strings instead of plain numbers.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).displayedValues = mStringArray

            // Scrolling the scale switches back to picker mode: isFromDialog is cleared, so the
            // dialog value stops being used.
            requireView().findViewById<NumberPicker>(R.id.scale_picker).setOnValueChangedListener { picker, oldVal, newVal ->
                isFromDialog =false
                this.scalePos = newVal-1
                Log.i("ValueOftheUnit","Scale Position Unit Pos > "+unitPos+"  New Value > "+newVal)
                updateData()
                log(javaClass.name, "current scale posi $newVal")
            }
            log(javaClass.name, "size of unit list ${unitListS.size}")

            // The formatter maps value v to unitListS[v-1], so unit picker values are treated as 1
            // to size, with value 1 showing the first unit.
            requireView().findViewById<NumberPicker>(R.id.unit_picker).maxValue = unitListS.size
            requireView().findViewById<NumberPicker>(R.id.unit_picker).setFormatter { value ->
                unitListS[value-1]
            }

            requireView().findViewById<NumberPicker>(R.id.unit_picker).setOnValueChangedListener { picker, oldVal, newVal ->
                this.unitPos = newVal-1
                Log.i("ValueOftheUnit","Unit Position"+this.unitPos)

                updateData()
                log(javaClass.name, "current unit posi $newVal")
            }


            Picasso.get().load(dto.image).into(requireView().findViewById<RoundedImageView>(R.id.ivImage))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Recomputes the headline and every nutrient row for the current unit and quantity. Units
     * whose unitValue is gram or ml hold nutrients per 100 and scale them by the quantity. Any
     * other unit holds nutrients per single unit and multiplies them by the quantity. Exceptions,
     * such as an index outside dto.units, are printed and leave the display as it was.
     */
    private fun updateData() {
         try {

            if (dto.units[unitPos]!!.unitValue.equals("gram") || dto.units[unitPos]!!.unitValue.equals("ml")) {
                if (isFromDialog) {
                    // The dialog value is used until the scale picker is scrolled again.
                    selectedPosition = getFloat(selectedValue)
                    Log.i("selected Positoon","selected Positoon "+ selectedPosition)
                } else {
                    selectedPosition = getFloat(mStringArray[scalePos]!!)
                    Log.i("selected Positoon","selected Positoon o Scroll"+ selectedPosition)
                }
              Log.i("SetTextI18n","SetTextI18n"+selectedPosition)
                // Shows the quantity, the unitValue of the first unit and the calories scaled per
                // 100; for example, 250 per 100 at 150 shows 375.0 Cal.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text =
                     "" + selectedPosition  + " " + dto.units[0]!!.unitValue + " - " + ((dto.units[unitPos]!!.calories.toFloat() / 100) * selectedPosition) + " Cal"

                requireView().findViewById<TextView>(R.id.tvProteins).text =
                    getValue(dto.units[unitPos]!!.protein .toFloat(), selectedPosition)
                requireView().findViewById<TextView>(R.id.tvCarbs).text =
                    getValue(dto.units[unitPos]!!.carbs.toFloat(), selectedPosition)
                requireView().findViewById<TextView>(R.id.tvFats).text =
                    getValue(dto.units[unitPos]!!.fats.toFloat(), selectedPosition)
                requireView().findViewById<TextView>(R.id.tvFiber).text =
                    getValue(dto.units[unitPos]!!.fiber.toFloat(), selectedPosition)
                // This row and each optional row below are hidden when the unit's value is exactly
                // 0, and otherwise shown and filled.
                if (dto.units[unitPos]!!.energy.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text = getValue(
                        dto.units[unitPos]!!.energy.toFloat(),
                        selectedPosition
                    )
                }

                if (dto.units[unitPos]!!.moisture.toFloat() == 0.0f)

                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text = getValue(
                        dto.units[unitPos]!!.moisture.toFloat(),
                        selectedPosition
                    )
                }
                if (dto.units[unitPos]!!.minerals.toFloat() == 0.0f)

                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text = getValue(
                        dto.units[unitPos]!!.minerals.toFloat(),
                        selectedPosition
                    )
                }
                if (dto.units[unitPos]!!.calcium.toFloat() == 0.0f)

                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text = getValue(
                        dto.units[unitPos]!!.calcium.toFloat(),
                        selectedPosition
                    )
                }
                if (dto.units[unitPos]!!.phosphorous.toFloat() == 0.0f)

                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text = getValue(
                        dto.units[unitPos]!!.phosphorous.toFloat(),
                        selectedPosition
                    )
                }
                if (dto.units[unitPos]!!.iron.toFloat() == 0.0f)

                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text = getValue(
                        dto.units[unitPos]!!.iron.toFloat(),
                        selectedPosition
                    )
                }

            } else {
                val position = (dto.units[0]!!.inGrams.toFloat() / dto.units[unitPos]!!.inGrams.toFloat()) * getFloat(mStringArray[scalePos]!!)


                val valueInGrams = dto.units[0]!!.calories.toFloat() *
                        dto.units[0]!!.inGrams.toFloat()

                // The headline converts to the first unit's measure through inGrams; for example,
                // a unit of 40 at scale 2.5 shows 100.0. Calories are the per-unit value times the
                // scale quantity, shown with two decimals.
                requireView().findViewById<TextView>(R.id.tvFoodCal).text =
                    "" + (dto.units[unitPos]!!.inGrams.toFloat() * getFloat(mStringArray[scalePos]!!)) + " " + dto.units[0]!!.unitValue + " - " + String.format("%.2f",dto.units[unitPos]!!.calories.toFloat() * getFloat(mStringArray[scalePos]!!)) + " Cal"
                Log.i("MealDetail", "valueInGrams-------$position -   ${dto.units[unitPos]!!.protein.toFloat()}  --  ${getFloat(mStringArray[scalePos]!!)}")
                // getValueForOther multiplies without dividing by 100; for example, 3 protein per
                // unit at 2.5 gives "7.50gm".
                requireView().findViewById<TextView>(R.id.tvProteins).text =
                    getValueForOther(
                        dto.units[unitPos]!!.protein.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                requireView().findViewById<TextView>(R.id.tvCarbs).text =
                    getValueForOther(
                        dto.units[unitPos]!!.carbs.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                requireView().findViewById<TextView>(R.id.tvFats).text =
                    getValueForOther(
                        dto.units[unitPos]!!.fats.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                requireView().findViewById<TextView>(R.id.tvFiber).text =
                    getValueForOther(
                        dto.units[unitPos]!!.fiber.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )

                if (dto.units[unitPos]!!.energy.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llEnergy).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvEnergy).text = getValueForOther(
                        dto.units[unitPos]!!.energy.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                }
                if (dto.units[unitPos]!!.moisture.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                        View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llMoisture).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMoisture).text =
                        getValueForOther(
                            dto.units[unitPos]!!.moisture.toFloat(),
                            getFloat(mStringArray[scalePos]!!)
                        )
                }

                if (dto.units[unitPos]!!.minerals.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                        View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llMinerals).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvMinerals).text =
                        getValueForOther(
                            dto.units[unitPos]!!.minerals.toFloat(),
                            getFloat(mStringArray[scalePos]!!)
                        )
                }

                if (dto.units[unitPos]!!.calcium.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llCalcium).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvCalcium).text = getValueForOther(
                        dto.units[unitPos]!!.calcium.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                }

                if (dto.units[unitPos]!!.phosphorous.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                        View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llPhosphorous).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPhosphorous).text =
                        getValueForOther(
                            dto.units[unitPos]!!.phosphorous.toFloat(),
                            getFloat(mStringArray[scalePos]!!)
                        )
                }
                if (dto.units[unitPos]!!.iron.toFloat() == 0.0f)
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility = View.GONE
                else {
                    requireView().findViewById<LinearLayout>(R.id.llIron).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvIron).text = getValueForOther(
                        dto.units[unitPos]!!.iron.toFloat(),
                        getFloat(mStringArray[scalePos]!!)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Before this fragment is destroyed, any target with a non-zero request code gets
     * RESULT_FIRST_USER and an empty intent through its onActivityResult.
     */
    override fun onDestroy() {
        if (targetFragment != null && targetRequestCode != 0) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_FIRST_USER, Intent())
        }
        super.onDestroy()
    }

    /**
     * Runs when a fragment that targets this one delivers a result. It hides the host header again
     * and rebuilds the view; in edit mode the food is reloaded and the pickers are preset from dto
     * once more.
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
     * Per-100 scaling for gram and ml units; for example, 12 per 100 at 150 gives "18.00gm".
     * String.format uses the default locale, so the decimal separator can differ.
     */
    fun getValue(unitValue: Float,
                 quantity: Float): String {
                    val result = (unitValue / 100)* quantity

        return "${String.format("%.2f", result)}gm"
    }


    fun getValueForOther(unitValue: Float,
                         quantity: Float): String {
        val result = (unitValue) * (quantity)
        return "${String.format("%.2f", result)}gm"
    }

    // Values of gram and ml units are given per 100
    private fun getFinalValue(
        toFloat: Float,
        position: Float
    ): Double {

        // For example, 250 calories per 100 at a quantity of 150 gives 375.0.
        val result = (toFloat/100)* (position)

        return result.toDouble()
    }

    /**
     * Builds a DBUserMeal for the current unit and quantity and stores it. The two branches differ
     * mainly in the quantity source: dialog mode uses selectedValue, or the scale if none was
     * accepted, and the other mode uses the argument, or the scale when it is empty. Only the
     * dialog branch sets updated_at and clears isFromDialog. A new meal gets a random UUID; an
     * edited one keeps dto.uuid.
     */
    private fun addFood(quantity: String) {

        if (isFromDialog) {
            val quantity = if (selectedValue.equals("")) getFloat(mStringArray[scalePos]!!).toFloat() else selectedValue.toFloat()


            // Zero is rejected here, with the same range message as onConfirm.
            if (quantity <=0){
                Toast.makeText(requireActivity(),"Please enter quantity between 1 - 2000",Toast.LENGTH_SHORT).show()
            }else {
                // Refreshes the display before saving, so the screen matches the stored values.
                updateData()
                val food = DBUserMeal()
                var proteinAmount =
                    getValue(dto.units[unitPos]!!.protein .toFloat(), quantity)
                food.userId = appSession!!.user!!.id.toString()
                val uuid = UUID.randomUUID().toString()
                food.uuid = uuid
                // fId and subId come from the selected unit, not from dto.
                food.fId = dto.units[unitPos]!!.foodsId
                food.name = dto.name
                food.subId = dto.units[unitPos]!!.id.toString()

                // The updated_at pattern depends on the API level: API 26 and up uses java.time
                // with a numeric day.month.year and seconds, while older versions use
                // SimpleDateFormat with a short month name and an AM/PM marker.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    val current = LocalDateTime.now()
                    val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy. HH:mm:ss")
                    val formatted = current.format(formatter)
                    food.updated_at=formatted
                    Log.d("answer", formatted)

                }else{
                    val c = Date()
                    val df = SimpleDateFormat("MMM dd yyyy HH:mma")
                    val formattedDate: String = df.format(c)
                    food.updated_at=formattedDate
                    Log.d("answer", formattedDate)

                }
                food.unit = dto.units[unitPos]!!.unit
                // Units other than gram and ml multiply per-unit values by the quantity; for
                // example, 2 pieces at 90 calories store 180.0. Gram and ml go through
                // getFinalValue's per-100 scaling.
                if (!dto.units[unitPos]!!.unitValue.equals("gram") && !dto.units[unitPos]!!.unitValue.equals("ml")) {
                    food.calories = ((dto.units[unitPos]!!.calories.toFloat()) * quantity).toDouble()
                    food.protein = ((dto.units[unitPos]!!.protein.toFloat()) * quantity).toDouble()
                    food.carbs = ((dto.units[unitPos]!!.carbs.toFloat()) * quantity).toDouble()
                    food.fats = ((dto.units[unitPos]!!.fats.toFloat()) * quantity).toDouble()
                    food.fiber = ((dto.units[unitPos]!!.fiber.toFloat()) * quantity).toDouble()
                    // The stored quantity is text as shown: the scale string when nothing was
                    // typed, otherwise the typed value.
                    if (selectedValue.equals(""))
                        food.quantity = mStringArray[scalePos]!!
                    else
                        food.quantity = selectedValue
                } else {
                    food.calories =
                        getFinalValue(dto.units[unitPos]!!.calories.toFloat(), quantity)
                    food.protein =
                        getFinalValue(dto.units[unitPos]!!.protein .toFloat(), quantity)
                    food.carbs = getFinalValue(dto.units[unitPos]!!.carbs.toFloat(), quantity)
                    food.fats = getFinalValue(dto.units[unitPos]!!.fats.toFloat(), quantity)
                    food.fiber = getFinalValue(dto.units[unitPos]!!.fiber.toFloat(), quantity)
                    if (selectedValue.equals(""))
                        food.quantity = mStringArray[scalePos]!!
                    else
                        food.quantity = selectedValue
                }

                food.mealType = type
                food.date = selectedDate!!
                food.time = selectedDate!!

                var dbHelper = BaseDB.getInstance(requireActivity())
                // The database work runs on the io scheduler, and its result is delivered on the
                // main thread.
                val foodEntity = Observable.create<Long> {
                    if (dbHelper == null)
                        dbHelper = BaseDB.getInstance(requireActivity())
                    if (!isEdited) {
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(food))

                    } else {
                        log(javaClass.name, "update with uuid ${dto.uuid} is : $it")
                        // Editing replaces the row: rows for the old uuid are removed through
                        // deleteMealsById, and the new row is inserted under the same uuid with
                        // uploadStatus "uploaded".
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        food.uploadStatus = "uploaded"
                        food.uuid = dto.uuid
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(food))

                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                // After the insert emits its row id, the keyboard is hidden and AddFoodToServer
                // sends to the foods/add/multiple path. The screen is popped 600 ms later; errors
                // are only printed and the screen stays open.
                foodEntity.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
                    log(javaClass.name, "category added total : $it")
                    AddFoodToServer(requireActivity()).addDataToServer("foods/add/multiple")
                    isFromDialog=false
                    Handler().postDelayed( {
                        // isAdded is checked because the fragment may have been removed during the
                        // delay, and requireActivity would then throw.
                        if (isAdded) requireActivity().onBackPressed()
                    }, 600)
                })
            }
        } else {

            // An empty argument, as the done button passes, means the scale entry at scalePos.
            val quantity1 = if (quantity.equals("")) getFloat(mStringArray[scalePos]!!) else quantity.toFloat()
            if (quantity1 <=0){
                Toast.makeText(requireActivity(),"Please enter quantity between 1 - 2000",Toast.LENGTH_SHORT).show()
            }else {
                Log.i("quantity","quantity >> ")

                updateData()
                val food = DBUserMeal()
                var proteinAmount =  getValue(dto.units[unitPos]!!.protein .toFloat(), quantity1)
                // Needs a logged-in user in appSession; the !! throws otherwise and the save does
                // not happen.
                food.userId = appSession!!.user!!.id.toString()
                val uuid = UUID.randomUUID().toString()
                food.uuid = uuid
                food.fId = dto.units[unitPos]!!.foodsId
                food.name = dto.name
                food.subId = dto.units[unitPos]!!.id.toString()
                food.unit = dto.units[unitPos]!!.unit
                if (!dto.units[unitPos]!!.unitValue.equals("gram") && !dto.units[unitPos]!!.unitValue.equals("ml")) {
                    food.calories = ((dto.units[unitPos]!!.calories.toFloat()) * quantity1).toDouble()
                    food.protein = ((dto.units[unitPos]!!.protein.toFloat()) * quantity1).toDouble()
                    food.carbs = ((dto.units[unitPos]!!.carbs.toFloat()) * quantity1).toDouble()
                    food.fats = ((dto.units[unitPos]!!.fats.toFloat()) * quantity1).toDouble()
                    food.fiber = ((dto.units[unitPos]!!.fiber.toFloat()) * quantity1).toDouble()
                    if (quantity.equals(""))
                        food.quantity = mStringArray[scalePos]!!
                    else
                        food.quantity = quantity
                } else {
                    food.calories = getFinalValue(dto.units[unitPos]!!.calories.toFloat(), quantity1)
                    food.protein = getFinalValue(dto.units[unitPos]!!.protein .toFloat(), quantity1)
                    food.carbs = getFinalValue(dto.units[unitPos]!!.carbs.toFloat(), quantity1)
                    food.fats = getFinalValue(dto.units[unitPos]!!.fats.toFloat(), quantity1)
                    food.fiber = getFinalValue(dto.units[unitPos]!!.fiber.toFloat(), quantity1)
                    if (quantity.equals(""))
                        food.quantity = mStringArray[scalePos]!!
                    else
                        food.quantity = quantity
                }
                food.mealType = type
                food.date = selectedDate
                food.time = selectedDate!!
                var dbHelper = BaseDB.getInstance(requireActivity())
                // Same insert or replace logic as the dialog branch; here isFromDialog is left as
                // it is.
                val foodEntity = Observable.create<Long> {
                    if (dbHelper == null)
                        dbHelper = BaseDB.getInstance(requireActivity())
                    if (!isEdited) {
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(food))

                    } else {
                        log(javaClass.name, "update with uuid ${dto.uuid} is : $it")
                        dbHelper!!.userMealsDAO().deleteMealsById("delete", dto.uuid)
                        food.uploadStatus = "uploaded"
                        food.uuid = dto.uuid
                        it.onNext(dbHelper!!.userMealsDAO().addSingleMeal(food))
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

                foodEntity.subscribeBy(onError = {
                    it.printStackTrace()
                }, onNext = {
                    mgr!!.hideSoftInputFromWindow(requireView().findViewById<ImageView>(R.id.ivBack).windowToken, 0)
                    log(javaClass.name, "category added total : $it")
                    AddFoodToServer(requireActivity()).addDataToServer("foods/add/multiple")
                    Handler().postDelayed( {
                        // Same delayed back navigation as the dialog branch, again only while the
                        // fragment is attached.
                        if (isAdded) requireActivity().onBackPressed()
                    }, 600)
                })
            }

        }


    }
}
