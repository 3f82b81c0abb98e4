/*
 * Shows the signed-in user's profile from the AppSession user and lets them open editors for bio,
 * goal, basic info and food preferences, or replace the profile photo. A photo change runs the
 * camera or gallery, then an image crop activity, then turns the cropped URI into a file path and
 * sends it through UpdateDataViewModel. The LiveData observer registered in initUpdateData
 * receives the reply, swaps the session user and reloads both avatar views. outPutfileUri carries
 * the chosen image between starting an activity and onActivityResult, and request codes route each
 * result. onViewCreated must run first, since it fills the session, utilities, view model and
 * input manager that every later step dereferences with !!.
 */
package com.normetix.ui

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.normetix.BaseFragment
import com.normetix.Data.Retrofit.Model.LiveDataResult
import com.normetix.Data.UpdateData.UpdateDataView
import com.normetix.Data.UpdateData.UpdateDataViewModel
import com.normetix.Dialog.DialogImagePicker
import com.normetix.Dialog.DialogProgress
import com.normetix.MainActivity
import com.normetix.R
import com.normetix.dto.UserDTO
import com.normetix.util.AppSession
import com.normetix.util.Utilities
import com.normetix.util.dto.UtilityDTO

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.io.IOException

/**
 * Acts as its own click listener, as the UpdateDataView that the update flow calls back into, and
 * as the receiver of runtime permission results.
 */
class Profile : BaseFragment(), View.OnClickListener, UpdateDataView, ActivityCompat.OnRequestPermissionsResultCallback {

    private var dialogImagePicker: DialogImagePicker? = null
    private var dialogProgress: DialogProgress? = null
    /**
     * Set before the camera is launched or after a gallery pick, and read back in onActivityResult
     * to crop or delete the image, so it must hold its value between starting an activity and
     * getting its result.
     */
    private var outPutfileUri: Uri? = null
    /**
     * Request codes for startActivityForResult; the two public values below are the permission
     * request codes that onRequestPermissionsResult maps back to the camera or the gallery.
     */
    private val PICK_FROM_CAMERA = 0x1
    private val PICK_FROM_GALLARY = 0x2
    val PICK_FROM_CAMERA_PERMISSION = 0x3
    val PICK_FROM_GALLARY_PERMISSION = 0x4

    /**
     * Requested as one set by both the camera and the gallery menu items, so one grant covers
     * either path.
     */
    private val PERMISSIONS_STORAGE_FOR_GALLERY = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Request parameters for the upload; cleared and refilled by updateProfileImage before each
     * call.
     */
    override val upValues: HashMap<String, String> = java.util.HashMap()

    override var updateDataViewModel: UpdateDataViewModel? = null

    override fun initUpdateData() {
        // Runs for every value posted to successData, after the request started in
        // updateProfileImage completes.
        val successDataObserver = Observer<LiveDataResult> { result ->

            if (result == null) {
                return@Observer
            }

            // Dismisses the progress dialog first, on both success and failure.
            onPostUpdateData(result.requestType)

            if (result.isSuccess) {

                // The token is read before the user is replaced and written back afterwards, so
                // the session keeps the same token whatever user data the response carries.
                val token: String = appSession!!.user!!.token
                appSession!!.user = result.result!!.data as UserDTO
                val user = appSession!!.user!!
                user.token = token
                appSession!!.user = user

                // Both the fragment's avatar and the host activity's imageView are reloaded,
                // showing user_icon while loading or on error.
                Picasso.get().load(appSession!!.user!!.profileImage).placeholder(resources.getDrawable(R.drawable.user_icon)).error(resources.getDrawable(R.drawable.user_icon)).into(requireView().findViewById(R.id.ivProfileImg) as CircleImageView)
                Picasso.get().load(appSession!!.user!!.profileImage).placeholder(resources.getDrawable(R.drawable.user_icon)).error(resources.getDrawable(R.drawable.user_icon)).into(activity!!.findViewById(R.id.imageView) as CircleImageView)

            } else {
                // Starts with the generic network error and takes the server message only when it
                // is non-null and not empty; error types other than -1 and 3 show no dialog at
                // all.
                var message: String = resources.getString(R.string.network_error)
                if (result.result!!.message != null && result.result!!.message.isNotEmpty()) {
                    message = result.result!!.message
                }

                // Error type -1 shows the returned message, 3 a generic network error
                when (result.errorType) {
                    -1 -> {
                        dialogOK(activity!!, resources.getString(R.string.whoops), message)
                    }
                    3 -> {
                        dialogOK(activity!!, resources.getString(R.string.whoops), resources.getString(R.string.network_error))
                    }
                }

            }

        }

        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed.
        updateDataViewModel!!.successData.observe(this, successDataObserver)
    }

    /**
     * Any dialog still showing is dismissed before a new one is created, so the field only points
     * at the dialog on screen.
     */
    override fun checkPreUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) dialogProgress!!.dismiss()
        }
        dialogProgress = DialogProgress(activity!!)
        dialogProgress!!.show()
    }

    override fun onPostUpdateData(requestType: String) {
        if (dialogProgress != null) {
            if (dialogProgress!!.isShowing()) dialogProgress!!.dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile, container, false)
    }

    /**
     * Order matters here: the session, utilities, view model and input manager must be set before
     * initUpdateData and initView, which use them through !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appSession = AppSession.getInstance(activity!!)
        utilities = Utilities.getInstance(activity!!)
        updateDataViewModel = ViewModelProviders.of(this).get(UpdateDataViewModel::class.java)
        mgr = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        initUpdateData()
        initHeader()
        initView()

        bundle = arguments
        appSession!!.isShowWelcomeScreen = false

    }

    /**
     * Hides the host header, shows the tab bar and clears the title; skipped when the fragment is
     * detached. Called again after every activity result to put the header back.
     */
    private fun initHeader() {
        if (activity == null) {
            return
        }
        val mainActivity = activity as MainActivity
        mainActivity.setHeaderVisibility(View.GONE)
        mainActivity.setTabVisibility(View.VISIBLE)
        mainActivity.setTitleHeader("")
    }

    /**
     * Fills the views from the session user; any exception, such as a null bio or dailyActivity
     * hit by !!, is caught and printed, leaving every view after that point as the layout set it.
     */
    private fun initView() {
        try {
            log(javaClass.name, "in initview " + appSession!!.user!!.name)
            requireView().findViewById<LinearLayout>(R.id.llBio).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llGoal).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llBasicInfo).setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.llFoodPreferences).setOnClickListener(this)
            requireView().findViewById<CircleImageView>(R.id.ivProfileImg).setOnClickListener(this)

            // Hides the soft keyboard, using the avatar's window token.
            mgr!!.hideSoftInputFromWindow(requireView().findViewById<CircleImageView>(R.id.ivProfileImg).windowToken, 0)

            if (appSession!!.user != null) {
                requireView().findViewById<TextView>(R.id.tvUserName).text = appSession!!.user!!.name
                requireView().findViewById<TextView>(R.id.tvJoinSince).text = appSession!!.user!!.email
                activity!!.findViewById<TextView>(R.id.tvEmail).text = appSession!!.user!!.email

                // Facebook users get their picture from the Facebook Graph by facebookId, Google
                // users load profileImage as is, and others load it only when non-empty, otherwise
                // keeping the layout's default image.
                if (appSession!!.user!!.socialType == "facebook") {
                    val fbId: String = appSession!!.user!!.facebookId
                    Picasso.get().load("https://graph.facebook.com/" + fbId + "/picture?type=large").placeholder(resources.getDrawable(R.drawable.user_icon)).error(resources.getDrawable(R.drawable.user_icon)).into(requireView().findViewById(R.id.ivProfileImg) as CircleImageView)
                } else if (appSession!!.user!!.socialType == "google") {
                    Picasso.get().load(appSession!!.user!!.profileImage).placeholder(resources.getDrawable(R.drawable.user_icon)).error(resources.getDrawable(R.drawable.user_icon)).into(requireView().findViewById(R.id.ivProfileImg) as CircleImageView)
                } else {
                    if (appSession!!.user!!.profileImage.length > 0) {
                        Picasso.get().load(appSession!!.user!!.profileImage).placeholder(resources.getDrawable(R.drawable.user_icon)).error(resources.getDrawable(R.drawable.user_icon)).into(requireView().findViewById(R.id.ivProfileImg) as CircleImageView)
                    }
                }
                // An empty bio shows the write_something_about_you_here prompt instead.
                if (appSession!!.user!!.bio!!.length > 0) {
                    requireView().findViewById<TextView>(R.id.tvBio).text = appSession!!.user!!.bio
                } else {
                    requireView().findViewById<TextView>(R.id.tvBio).text = getString(R.string.write_something_about_you_here)
                }
                // Example: height 5.8, weight 70 and age 30 give "Height 5.8 ft/in, Weight 70 Kg,
                // Age 30, Gender ..., Activity ...", with gender passed through
                // Utilities.upperCaseFirst and the dailyActivity title last.
                requireView().findViewById<TextView>(R.id.tvBasicInfo).text = "Height " + appSession!!.user!!.height + " ft/in, Weight " + appSession!!.user!!.weight + " Kg, Age " + appSession!!.user!!.age + ", Gender " + Utilities.upperCaseFirst(appSession!!.user!!.gender) + ", Activity " + appSession!!.user!!.dailyActivity!!.title

                requireView().findViewById<TextView>(R.id.tvLocation).text = appSession!!.user!!.city
                // A target weight of "0", "0.00" or empty shows "Set Goal"; "65" shows "Target
                // weight 65 kg".
                requireView().findViewById<TextView>(R.id.tvGoal).text = if (appSession!!.user!!.goal.targetWeight == "0" || appSession!!.user!!.goal.targetWeight == "0.00" || appSession!!.user!!.goal.targetWeight.isEmpty()) "Set Goal" else "Target weight " + appSession!!.user!!.goal.targetWeight + " kg"
                // Joins allergy titles, then preferred cuisine titles, into one comma list;
                // allergies [Nuts] and cuisines [Thai, Indian] give "Nuts, Thai, Indian", and no
                // entries leave the text empty.
                var prefstr = ""
                for (dto: UtilityDTO in appSession!!.user!!.foodPreferences.allergies) {
                    if (prefstr.isEmpty()) {
                        prefstr = dto.title
                    } else {
                        prefstr = prefstr + ", " + dto.title
                    }
                }

                for (dto: UtilityDTO in appSession!!.user!!.foodPreferences.preferredCuisine) {
                    if (prefstr.isEmpty()) {
                        prefstr = dto.title
                    } else {
                        prefstr = prefstr + ", " + dto.title
                    }
                }

                requireView().findViewById<TextView>(R.id.tvFoodPreferences).text = prefstr
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The tapped view's listener is cleared first so repeat taps do nothing; initView, run again
     * from onActivityResult, and the popup's dismiss listener set it back.
     */
    override fun onClick(v: View?) {
        v!!.setOnClickListener(null)
        if (v == requireView().findViewById<LinearLayout>(R.id.llBio)) {
            // Each editor is added over R.id.container without removing this fragment, with a
            // fresh bundle and this fragment as target under request code 9090.
            bundle = Bundle()
            fragment = AddBio()
            fragment!!.setTargetFragment(this, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "AddBio")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llGoal)) {
            bundle = Bundle()
            // The type extra tells CommitMyGoal here, and SignUpBasic below, which screen opened
            // them.
            bundle!!.putString("type", "fromWeightLog")
            fragment = CommitMyGoal()
            fragment!!.arguments = bundle
            fragment!!.setTargetFragment(this, 9090)
            addFragmentWithoutRemove(R.id.container, fragment!!, "CommitMyGoal")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llFoodPreferences)) {
            bundle = Bundle()
            fragment = FoodPreferences()
            fragment!!.setTargetFragment(this, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "FoodPreferences")
        } else if (v == requireView().findViewById<LinearLayout>(R.id.llBasicInfo)) {
            bundle = Bundle()
            fragment = SignUpBasic()
            bundle!!.putString("type", "fromProfile")
            fragment!!.setTargetFragment(this, 9090)
            fragment!!.arguments = bundle
            addFragmentWithoutRemove(R.id.container, fragment!!, "AddBio")
        } else if (v == requireView().findViewById<CircleImageView>(R.id.ivProfileImg)) {
            // The avatar opens the camera/gallery menu instead of an editor.
            openPopupMenu(requireView().findViewById(R.id.ivProfileImg))
        }
    }

    /**
     * Same camera launch as the popup menu's, used once the requested permissions are granted.
     */
    fun onCameraIntent() {
        // Inserts an empty JPEG row into the external images store to get a URI the camera app
        // writes into; the read and write grant flags let that app use it.
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        outPutfileUri = activity!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri)
        startActivityForResult(intent, PICK_FROM_CAMERA)
    }

    /**
     * Same gallery pick as the popup menu's, used once the requested permissions are granted.
     */
    fun onGalleryIntent() {
        startActivityForResult(Intent(
                "android.intent.action.PICK",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_FROM_GALLARY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any denied permission, or an empty result from a cancelled request, drops the action
        // with no message.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            return
        }
        if (requestCode == PICK_FROM_CAMERA_PERMISSION) {
            onCameraIntent();
        } else
        if (requestCode == PICK_FROM_GALLARY_PERMISSION) {
            onGalleryIntent();
        }
    }

    /**
     * Handles three results: camera and gallery both hand their image to the crop activity, whose
     * result is turned into a file path and uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (activity == null) {
            return
        }

        // Crop success resolves the cropped URI to a file path for upload; a crop error shows its
        // message, or the generic whoops text when it has none. A cancelled crop does nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                val path = getUriRealPath(activity!!, resultUri)
                updateProfileImage(path)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                val error = result.error
                dialogOK(activity!!, resources.getString(R.string.whoops), error?.localizedMessage ?: resources.getString(R.string.whoops))
            }
        } else
        if (requestCode == PICK_FROM_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The bitmap is loaded and discarded; if reading the photo throws IOException
                    // the crop is not started.
                    MediaStore.Images.Media.getBitmap(activity!!.contentResolver, outPutfileUri)
                    CropImage.activity(outPutfileUri)
                            .start(activity!!, this)
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            } else if (outPutfileUri != null) {
                // On cancel, the row inserted before launch is deleted so no empty image entry
                // remains.
                activity!!.contentResolver.delete(outPutfileUri!!, null, null)
            }
        } else
        if (requestCode == PICK_FROM_GALLARY) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the picked item's DATA column as its file path and passes a file URI of
                // that path to the crop activity.
                val selectedImage = data!!.getData()
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = activity!!.contentResolver.query(selectedImage, filePathColumn, null, null, null)
                cursor!!.moveToFirst()
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                val picturePath = cursor.getString(columnIndex)
                cursor.close()
                outPutfileUri = Uri.fromFile(File(picturePath))

                CropImage.activity(outPutfileUri)
                        .start(activity!!, this)
            }
        }
        // Runs after every result, including ones for other request codes, to restore the header
        // and refresh the views and click listeners.
        initHeader()
        initView()
    }

    /**
     * Sends the file name, full path and session token to the user/profile_image endpoint, showing
     * the progress dialog first; the reply arrives in the observer from initUpdateData.
     */
    private fun updateProfileImage(path: String) {
        val file = File(path)
        upValues.clear()
        upValues.put("profile_image_name", file.name)
        upValues.put("profile_image", path)
        upValues.put("token", appSession!!.user!!.token)
        checkPreUpdateData("user/profile_image")
        updateDataViewModel!!.fetchData(upValues, appSession!!, utilities!!, "user/profile_image", null, arrayOf("email"))
    }

    /**
     * 根据 uri 获取文件真实绝对路径。
     *
     * @param ctx 上下文对象
     * @param uri 要获取绝对路径的 Uri 变量
     * @return uri 参数对应的文件真实绝对路径字符串，如果获取不到在返回空字符串
     */
    private fun getUriRealPath(ctx: Context, uri: Uri): String {
        // Before KitKat the URI is queried directly; from KitKat on, document URIs need their
        // authority and id decoded first.
        val ret: String
        if (isAboveKitKat()) {
            // Android  版本在 4.4 以上
            ret = getUriRealPathAboveKitkat(ctx, uri)
        } else {
            ret = getImageRealPath(ctx.getContentResolver(), uri, null)
        }
        return ret
    }

    /**
     * 4.4 以后版本获取 uri 真实路径
     *
     * @param ctx 上下文对象
     * @param uri 要获取绝对路径的 Uri 变量
     * @return uri 参数对应的文件真实绝对路径字符串，如果获取不到在返回空字符串
     */
    private fun getUriRealPathAboveKitkat(ctx: Context?, uri: Uri?): String {
        // Returns an empty string when the context or URI is null or when no case below matches.
        var ret = ""

        if (ctx != null && uri != null) {

            // Plain content URIs: Google Photos content carries the path as its last segment,
            // others are queried for their DATA column.
            if (isContentUri(uri) && !isDocumentUri(ctx, uri)) {
                if (isGooglePhotoDoc(uri!!.getAuthority())) {
                    ret = uri.getLastPathSegment()
                } else {
                    ret = getImageRealPath(ctx.getContentResolver(), uri, null)
                }
            } else if (isFileUri(uri)) {
                ret = uri.getPath()
            } else if (isDocumentUri(ctx, uri)) {

                // Get uri related document id.
                val documentId = DocumentsContract.getDocumentId(uri)

                // Get uri authority.
                val uriAuthority = uri!!.getAuthority()

                // Media document ids have the form type:id; "image:42" queries the image store
                // with the clause "_id = 42". Ids that do not split into exactly two parts leave
                // the result empty.
                if (isMediaDoc(uriAuthority)) {
                    val idArr = documentId.split(":")

                    if (idArr.size == 2) {
                        // First item is document type.
                        val docType = idArr[0]

                        // Second item is document real id.
                        val realDocId = idArr[1]

                        // Get content uri by document type.
                        var mediaContentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        // Types other than image, video or audio keep the image store as default.
                        if ("image" == docType) {
                            mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == docType) {
                            mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == docType) {
                            mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }

                        // Get where clause with real document id.
                        val whereClause = MediaStore.Images.Media._ID + " = " + realDocId

                        ret = getImageRealPath(ctx.getContentResolver(), mediaContentUri, whereClause)
                    }

                } else if (isDownloadDoc(uriAuthority)) {
                    // Build download uri.
                    val downloadUri = Uri.parse("content://downloads/public_downloads")

                    // Append download document id at uri end.
                    val downloadUriAppendId = ContentUris.withAppendedId(downloadUri, java.lang.Long.valueOf(documentId)!!)

                    // The download document id is parsed as a long and appended to the public
                    // downloads URI before querying; a non-numeric id makes Long.valueOf throw
                    // NumberFormatException.
                    ret = getImageRealPath(ctx.getContentResolver(), downloadUriAppendId, null)

                } else if (isExternalStoreDoc(uriAuthority)) {
                    // "primary:DCIM/a.jpg" becomes the external storage directory plus
                    // "/DCIM/a.jpg"; volumes other than primary leave the result empty.
                    val idArr = documentId.split(":")
                    if (idArr.size == 2) {
                        // First item is document type.
                        val type = idArr[0]
                        // Second item is document real id.
                        val realDocId = idArr[1]

                        if ("primary".equals(type, ignoreCase = true)) {
                            ret = Environment.getExternalStorageDirectory().toString() + "/" + realDocId
                        }
                    }
                }
            }
        }

        return ret
    }

    /**
     * Check whether current android os version is bigger than kitkat or not.
     */
    private fun isAboveKitKat(): Boolean {
        var ret = false
        // True from KitKat (API 19) on.
        ret = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
        return ret
    }

    /**
     * Check whether this uri represent a document or not.
     */
    private fun isDocumentUri(ctx: Context?, uri: Uri?): Boolean {
        var ret = false
        if (ctx != null && uri != null) {
            ret = DocumentsContract.isDocumentUri(ctx, uri)
        }
        return ret
    }

    /**
     * Check whether this uri represent content provider or not.
     */
    private fun isContentUri(uri: Uri?): Boolean {
        var ret = false
        if (uri != null) {
            val uriSchema = uri!!.getScheme()
            if ("content".equals(uriSchema, ignoreCase = true)) {
                ret = true
            }
        }
        return ret
    }

    /**
     * Check whether this uri represent file or not.
     */
    private fun isFileUri(uri: Uri?): Boolean {
        var ret = false
        if (uri != null) {
            val uriSchema = uri!!.getScheme()
            if ("file".equals(uriSchema, ignoreCase = true)) {
                ret = true
            }
        }
        return ret
    }


    /**
     * Check whether this document is provided by ExternalStorageProvider.
     */
    private fun isExternalStoreDoc(uriAuthority: String): Boolean {
        var ret = false

        if ("com.android.externalstorage.documents" == uriAuthority) {
            ret = true
        }

        return ret
    }

    /**
     * Check whether this document is provided by DownloadsProvider.
     */
    private fun isDownloadDoc(uriAuthority: String): Boolean {
        var ret = false

        if ("com.android.providers.downloads.documents" == uriAuthority) {
            ret = true
        }

        return ret
    }

    /**
     * Check whether this document is provided by MediaProvider.
     */
    private fun isMediaDoc(uriAuthority: String): Boolean {
        var ret = false

        if ("com.android.providers.media.documents" == uriAuthority) {
            ret = true
        }

        return ret
    }

    /**
     * Check whether this document is provided by google photos.
     */
    private fun isGooglePhotoDoc(uriAuthority: String): Boolean {
        var ret = false

        if ("com.google.android.apps.photos.content" == uriAuthority) {
            ret = true
        }

        return ret
    }


    /**
     * Return uri represented document file real local path.
     */
    private fun getImageRealPath(contentResolver: ContentResolver, uri: Uri, whereClause: String?): String {
        var ret = ""

        // Query the uri with condition.
        val cursor = contentResolver.query(uri, null, whereClause, null, null)

        if (cursor != null) {
            val moveToFirst = cursor!!.moveToFirst()
            if (moveToFirst) {

                // Get columns name by uri type.
                var columnName = MediaStore.Images.Media.DATA

                // These are identity checks, so they match only when the same constant object is
                // passed, as getUriRealPathAboveKitkat does with mediaContentUri; any other URI
                // uses the images DATA column.
                if (uri === MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                    columnName = MediaStore.Images.Media.DATA
                } else if (uri === MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                    columnName = MediaStore.Audio.Media.DATA
                } else if (uri === MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                    columnName = MediaStore.Video.Media.DATA
                }

                // Get column index.
                val imageColumnIndex = cursor!!.getColumnIndex(columnName)

                // Get column value which is the uri related file local path.
                ret = cursor!!.getString(imageColumnIndex)
            }
            // The cursor is closed whether or not a row was found; with no row the result stays
            // empty.
            cursor.close()
        }

        return ret
    }

    /**
     * Builds the photo source menu on the avatar; every item click returns false, and dismissing
     * the menu restores the avatar's click listener that onClick cleared.
     */
    private fun openPopupMenu(view: View) {
        try {
            val popup: PopupMenu = PopupMenu(activity!!, view)
            popup.inflate(R.menu.profile_option_menu)
            popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when (item.getItemId()) {
                        R.id.menu_open_camera -> {
                            // The camera item asks for permissions when either
                            // WRITE_EXTERNAL_STORAGE or CAMERA is missing;
                            // onRequestPermissionsResult then launches it through onCameraIntent.
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                // We don't have permission so prompt the user
                                requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, PICK_FROM_CAMERA_PERMISSION);
                                return false
                            }

                            val values = ContentValues(1)
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                            outPutfileUri = activity!!.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                            val intent = Intent("android.media.action.IMAGE_CAPTURE")
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutfileUri)
                            startActivityForResult(intent, PICK_FROM_CAMERA)
                        }
                        R.id.menu_open_gallery -> {
                            // The gallery item asks only when CAMERA and WRITE_EXTERNAL_STORAGE
                            // are both missing; with either one granted it goes straight to the
                            // picker.
                            if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                // We don't have permission so prompt the user
                                requestPermissions(PERMISSIONS_STORAGE_FOR_GALLERY, PICK_FROM_GALLARY_PERMISSION);
                                return false
                            }

                            val intent = Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, PICK_FROM_GALLARY);
                        }
                    }
                    return false
                }
            })
            // Runs however the menu closes, including after an item was chosen.
            popup.setOnDismissListener { view.setOnClickListener(this@Profile) }
            popup.show();
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
