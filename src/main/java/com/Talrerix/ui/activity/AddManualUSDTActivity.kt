/*
 * Lets a user send proof of a manual USDT deposit. On creation it fetches the deposit address, QR
 * image and INR price and shows them, then waits for an attached image, an amount and a TxID.
 * Picking an image goes from the chooser dialog through startActivityForResult into
 * onActivityResult, which copies the picked or captured image into the cache and keeps it in
 * selectedImageFile. Submit reads that shared field and uploads it as multipart data with the
 * shown address, the amount, the TxID and the stored user id. All clicks go through one listener
 * class whose integer id picks a handler in the companion object.
 */
package com.Talrerix.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.Talrerix.R
import com.Talrerix.chat.ui.AttachImageDialog
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitServiceFundFileUpload
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.ui.fragment.dashboard_games_fragment.JsonHelper
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.BaseActivity
import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * The lateinit view fields are bound in onCreate and must be set before any click, result or
 * network callback touches them, or they throw an uninitialized-property error.
 */
class AddManualUSDTActivity : BaseActivity() {
    /**
     * Created only on the first gallery result and then reused for later results.
     */
    private var imagePicker: ImagePicker? = null
    private lateinit var imageUri: Uri
    private var cameraImagePicker: CameraImagePicker? = null
    /**
     * Set together with pickerType by pickImageFromCamera: the path returned by the camera picker,
     * and 4222, the same code the camera request uses.
     */
    private var pickerPath: String? = null
    private var pickerType = 0

    /**
     * Request code for the gallery chooser, matched in onActivityResult; it has to stay different
     * from 4222, 3111 and 211, which are handled by other branches.
     */
    val PICK_IMAGE = 1
    /**
     * Filled from preferences in onCreate; AppManualDeposit reads the same preference again itself
     * instead of using this field.
     */
    var userLoginId = ""
    var userLoginName = ""

    lateinit var tvUpiId: TextView
    lateinit var titleUSDT: TextView
    lateinit var upload_file: LinearLayout
    lateinit  var iv_upload_file: ImageView
    lateinit  var iv_viewFile : ImageView
    lateinit  var iv_upiIdCopy: ImageView
    lateinit  var et_amount : EditText
    lateinit var et_Utrno: EditText
    lateinit var btnSubmit: Button
    lateinit  var ivQrCode: ImageView
    lateinit  var tv_title: TextView

    /**
     * Stays 0 until the settings response arrives, and optInt also gives 0 when "price" is
     * missing; it is only used in the title text.
     */
    var usdtPrice: Int = 0

    private var selectedImageFile: File? = null // Holds the selected image

    /*
   =================================================Onclick button=============================================================
    */
    private class ActivityClickListener(val activity: AddManualUSDTActivity, var viewId: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (viewId) {
                0 ->  onCopyUpiClick(activity, v)
                1 ->  onSubmitClick(activity, v)
                2 -> onUploadFileClick(activity,v)
            }
        }
    }

    companion object {
        private fun onCopyUpiClick(activity: AddManualUSDTActivity, view: View) {
            // Copies whatever tvUpiId shows at the moment: the server address once HeaderText has
            // answered, otherwise the layout's own text.
            activity.copyTextToClipboard(activity.tvUpiId.text.toString())
        }

        private fun onSubmitClick(activity: AddManualUSDTActivity, view: View) {
            // Checks run in order (amount, then TxID, then image), and the first failure shows an
            // alert and stops. Only emptiness is tested, so text like "0" or a single space
            // passes.
            if (activity.et_amount.text.isEmpty()) {
                Alerts.show(activity.mContext, "Please enter Amount")
            } else if (activity.et_Utrno.text.isEmpty()) {
                Alerts.show(activity.mContext, "Please enter TxID")
            } else {
                Log.e("btnSubmit", "selectedImageFile: ${activity.selectedImageFile}")
                val imageFile = activity.selectedImageFile
                if (imageFile != null) {
                    // The address sent is the text on screen, not a value kept from the response.
                    activity.AppManualDeposit(
                        imageFile,
                        activity.tvUpiId.text.toString(),
                        activity.et_amount.text.toString(),
                        activity.et_Utrno.text.toString()
                    )
                } else {
                    Alerts.show(activity.mContext, "Please Add Image")
                }
            }
        }

        private fun onUploadFileClick(activity: AddManualUSDTActivity, view: View) {
            // Both sources report back through onActivityResult: camera with code 4222, gallery
            // with PICK_IMAGE.
            AttachImageDialog.ImageChooserDialog(activity, "", object : AttachImageDialog.OnChooseImageSource {
                override fun onCamera() {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // The capture intent is started only when some installed app can handle it;
                    // otherwise the tap does nothing.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        // No EXTRA_OUTPUT is given, so the result holds only a small thumbnail
                        // under the "data" extra, which onActivityResult reads.
                        activity.startActivityForResult(intent, 4222)
                    }
                }

                override fun onGAllery() {
                    val intent = Intent()
                    intent.type = "image/*"
                    // GET_CONTENT wrapped in a chooser returns a content Uri in the result's data,
                    // which onActivityResult copies into the cache.
                    intent.action = Intent.ACTION_GET_CONTENT
                    activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"), activity.PICK_IMAGE)
                }
            })
        }
    }


    /*
    ================================================= copy to clipboard=============================================================
     */
    private fun copyTextToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label "Copied Text" is only descriptive; the clipboard content is the text
        // argument.
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    private fun pickImageFromCamera() {
        // The picker is built with myImagePickerCallback before pickImage starts it, so chosen
        // images are reported to that callback.
        cameraImagePicker = prepareCameraImagePicker()
        pickerPath = cameraImagePicker!!.pickImage()
        pickerType = 4222
    }

    private fun prepareCameraImagePicker(): CameraImagePicker {
        return CameraImagePicker(this@AddManualUSDTActivity).apply {
            setImagePickerCallback(myImagePickerCallback)
        }
    }

    private fun prepareImagePicker(): ImagePicker {
        return ImagePicker(this@AddManualUSDTActivity)
    }

    /**
     * Each path that exists overwrites selectedImageFile, so the last existing one wins; missing
     * paths only log and show a toast. For example ["a.jpg" exists, "b.jpg" missing] leaves a.jpg
     * selected and shows a toast for b.jpg. A null list changes nothing.
     */
    private fun prepareImageToSend(typedMsg: String?, compressedPath: java.util.ArrayList<String>?) {
        if (compressedPath != null) {
            for (i in compressedPath.indices) {
                val imgFile = File(compressedPath[i])
                if (imgFile.exists()) {
                    Log.e("Image Upload", "File found: ${compressedPath[i]}")
                    selectedImageFile = imgFile

                } else {
                    Log.e("Image Upload", "File not found: ${compressedPath[i]}")
                    showToast("File not found: ${compressedPath[i]}")
                }
            }
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /**
     * Copies the content behind the Uri into a new cache file named with the current milliseconds,
     * so repeated picks never overwrite each other. If openInputStream returns null, the file is
     * still created, left empty and returned. Both streams are closed even if the copy throws.
     */
    private fun uriToFile(context: Context, uri: Uri): File {
        val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
        val file = File(context.cacheDir, "selected_image_${System.currentTimeMillis()}.jpg")
        val outputStream = FileOutputStream(file)
        try {
            inputStream?.copyTo(outputStream)
        } finally {
            inputStream?.close()
            outputStream.close()
        }
        return file
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Builds a name such as "JPEG_" plus yyyyMMdd_HHmmss plus "_"; createTempFile adds a
        // unique part and ".jpg". A null storage dir makes createTempFile use the default temp
        // directory.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

     /**
      * Every call adds a new entry titled "Title" to the shared image collection and returns its
      * content Uri, which the camera branch then copies and encodes.
      */
     fun getImageUriFromBitmap(context: Context, bitmap: Bitmap): Uri? {
        // Convert the Bitmap to a file or byte array
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage stores the bitmap in the shared image collection and returns a content Uri
        // string for it, or null when the store refuses it; then there is no Uri either.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title", null)
        return path?.let { Uri.parse(it) }
    }

     /**
      * Reads the whole stream into memory in 1 KiB chunks and encodes it with DEFAULT flags, which
      * wrap the output into lines. A null stream gives an empty string; any exception gives null.
      */
     fun uriToBase64(context: Context, uri: Uri): String? {
        return try {
            val inputStream: InputStream? = context.contentResolver.openInputStream(uri)
            val bytes = ByteArrayOutputStream()
            inputStream?.use { input ->
                val buffer = ByteArray(1024)
                var bytesRead: Int
                while (input.read(buffer).also { bytesRead = it } != -1) {
                    bytes.write(buffer, 0, bytesRead)
                }
            }
            val byteArray = bytes.toByteArray()
            Base64.encodeToString(byteArray, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Latest encoded image, overwritten on each gallery or camera result; it is read only by the
     * JSON body built in AppManualDepositT.
     */
    var base64String: String = ""

    /**
     * Results that are not RESULT_OK are ignored, so a cancelled pick keeps the earlier selection
     * and preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                if (imagePicker == null) {
                    // Building the picker here is what lets the !! in the submit call below hold.
                    imagePicker = prepareImagePicker()
                }
                val selectedImage: Uri? = data?.data
                iv_viewFile.setImageURI(selectedImage)
                iv_viewFile.visibility = View.VISIBLE
                iv_upload_file.visibility = View.GONE
                imagePicker!!.submit(data)
                selectedImage?.let {
                    // A null from uriToBase64 becomes the text "null" through toString, and that
                    // text is what gets stored.
                    base64String = uriToBase64(this, it).toString()
                    Log.d("Base64String", base64String)
                }
                selectedImage?.let {
                    // A real File is needed because the multipart upload is built from a file, not
                    // from a Uri.
                    selectedImageFile = uriToFile(this, it)
                }

            }
            // Request code 3111 is handled the same way as the camera code 4222. The thumbnail is
            // written to the shared gallery and then copied into the cache so it can be sent as a
            // multipart file. A result without a thumbnail changes nothing.
            if (requestCode == 4222|| requestCode==3111) {
                // Returning here leaves the whole method; the 211 branch below cannot match in
                // this case anyway.
                var photo = data?.extras?.get("data") as? Bitmap ?: return
                iv_viewFile.setImageBitmap(photo) // This shows the image
                var imageUri = getImageUriFromBitmap(this, photo)
                iv_viewFile.visibility = View.VISIBLE
                iv_upload_file.visibility = View.GONE

                if (imageUri != null) {
                    base64String = uriToBase64(this, imageUri).toString()
                    Log.d("Base64String", base64String)
                }
                imageUri?.let {
                    selectedImageFile = uriToFile(this, it)
                }

            }

            // Reads the "result" text and the "compressImagePath" list. A missing intent makes
            // data!! throw, which the catch below logs, and the selection stays as it was.
            if (requestCode == 211 && resultCode == RESULT_OK) {
                try {
                    val typedMsg = data!!.getStringExtra("result").toString()
                    val compressedPath = data.getStringArrayListExtra("compressImagePath")
                    Log.e("ALEX-->", "Image_path-->1$compressedPath")
                    prepareImageToSend(typedMsg, compressedPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Views are bound before the listeners are set and before HeaderText runs, because its
     * response writes to tvUpiId, titleUSDT and ivQrCode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_manual_usdt)

        upload_file = findViewById(R.id.upload_file)
        iv_upload_file = findViewById(R.id.iv_upload_file)
        tvUpiId = findViewById(R.id.tvUpiId)
        titleUSDT = findViewById(R.id.titleUSDT)
        iv_upiIdCopy = findViewById(R.id.iv_upiIdCopy)
        iv_viewFile = findViewById(R.id.iv_show_file)
        et_amount = findViewById(R.id.et_amount)
        et_Utrno = findViewById(R.id.etUtrno)
        btnSubmit = findViewById(R.id.btnSubmit)
        ivQrCode = findViewById(R.id.iv_QrCode)
        tv_title = findViewById(R.id.tv_title)

        // With no "title" extra, toString on the null value shows the text "null".
        tv_title.text = intent.getStringExtra("title").toString()

        userLoginId = AppPreference.getStringPreference(this@AddManualUSDTActivity, "userLoginId")
        userLoginName = AppPreference.getStringPreference(this@AddManualUSDTActivity, "userLoginUserName")

         iv_upiIdCopy.setOnClickListener(ActivityClickListener(this@AddManualUSDTActivity, 0))
        Log.e("btnSubmit", "selectedImageFile: $selectedImageFile")

         btnSubmit.setOnClickListener(ActivityClickListener(this@AddManualUSDTActivity, 1))
        upload_file.setOnClickListener((ActivityClickListener(this@AddManualUSDTActivity, 2)))
        HeaderText()
    }

    /**
     * Runs only when the network is reported as available; otherwise no request is made and the
     * address, QR image and price stay at their layout defaults. In the response, getJSONObject
     * throws if "data" is missing, while optString and optInt fall back to empty text and 0.
     */
    private fun HeaderText() {
        if (cd!!.isNetworkAvailable) {
            val progressDialog = Dialog(this)
            AuthHeaderRetrofitService.getServerResponse(progressDialog, retrofitApiClient!!.usdtSetting(), object :
                WebResponse {
                @SuppressLint("SetTextI18n", "NewApi")
                override fun onResponseSuccess(result: Response<*>?) {
                    val responseBody = result!!.body() as ResponseBody
                    val jsonResponse = JSONObject(responseBody.string())
                    val dataObject = jsonResponse.getJSONObject("data")
                    val address = dataObject.optString("address")
                     tvUpiId.text=address
                    val imageUrl = dataObject.optString("qrUrl")
                    Log.d("GlideImageURL", "Loading Image: $imageUrl")
                    usdtPrice = dataObject.optInt("price")
                    // For example, a price of 90 gives "Deposit USDT Amount (1 USDT = 90 INR):".
                    titleUSDT.text = "Deposit USDT Amount (1 USDT = $usdtPrice INR):"
                    // The launcher icon shows until the QR image loads; the image is scaled to fit
                    // inside 600x600.
                    Glide.with(mContext)
                        .load(imageUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .override(600, 600)
                        .fitCenter()
                        .into(ivQrCode)

                }

                override fun onResponseFailed(error: String?) {
                    Alerts.serverError(this@AddManualUSDTActivity, this@AddManualUSDTActivity
                        .getString(R.string.internet_connection_error_nplease_try_again_later))
                }
            })
        }
    }

    /**
     * All parts are built before the connectivity check, and the user id is read from preferences
     * at call time. The server receives "image" plus the user id, address, amount and TxID parts
     * named by the call.
     */
    private fun AppManualDeposit(imageFile: File, upiId: String, amount: String, utrNumber: String) {
        val userId = AppPreference.getStringPreference(this, "userLoginId")
        // Create RequestBody for the image file
        val requestFile = imageFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        // The file name sent is the cache name, for example selected_image_<millis>.jpg, and the
        // part is declared image/jpeg whatever the real format is.
        val imagePart = MultipartBody.Part.createFormData("image", imageFile.name, requestFile)

        // Create RequestBody for other data
        val userIdBody = userId.toRequestBody("text/plain".toMediaTypeOrNull())
        val upiIdBody = upiId.toRequestBody("text/plain".toMediaTypeOrNull())
        val amountBody = amount.toRequestBody("text/plain".toMediaTypeOrNull())
        val utrNumberBody = utrNumber.toRequestBody("text/plain".toMediaTypeOrNull())

        // Check for internet connectivity
        if (cd != null && cd.isNetworkAvailable) {
            val progressDialog = Dialog(this)

            // Make the API call
            RetrofitServiceFundFileUpload.fileUploadFundResponse(
                progressDialog, this@AddManualUSDTActivity,
                retrofitApiClientFileFund.addUsdtPaymentProof(imagePart, userIdBody, upiIdBody, amountBody, utrNumberBody),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        try {
                            // A missing or non-ResponseBody body ends the handler with no message
                            // to the user.
                            val responseString = (result?.body() as? ResponseBody)?.string()
                            if (responseString == null) return
                            // Checking for a leading "{" turns a body like "<html>..." into a
                            // toast instead of a JSONException.
                            if (!responseString.trim().startsWith("{")) {
                                Toast.makeText(this@AddManualUSDTActivity, "Unexpected response from server", Toast.LENGTH_LONG).show()
                                return
                            }
                            val jsonResponse = JSONObject(responseString)
                            // optBoolean gives false when "status" is missing, so such replies
                            // open the failure dialog with the server message.
                            val status = jsonResponse.optBoolean("status")
                            val message = jsonResponse.optString("message")
                            if (status) {
                            Alerts.AlertDialogFundAddSuccess(this@AddManualUSDTActivity, message,"Good Luck !")
                        } else {
                            Alerts.AlertDialogFundFailed(this@AddManualUSDTActivity, message,"Upload failed")
                        }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(this@AddManualUSDTActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onResponseFailed(error: String?) {
                        // Shown for any failed call, whatever the error text was.
                        Alerts.serverError(this@AddManualUSDTActivity, getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                }
            )
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the same data as JSON, with the image as base64String instead of a multipart file, and
     * makes no connectivity check. A reply code of 1 shows a warning with "msg"; any other code,
     * including a missing one (0), shows the success dialog with "message".
     */
    private fun AppManualDepositT(upiId: String, amount: String, utrNumner: String) {
        val userId = AppPreference.getStringPreference(this@AddManualUSDTActivity, "userLoginId")
        val mObject = JsonHelper.toJsonObject(
            "userId",
            userId,
            "upiId",
            upiId)
        mObject.put("amount", amount)
        mObject.put("utrNumber", utrNumner)
        mObject.put("base64Image", base64String)

        Log.e("addManualPayment", "mObject: $mObject")

        // The JSON is sent as the raw request body with an explicit UTF-8 JSON media type.
        val body = mObject.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val progressDialog = Dialog(this@AddManualUSDTActivity)

        AuthHeaderRetrofitService.getServerResponse(
            progressDialog, AuthHeaderRetrofitService.getRetrofit()?.addManualPayment(body),
            object :
                WebResponse {
                @SuppressLint("SetTextI18n")
                override fun onResponseSuccess(result: Response<*>?) {
                    val responseBody = result!!.body() as ResponseBody
                    Log.d("responce ", "ImageUpload: $responseBody")
                    val jsonResponse = JSONObject(responseBody.string())
                    val code = jsonResponse.optInt("code")

                    if (code == 1) {
                        Alerts.AlertDialogWarning(this@AddManualUSDTActivity, jsonResponse.optString("msg"))
                    } else {
                        Alerts.AlertDialogFundAddSuccess(this@AddManualUSDTActivity, jsonResponse.optString("message"), "Good Luck !")
                    }
                }

                override fun onResponseFailed(error: String?) {
                    Alerts.serverError(this@AddManualUSDTActivity, this@AddManualUSDTActivity
                        .getString(R.string.internet_connection_error_nplease_try_again_later))
                }
            })
    }

    /**
     * The camera starts only when a capture app exists and the temp file was created. An
     * IOException from createImageFile is swallowed, so a failure simply means nothing happens;
     * the result comes back with code 4222.
     */
    private fun captureImage() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                startActivityForResult(intent, 4222)
            }
        }
    }

    /**
     * Errors are shown as a toast with the picker's message. onImagesChosen takes the first chosen
     * image; a null or empty list throws inside the try and shows "Wrong file selected".
     */
    private val myImagePickerCallback: ImagePickerCallback = object : ImagePickerCallback{
        override fun onError(message: String?) {
            Toast.makeText(mContext, "Error $message", Toast.LENGTH_SHORT).show()
        }

        override fun onImagesChosen(images: List<ChosenImage>?) {
            try {
                val list: List<ChosenFile> = java.util.ArrayList(images!!)
                val chosenFile = list[0]
                val imgPath: String = chosenFile.originalPath
                val fileType: String = chosenFile.fileExtensionFromMimeTypeWithoutDot
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(mContext, "Wrong file selected", Toast.LENGTH_SHORT).show()
            }
        }

    }

}
