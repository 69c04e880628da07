/*
 * Lets the user change their nickname and avatar. The avatar row opens a picker dialog, which
 * leads to a permission request and then to the camera or the gallery; either image is cropped
 * square by UCrop. The crop comes back through onActivityResult, which uploads the image, and the
 * server's URL is held in newAvatarUrl until the save button sends it along with the nickname.
 * cameraImageUri must exist before the camera launcher runs, so onCreate creates it. After a
 * successful save the cached user_info is rewritten, change events are posted and the screen
 * closes.
 */
package com.zenvetia.jixiang.user

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import api.ApiService

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zenvetia.jixiang.base.BaseResponse
import com.zenvetia.jixiang.base.BaseTitleActivity
import com.zenvetia.jixiang.user.request.UserUpdateInfoRequestBody
import com.zenvetia.jixiang.user.response.ImgUploadResponse
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import com.yalantis.ucrop.UCrop

import common.ApiConfig
import common.FileUtil
import common.KeyValueStore

import dialog.AvatarPickerDialog
import dialog.PrivacyDialog

import filter.LengthInputFilter

import java.io.File

import network.ServiceFactory

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import permission.PermissionHelper

import toast.ToastUtil

class UserModifyDataActivity : BaseTitleActivity() {

    /**
     * Set from UCrop's output on each successful crop and passed straight to uploadAvatar.
     */
    private var croppedImageUri: Uri? = null // 目标裁剪后的图片URI
    /**
     * Created once in onCreate, so every camera shot writes into this same FileProvider URI, and
     * the camera crop reads its source from it.
     */
    private var cameraImageUri: Uri? = null // 拍照图片的URI
    private var avatarView: ImageView? = null
    /**
     * Stays empty until an avatar upload succeeds; onSaveClick sends whatever it holds at that
     * moment.
     */
    var newAvatarUrl: String = ""

    override fun getTitleText(): String {
        return "修改个人资料"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_modify_data
    }

    /**
     * 创建临时的图片文件，确保不重复使用之前的文件
     */
    private fun createTempImageFile(): File {
        // The external cache is used when external storage is mounted, otherwise the internal
        // cache; crop outputs are written here under a new name each time.
        val cacheDir = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            externalCacheDir
        } else {
            cacheDir
        }

        // 使用唯一的時間戳名稱，確保每次生成的檔案不同
        val tempFile = File.createTempFile(
            "tmp_image_file${System.currentTimeMillis()}", // 使用唯一時間戳名稱
            ".png",
            cacheDir
        )
        tempFile.createNewFile()
        tempFile.deleteOnExit()

        return tempFile
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before any Glide call below, since those calls use avatarView!!.
        avatarView = findViewById(R.id.iv_user_avatar)
        val llModifyAvatar = findViewById<LinearLayout>(R.id.ll_modify_avatar)
        llModifyAvatar.setOnClickListener { onAvatarClick(it) }

        val etUserName = findViewById<EditText>(R.id.et_user_name)
        // Cached profile read from the key-value store; when it is absent the name field starts
        // empty and no avatar is loaded.
        val userInfo: UserInfoResponseBody? =
            KeyValueStore.store().decodeParcelable("user_info", UserInfoResponseBody::class.java)
        if (userInfo != null) {
            etUserName.setText(userInfo.nickName ?: "")
            // The default icon shows while loading and on failure, and the loaded image is cropped
            // to a circle.
            Glide.with(this).load(userInfo.avatarUrl)
                .placeholder(R.mipmap.user_avatar_default_ic)
                .error(R.mipmap.user_avatar_default_ic).apply(
                    RequestOptions.bitmapTransform(CircleCrop())
                ).into(avatarView!!)
        }
        // Only the upper bound lives here; the minimum length is checked in onSaveClick through
        // getNameLength.
        etUserName.filters = arrayOf(LengthInputFilter(32))
        val tvSure = findViewById<TextView>(R.id.tv_sure)
        // The userInfo captured here is the same object that is changed and stored again after a
        // successful save.
        tvSure.setOnClickListener { onSaveClick(etUserName, userInfo, it) }

        //初始化相机Uri
        cameraImageUri = createTempImageUri()

        // Sets the text of the dialog that uploadAvatar shows.
        stateView?.setLoadingText("上传中")
    }

    private fun createTempImageUri(): Uri {
        val dir: File? =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) externalCacheDir else cacheDir
        val file = File.createTempFile("tmp_image_file" + System.currentTimeMillis(), ".png", dir)
        file.createNewFile()
        file.deleteOnExit()
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(this, "com.dravanix.zbsh.provider", file)
    }

    /**
     * TakePicture writes into cameraImageUri and reports only success or failure; on false nothing
     * happens and no crop starts.
     */
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {
            val destinationUri = Uri.fromFile(createTempImageFile()) // 输出裁剪后的图片
            val options = UCrop.Options().apply {
                // 設置選項，例如裁剪框的形狀
                setHideBottomControls(true)
                setCircleDimmedLayer(true)
            }
            // The crop is fixed at 1:1 and the output is capped at 500×500, so a 3000×3000
            // selection comes back as 500×500.
            UCrop.of(cameraImageUri!!, destinationUri)
                .withOptions(options)
                .withAspectRatio(1f, 1f) // 1:1 正方形裁剪框
                .withMaxResultSize(500, 500) // 限制输出图片的大小
                .start(this)
        }
    }

    /**
     * GetContent returns null when the user backs out of the picker, so no crop starts.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val destinationUri = Uri.fromFile(createTempImageFile()) // 输出裁剪后的图片
            val options = UCrop.Options().apply {
                // 設置選項，例如裁剪框的形狀
                setHideBottomControls(true)
                setCircleDimmedLayer(true)
            }
            UCrop.of(uri, destinationUri)
                .withOptions(options)
                .withAspectRatio(1f, 1f) // 1:1 正方形裁剪框
                .withMaxResultSize(500, 500) // 限制输出图片的大小
                .start(this)
        }
    }

    /**
     * UCrop's start(this) opens the crop screen for a result with UCrop.REQUEST_CROP, so cropped
     * images arrive here rather than through the launchers.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            croppedImageUri = data?.let { UCrop.getOutput(it) } // 获取裁剪后的图片
            croppedImageUri?.let { uri ->
                uploadAvatar(uri) // 上傳頭像
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            data?.let {
                val error = UCrop.getError(it)
                // 处理裁剪错误
                ToastUtil.show("裁剪失败: $error")
            }
        }
    }

    private fun onAvatarClick(view: View) {
        val pickerDialog = AvatarPickerDialog(this)
        pickerDialog.setOnSelectListener(object : AvatarPickerDialog.OnSelectListener {
            override fun onStorageSelected() {
                // When permission is already held, the system request goes out directly; otherwise
                // the explanation dialog shows first, and the request is made only if the user
                // taps Allow.
                if (PermissionHelper.hasStoragePermission(this@UserModifyDataActivity)) {
                    storagePermissionLauncher.launch(PermissionHelper.storagePermissions())
                } else {
                    val privacyDialog = PrivacyDialog(this@UserModifyDataActivity)
                    privacyDialog.setContent("存储权限使用说明", "用于获取存储中的照片作为头像，请您授予存储访问权限", "允许", "取消")
                    privacyDialog.setListener(object : PrivacyDialog.PrivacyDialogListener {
                        override fun onConfirm() {
                            storagePermissionLauncher.launch(PermissionHelper.storagePermissions())
                        }

                        override fun onCancel() {
                            // Cancel only closes the dialog; no permission request is made.
                            privacyDialog.dismiss()
                        }
                    })
                    privacyDialog.show()
                }
            }

            override fun onCameraSelected() {
                // Same flow as storage: a direct request when the permission is held, otherwise
                // the explanation dialog first.
                if (PermissionHelper.hasCameraPermission(this@UserModifyDataActivity)) {
                    cameraPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                } else {
                    val privacyDialog = PrivacyDialog(this@UserModifyDataActivity)
                    privacyDialog.setContent("相机权限使用说明", "用于拍摄照片作为头像，请您授予拍摄照片权限", "允许", "取消")
                    privacyDialog.setListener(object : PrivacyDialog.PrivacyDialogListener {
                        override fun onConfirm() {
                            cameraPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                        }

                        override fun onCancel() {
                            privacyDialog.dismiss()
                        }
                    })
                    privacyDialog.show()
                }
            }
        })

        pickerDialog.show()
    }

    private fun onSaveClick(etUserName: EditText, userInfo: UserInfoResponseBody?, view: View) {
        // getNameLength counts non-ASCII characters twice, so "a" (1) is rejected while a single
        // Chinese character (2) passes.
        if (getNameLength(etUserName.text.toString()) < 2) {
            ToastUtil.show("昵称不能低于2个字符")
            return
        }
        // A missing or non-numeric user_id becomes 0.
        val userId = KeyValueStore.store().decodeString("user_id", "")?.toLongOrNull() ?: 0L
        val body = UserUpdateInfoRequestBody(userId, newAvatarUrl, etUserName.text.toString())
        val apiService =
            ServiceFactory.create(ApiService::class.java, ApiConfig.baseUrl)
        // The LiveData is observed with this activity's lifecycle; only a success response acts,
        // so on failure the screen stays open with no message.
        val result = apiService.updateUserInfo(body)
        result.observe(this) { response ->
            if (response.isSuccess) {
                // The cached user_info keeps the saved nickname, and the new avatar when one exists.
                userInfo?.nickName = etUserName.text.toString()
                if (!TextUtils.isEmpty(newAvatarUrl)) {
                    // Screens observing event_user_avatar receive the new URL.
                    LiveEventBus.get<String>("event_user_avatar").post(newAvatarUrl)
                    if (userInfo != null) {
                        userInfo.avatarUrl = newAvatarUrl
                    }
                }
                // Writes the updated object back under the same key that onCreate read it from.
                KeyValueStore.store().encode("user_info", userInfo)
                if (!TextUtils.isEmpty(etUserName.text.toString())) {
                    LiveEventBus.get<String>("event_user_name").post(etUserName.text.toString())
                }
                ToastUtil.show("修改成功")
                finish()
            }
        }
    }

    // 權限申請結果回調
    val storagePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            // 以最后一项权限的结果为准
            var all = false
            // Each denied entry shows a toast; whether the gallery opens depends on the value all
            // holds after the loop.
            for (entry: Map.Entry<String, Boolean> in granted.entries) {
                if (!entry.value) {
                    all = false
                    ToastUtil.show("需要打开存储相关权限")
                    continue
                }
                all = true
            }
            // Opens the system content picker filtered to images.
            if (all) {
                //跳转相册界面
                pickImageLauncher.launch("image/*")
            }
        }

    val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            // 以最后一项权限的结果为准
            var all = false
            for (entry: Map.Entry<String, Boolean> in granted.entries) {
                if (!entry.value) {
                    all = false
                    ToastUtil.show("需要打开相机权限")
                    continue
                }
                all = true
            }
            if (all) {
                //跳转相机界面拍照
                takePictureLauncher.launch(cameraImageUri!!)
            }
        }

    private fun uploadAvatar(imageUri: Uri) {
        // A dialog still showing from an earlier upload is closed, then shown again as
        // non-cancelable for this upload.
        if (stateView?.isShowing == true) {
            stateView?.dismiss()
        }
        stateView?.setCancelable(false)
        stateView?.show()
        //把imageUri转为file格式
        val file = FileUtil.uriToFile(this, imageUri)
        if (file == null) {
            ToastUtil.show("该图片文件异常，请选择其它图片。")
            stateView?.dismiss()
            return
        }
        // The image is sent as a multipart part named "file", carrying the local file's name.
        val requestBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        val imagePart = MultipartBody.Part.createFormData("file", file.name, requestBody)
        val apiService = ServiceFactory.create(
            ApiService::class.java, ApiConfig.baseUrl, 60
        )
        val result = apiService.uploadImage(imagePart)
        // A success response without data leaves newAvatarUrl unchanged and shows no toast; the
        // dialog is closed on every response.
        result.observe(this, Observer { response: BaseResponse<ImgUploadResponse> ->
            if (response.isSuccess) {
                if (response.data != null) {
                    ToastUtil.show("上传头像成功")
                    newAvatarUrl = response.data.url
                    // Shows the local cropped file rather than the returned URL, so the preview
                    // does not wait on the server.
                    Glide.with(this).load(file).placeholder(R.mipmap.user_avatar_default_ic)
                        .error(R.mipmap.user_avatar_default_ic).apply(
                            RequestOptions.bitmapTransform(CircleCrop())
                        ).into(avatarView!!)
                }
            }
            if (stateView != null) {
                stateView?.dismiss()
            }
        })
    }

    /**
     * Returns the char count plus one for each char at or above code 128, so "ab张" gives 3 + 1 =
     * 4. Chars are UTF-16 units, so a character outside the BMP counts as 4.
     */
    fun getNameLength(text: String): Int {
        if (TextUtils.isEmpty(text)) return 0
        var length: Int = text.length
        for (i in text.indices) {
            if (text[i].code >= 128) {
                ++length
            }
        }
        return length
    }
}
