package com.Talrerix.ui.activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.net.Uri
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
@RunWith(RobolectricTestRunner::class)
class TmpExpTest {
    @Test fun t() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        println("R1=" + MediaStore.Images.Media.insertImage(app.contentResolver, b, "Title", null))
        val u = Uri.parse("content://media/external/images/media/2")
        val out = java.io.ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(u, out)
        println("R2=" + MediaStore.Images.Media.insertImage(app.contentResolver, b, "Title", null) + " bytes=" + out.size())
    }
}
