/*
 * Exercises the profile page as the signed-in user and backend that SignedInTest provides.
 * storeTheUser() seeds the stored id and user info before each test, and open() routes to the
 * page. save() types a nickname and taps confirm, while posted() collects what the page sends on a
 * LiveEventBus key. The avatar tests go through the source dialog, the permission explanation, the
 * picker or camera, and then the UCrop step. They fake each result with receiveResult, so the
 * page's result handling runs in the same order as on a device.
 */
package com.zenvetia.jixiang.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dravanix.zbsh.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.therouter.TheRouter
import com.therouter.router.matchRouteMap
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zenvetia.jixiang.user.response.UserInfoResponseBody
import common.KeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import permission.PermissionHelper
import testing.SignedInTest
import testing.awaitStarted
import testing.waitUntil
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class UserModifyDataActivityTest : SignedInTest() {
    /**
     * Read on each use, as Robolectric sets up a fresh application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun storeTheUser() {
        KeyValueStore.store().encode("user_id", user.id.toString())
        // The page fills the nickname field from this stored user info, which is why 小明 shows on
        // open.
        KeyValueStore.store().encode("user_info", UserInfoResponseBody(null, "小明", null, null, false, 1L, user.mobile))
        // Each test has its own data folder, while FileProvider keeps the roots it first read.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The mine tab's 账号设置 row. */
    private fun open(): UserModifyDataActivity {
        val url = "http://zenvetia.com/jixiang/user_setting"
        waitUntil { matchRouteMap(url) != null }
        TheRouter.build(url).navigation()
        return Robolectric.buildActivity(UserModifyDataActivity::class.java, awaitStarted()).setup().get()
    }

    /**
     * Types [name] into the nickname field and taps confirm, the same path a user takes to save.
     */
    private fun Activity.save(name: String) {
        findViewById<EditText>(R.id.et_user_name).setText(name)
        findViewById<TextView>(R.id.tv_sure).performClick()
    }

    /**
     * observeForever needs no lifecycle owner, so every value posted later lands in the list; call
     * it before open() so that nothing is missed.
     */
    private fun posted(key: String): MutableList<String> =
        ArrayList<String>().also { list -> LiveEventBus.get<String>(key).observeForever { list.add(it) } }

    /** Taps an avatar source, reads the explanation, grants [permissions] and agrees. */
    private fun Activity.chooseAvatar(source: Int, explanation: String, vararg permissions: String) {
        findViewById<android.view.View>(R.id.ll_modify_avatar).performClick()
        // Tapping a source replaces the avatar dialog, as the latest dialog, with the permission
        // explanation.
        ShadowDialog.getLatestDialog().findViewById<TextView>(source).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(explanation, dialog.findViewById<TextView>(R.id.tv_dialog_title).text)
        // Granted before confirming, so the permission request that follows succeeds without a
        // system prompt.
        shadowOf(app).grantPermissions(*permissions)
        dialog.findViewById<TextView>(R.id.tv_dialog_confirm).performClick()
        // Runs the posted work that starts the picker or the camera.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theNicknameIsSavedOnTheServerAndToldToTheMineTab() {
        val names = posted("event_user_name")
        val activity = open()
        assertEquals("修改个人资料", activity.titleView!!.text)
        assertEquals("小明", activity.findViewById<EditText>(R.id.et_user_name).text.toString())

        // Saving updates the server, the stored user info and the event_user_name listeners, each
        // exactly once, then finishes the page.
        activity.save("小红")
        waitUntil { activity.isFinishing }
        assertEquals("小红", user.nickName)
        assertEquals("小红", KeyValueStore.store().decodeParcelable("user_info", UserInfoResponseBody::class.java)!!.nickName)
        assertEquals(listOf("小红"), names)
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNicknameNeedsTwoUnitsAndAChineseCharacterCountsTwo() {
        val activity = open()
        // One letter counts one unit, below the two needed, so the page refuses the name and stays
        // open.
        activity.save("a")
        assertEquals("昵称不能低于2个字符", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        val field = activity.findViewById<EditText>(R.id.et_user_name)
        // The field keeps only 16 of the 20 characters typed.
        field.setText("张".repeat(20))
        assertEquals(16, field.text.length)

        // A single Chinese character counts two units and so is accepted.
        activity.save("张")
        waitUntil { activity.isFinishing }
        assertEquals("张", user.nickName)
    }

    @Test
    fun aStoredPictureIsCroppedUploadedSavedAndToldToTheMineTab() {
        val avatars = posted("event_user_avatar")
        val activity = open()
        activity.chooseAvatar(R.id.tv_avatar_storage, "存储权限使用说明", *PermissionHelper.storagePermissions())
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The storage source picks through ACTION_GET_CONTENT, and its result hands a media URI on
        // to the crop step.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picture = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))

        val crop = shadowOf(activity).nextStartedActivityForResult
        // The picked URI becomes the UCrop input, and the output URI names a file path the test
        // can write to.
        assertEquals(UCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode)
        assertEquals(picture, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))
        val cropped = crop.intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val bytes = byteArrayOf(1, 2, 3, 0, 13, 10, 45, 45)
        // Puts known bytes where UCrop would write the crop, so the upload can be checked byte for
        // byte.
        File(cropped.path!!).writeBytes(bytes)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped))

        waitUntil { ShadowToast.getTextOfLatestToast() == "上传头像成功" }
        // The uploaded avatar's URL serves back exactly those bytes.
        assertTrue(URL(activity.newAvatarUrl).readBytes().contentEquals(bytes))
        // Saving then carries the new avatar URL to the server, to the avatar event and to the
        // stored user info.
        activity.save("小明")
        waitUntil { activity.isFinishing }
        assertEquals(activity.newAvatarUrl, user.avatarUrl)
        assertEquals(listOf(activity.newAvatarUrl), avatars)
        val stored = KeyValueStore.store().decodeParcelable("user_info", UserInfoResponseBody::class.java)!!
        assertEquals(activity.newAvatarUrl, stored.avatarUrl)
    }

    @Test
    fun theCameraAsksFirstThenTakesThePictureIntoTheAppsFileForCropping() {
        val activity = open()
        activity.chooseAvatar(R.id.tv_avatar_camera, "相机权限使用说明", Manifest.permission.CAMERA)
        val shot = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        // The camera writes into this FileProvider URI under the app's own authority, which is why
        // the result below carries no data.
        val photo = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dravanix.zbsh.provider", photo.authority)
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The photo's URI, not a copy, becomes the crop input.
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))
    }
}
