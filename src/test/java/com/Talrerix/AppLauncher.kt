package com.Talrerix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.Talrerix.utils.AppPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app for a person to look at (not part of the test run; see README):
 * mvn -q test -Dtest=AppLauncher [-Dapp.activity=<class>] [-Dapp.extras=key=value,...] [-Dapp.png=<file>] [-Dapp.user=<stub user id>]
 * The stub server is started, the stub's demo user is signed in, the activity is opened, its visible texts are
 * printed and a picture of it is written.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        println("Stub server: " + StubServer.url)
        val app = RuntimeEnvironment.getApplication()
        signIn(app)
        System.getProperty("app.user")?.let { AppPreference.setStringPreference(app, "userLoginId", it) }
        val name = System.getProperty("app.activity", "com.Talrerix.ui.NavigationMainActivity")!!
        val intent = Intent(app, Class.forName(name))
        System.getProperty("app.extras", "")!!.split(",").filter { it.contains("=") }
            .forEach { intent.putExtra(it.substringBefore("="), it.substringAfter("=")) }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().visible().get()
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        val root = activity.window.decorView
        println("Visible texts of $name:")
        texts(root).forEach { println("  $it") }
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val png = File(System.getProperty("app.png", "target/screen.png")!!)
        FileOutputStream(png).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: " + png.absolutePath)
    }

    companion object {
        /** The non-blank texts that [v] shows, in layout order. */
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
            else -> emptyList()
        }

        /** Stores the preferences of the stub's demo user, as the (absent) login flow would. */
        fun signIn(ctx: android.content.Context) {
            mapOf("userLoginId" to "u1001", "userLoginUserName" to "demo", "userLoginFullName" to "Demo User",
                "userLoginMobile" to "9876500001").forEach { (k, v) -> AppPreference.setStringPreference(ctx, k, v) }
            Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device")
        }
    }
}
