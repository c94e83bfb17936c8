/*
 * Takes a manual deposit: the user sees a UPI ID and QR code from the server, attaches a payment
 * screenshot and sends the amount and UTR as one multipart upload. onCreate binds the views, wires
 * the copy, attach and submit buttons, then calls HeaderText to fill the UPI ID and QR image.
 * Camera, gallery and request 211 results all come back through onActivityResult, which turns the
 * chosen image into a cache file held in selectedImageFile. The submit handler checks the inputs
 * and passes that file to AppManualDeposit, which uploads it and shows a success or failure alert
 * from the JSON reply.
 */
package com.Talrerix.ui.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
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
import com.Talrerix.constant.Constant
import com.Talrerix.retrofit_provider.AuthHeaderRetrofitService
import com.Talrerix.retrofit_provider.RetrofitServiceFundFileUpload
import com.Talrerix.retrofit_provider.WebResponse
import com.Talrerix.utils.Alerts
import com.Talrerix.utils.AppPreference
import com.Talrerix.utils.BaseActivity
import com.bumptech.glide.Glide
import com.kbeanie.multipicker.api.ImagePicker

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class AddManualFundActivity : BaseActivity() {

    /**
     * Request code for the gallery chooser; onActivityResult compares against it to tell a gallery
     * pick from the camera codes 3111 and 4222 and the 211 result.
     */
    val PICK_IMAGE = 1
    /**
     * Loaded from preferences in onCreate; AppManualDeposit reads its own fresh copy rather than
     * this field.
     */
    var userLoginId :String = ""
    var userLoginName :String = ""
    lateinit var tv_title :TextView
    lateinit var upload_file :LinearLayout
    lateinit var iv_upload_file :ImageView
    lateinit var iv_viewFile :ImageView
    lateinit var tvUpiId: TextView
    lateinit var iv_upiIdCopy :ImageView
    lateinit var et_amount :EditText
    lateinit var et_Utrno :EditText
    lateinit var btnSubmit :Button
    lateinit var ivQrCode :ImageView
    private var imagePicker: ImagePicker? = null
    /**
     * Written by the gallery, camera and 211 result paths, each new pick replacing the last; the
     * submit button refuses to upload while it is null.
     */
    private var selectedImageFile: File? = null
    var base64String :String = ""

    /**
     * Builds a multipart request of one image part plus four text/plain parts and hands it to
     * RetrofitServiceFundFileUpload, reporting the outcome through alerts or toasts.
     */
    private fun AppManualDeposit(
        imageFile: File,
        upiId: String,
        amount: String,
        utrNumber: String
    ) {
        // This local shadows the field of the same name, so the ID sent is whatever preferences
        // hold at the moment of submit.
        val userLoginId = AppPreference.getStringPreference(this@AddManualFundActivity, "userLoginId")

        val requestFile = imageFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
        // The form field is named "image" and always declared as image/jpeg, whatever the source
        // of the file.
        val imagePart = MultipartBody.Part.createFormData("image", imageFile.name, requestFile)

        // Create text/plain RequestBodies
        val userIdPart = userLoginId.toRequestBody("text/plain".toMediaTypeOrNull())
        val upiIdPart = upiId.toRequestBody("text/plain".toMediaTypeOrNull())
        val amountPart = amount.toRequestBody("text/plain".toMediaTypeOrNull())
        val utrNumberPart = utrNumber.toRequestBody("text/plain".toMediaTypeOrNull())


        // When the network check fails or cd is null, no request is built into a call and only a
        // toast is shown.
        if (cd?.isNetworkAvailable() == true) {
            RetrofitServiceFundFileUpload.fileUploadFundResponse(
                Dialog(this@AddManualFundActivity),
                this@AddManualFundActivity,
                retrofitApiClientFileFund.uploadFundRequest(
                    imagePart,
                    userIdPart,
                    upiIdPart,
                    amountPart,
                    utrNumberPart
                ),
                object : WebResponse {
                    override fun onResponseSuccess(result: Response<*>?) {
                        try {
                            // Get raw response as string
                            val responseBody = result?.body() as? ResponseBody
                            // The body is read once into a string here; every later check works on
                            // this copy.
                            val responseString = responseBody?.string()

                            // A null body or null string skips all feedback, so the user sees
                            // nothing.
                            responseString?.let {
                                // Only text starting with a brace is parsed, so an HTML error page
                                // shows a toast instead of reaching JSONObject.
                                if (it.trim().startsWith("{")) {
                                    val jsonResp = JSONObject(it)
                                    // optBoolean gives false when "status" is missing or not a
                                    // boolean, so such replies take the failure branch.
                                    val status = jsonResp.optBoolean("status")
                                    val message = jsonResp.optString("message")

                                    if (status) {
                                      Alerts.AlertDialogFundAddSuccess(this@AddManualFundActivity,message,"Good Luck !")
                                    } else {
                                        Alerts.AlertDialogFundFailed(this@AddManualFundActivity, message, "Upload failed")

                                    }
                                } else {
                                    // Not JSON, it's probably raw HTML or error page
                                    Toast.makeText(this@AddManualFundActivity, "Unexpected response from server", Toast.LENGTH_LONG).show()
                                }
                            }

                        } catch (e: Exception) {
                            // Any exception while reading or parsing, such as malformed JSON that
                            // still starts with a brace, ends here with a generic toast.
                            e.printStackTrace()
                            Toast.makeText(this@AddManualFundActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // Transport-level failures from the upload service end here, with the same
                    // connection-error text used by HeaderText.
                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(this@AddManualFundActivity, getString(R.string.internet_connection_error_nplease_try_again_later))
                    }
                })


        } else {
            Toast.makeText(this@AddManualFundActivity, "No internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Binds every view before any listener or network callback can touch the lateinit fields, then
     * starts the header request last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_manual_fund)
        upload_file = findViewById(R.id.upload_file)
        iv_upload_file = findViewById(R.id.iv_upload_file)
        tvUpiId = findViewById(R.id.tvUpiId)
        iv_upiIdCopy = findViewById(R.id.iv_upiIdCopy)
        iv_viewFile = findViewById(R.id.iv_show_file)
        et_amount = findViewById(R.id.et_amount)
        et_Utrno = findViewById(R.id.etUtrno)
        btnSubmit= findViewById(R.id.btnSubmit)
        ivQrCode= findViewById(R.id.iv_QrCode)
        tv_title =findViewById(R.id.tv_title)

        tv_title.setText(intent.getStringExtra("title").toString())


        userLoginId = AppPreference.getStringPreference(this@AddManualFundActivity, "userLoginId")
        userLoginName= AppPreference.getStringPreference(this@AddManualFundActivity, "userLoginUserName")

        // Copies whatever the UPI text view shows, which is the value HeaderText wrote once its
        // call succeeded.
        iv_upiIdCopy.setOnClickListener {
            copyTextToClipboard(tvUpiId.text.toString())
        }

        // Checks run in order: amount, then UTR, then image; the first missing one shows its alert
        // and stops the upload.
        btnSubmit.setOnClickListener {
            if (et_amount.text.length == 0) {
                Alerts.show(mContext, "Please enter Amount")
                return@setOnClickListener
            }
            if (et_Utrno.text.length == 0) {
                Alerts.show(mContext, "Please enter UTR")
                return@setOnClickListener
            }
            Log.e("btnSubmit", "selectedImageFile: "+selectedImageFile )

           if (selectedImageFile!= null){
            val imageFile = selectedImageFile
            // The UPI ID sent is read back from the screen, so it matches what HeaderText
            // displayed.
            val upiId = tvUpiId.text.toString()
            val amount = et_amount.text.toString()
            val utrNumber = et_Utrno.text.toString()
            AppManualDeposit(imageFile!!, upiId, amount, utrNumber)

            }else {
               Alerts.show(mContext, "Please Add Image")
           }

        }

        // Offers camera or gallery; the camera starts with request code 4222 and the gallery with
        // PICK_IMAGE, and both results arrive in onActivityResult.
        upload_file.setOnClickListener {

            AttachImageDialog.ImageChooserDialog(this@AddManualFundActivity, "", object : AttachImageDialog.OnChooseImageSource {
                override fun onCamera() {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // If no app can handle image capture, the tap does nothing.
                    if (takePictureIntent.resolveActivity(packageManager) != null) {
                        startActivityForResult(
                            takePictureIntent,
                            4222
                        )
                    }
                }

                override fun onGAllery() {
                    val intent = Intent()
                    intent.setType("image/*")
                    intent.setAction(Intent.ACTION_GET_CONTENT)
                    val chooser = Intent.createChooser(intent, "Select Picture")
                    startActivityForResult(chooser, PICK_IMAGE)
                }

            })



        }


        HeaderText()

    }

    /**
     * Fetches the UPI ID and QR image path for this screen; when the network is unavailable
     * nothing is requested and the views keep their layout values.
     */
    private fun HeaderText() {
        if (cd!!.isNetworkAvailable()) {
            AuthHeaderRetrofitService.getServerResponse(
                Dialog(this@AddManualFundActivity),
                retrofitApiClient!!.hearderText(),
                object : WebResponse {
                    @SuppressLint("SetTextI18n", "NewApi")
                    override fun onResponseSuccess(result: Response<*>?) {
                        val responseBody = result?.body() as ResponseBody
                        val responseJson = JSONObject(responseBody.string())
                        // optString returns an empty string for a missing key, so a reply without
                        // upiID blanks the text view.
                        val upiId = responseJson.optString("upiID")
                        // Get the image path from the JSON response
                        val imagePath = responseJson.optString("upiBarCode")
                        tvUpiId.text = upiId

                        // The path is appended directly to Constant.BASE_URL, so the server must
                        // send it in a form that joins cleanly; for example "a/b.png" becomes
                        // BASE_URL followed by "a/b.png".
                        val imageUrl = Constant.BASE_URL+""+imagePath
                              Log.d("GlideImageURL","Loading Image: $imageUrl")
                        // The launcher icon shows until the image loads, and the picture is fitted
                        // into a 600 by 600 pixel box.
                        Glide.with(mContext)
                            .load(imageUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .override(600, 600) // Resize the image to 600x600 pixels
                            .fitCenter() // Fit the image within the available space
                            .into(ivQrCode)


                    }

                    override fun onResponseFailed(error: String?) {
                        Alerts.serverError(
                            this@AddManualFundActivity,
                            getString(R.string.internet_connection_error_nplease_try_again_later)
                        )
                    }
                })
        }
    }

    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "Copied Text" and confirms with
     * a toast.
     */
    private fun copyTextToClipboard(text: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Copied Text", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "Text copied to clipboard", Toast.LENGTH_SHORT).show()
    }

    /**
     * Takes the compressed image paths from the 211 result and keeps a file that exists on disk as
     * the selection.
     */
    private fun prepareImageToSend(
        typedMsg: String,
        compressedPath: java.util.ArrayList<String>?
    ) {
            // Each existing path overwrites the selection, so with several paths the last existing
            // one wins; a null list changes nothing.
            compressedPath?.forEach { path ->
                val imageFile = File(path)
                if (imageFile.exists()) {
                    Log.e("Image Upload", "File found: $path")
                    selectedImageFile = imageFile
                } else {
                    Log.e("Image Upload", "File not found: $path")
                    showToast("File not found: $path")
                }
            }
        }


    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    private fun prepareImagePicker(): ImagePicker {
        return ImagePicker(this)

    }

    /**
     * Copies the content behind the Uri into a new cache file so it can be sent as a File part in
     * the multipart upload.
     */
    private fun uriToFile(context: Context, uri: Uri): File? {
        val contentResolver: ContentResolver = context.contentResolver
        val inputStream: InputStream? = contentResolver.openInputStream(uri)
        // The timestamp in the name gives each pick its own file, so an earlier copy is never
        // overwritten.
        val file = File(context.cacheDir, "selected_image_${System.currentTimeMillis()}.jpg")

        val outputStream = FileOutputStream(file)
        // Both streams are closed even when the copy throws; the exception still reaches the
        // caller, which has no handler. If no input stream opens, the file is still returned,
        // empty.
        try {
            inputStream?.copyTo(outputStream)
        } finally {
            inputStream?.close()
            outputStream.close()
        }

        return file
    }
    /**
     * Routes results by request code: PICK_IMAGE for gallery, 3111 or 4222 for camera, 211 for
     * compressed paths.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_IMAGE) {
                if (imagePicker == null) {
                    // The picker is created only on the first gallery result and reused after
                    // that.
                    imagePicker = prepareImagePicker()

                }
                val imageUri = data?.data
                // The preview shows the picked image and hides the upload icon before the file
                // copy is made.
                iv_viewFile!!.setImageURI(imageUri)
                iv_viewFile!!.setVisibility(View.VISIBLE)
                iv_upload_file!!.setVisibility(View.GONE)

                imagePicker!!.submit(data)
                if (imageUri != null) {
                    base64String = uriToBase64(this, imageUri).toString()
                    Log.d("Base64String", base64String)
                    selectedImageFile = uriToFile(this, imageUri)
                }
            }
            // 3111 and 4222 are camera capture requests
            if (requestCode == 3111 || requestCode == 4222) {
                // With no output Uri in the capture intent, the camera returns only a small
                // thumbnail Bitmap in the "data" extra. A result without one changes nothing.
                val imageBitmap = data?.extras?.get("data") as? Bitmap ?: return
                iv_viewFile.setImageBitmap(imageBitmap)
                // The bitmap is saved through MediaStore to get a content Uri, so the same copy
                // step used for gallery picks can turn it into a file. When MediaStore refuses it,
                // there is no Uri and the selection stays as it was.
                val imageUri = getImageUriFromBitmap(this, imageBitmap)
                iv_viewFile.visibility = View.VISIBLE
                iv_upload_file.visibility = View.GONE
                if (imageUri != null) {
                    base64String = uriToBase64(this, imageUri).toString()
                    Log.d("Base64String", base64String)
                    selectedImageFile = uriToFile(this, imageUri)
                }

            }

            // Reads the "compressImagePath" list; any exception, such as a null Intent, is only
            // logged and leaves the selection unchanged.
            if (requestCode == 211) {
                try {
                    var typedMsg = ""
                    if (resultCode == RESULT_OK) {
                        typedMsg = data!!.getStringExtra("result").toString()
                    }
                    val Image_path =
                        data!!.getStringArrayListExtra("compressImagePath")
                    Log.e("DEV-->", "Image_path-->1$Image_path")
                    prepareImageToSend(typedMsg, Image_path)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }
    /**
     * Reads the whole stream in 1024-byte chunks into memory and Base64-encodes it, returning null
     * on any exception.
     */
    fun uriToBase64(context: Context, uri: Uri): String? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length: Int

            inputStream?.use {
                // read returns -1 at end of stream; each chunk writes only the bytes actually
                // read, so a short final read adds no stale bytes.
                while (it.read(buffer).also { bytesRead -> length = bytesRead } != -1) {
                    outputStream.write(buffer, 0, length)
                }
            }

            val byteArray = outputStream.toByteArray()
            // Base64.DEFAULT inserts line breaks in long output, so the string is multi-line.
            Base64.encodeToString(byteArray, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
    /**
     * Inserts the bitmap into the device's MediaStore images and returns the Uri of the new entry,
     * or null when the insert fails.
     */
    fun getImageUriFromBitmap(context: Context, bitmap: Bitmap): Uri? {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns the new entry's Uri as a string, or null when the insert fails; the
        // entry is titled "Title".
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title", null)
        return path?.let { Uri.parse(it) }
    }

}
