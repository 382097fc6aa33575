/*
 * Robolectric test that launches the activity the manifest names as launcher and waits until it
 * has an HTTP address and a stored public IP. It then walks the window's view tree to print its
 * texts and renders the same tree into a bitmap saved as PNG.
 */
package com.midazo.k9winmy

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The host's part of starting the app (README: start): the stand-in server, the manifest's
// launcher activity, the main looper until the start-up requests are answered; then the
// screen's texts are printed and the window is drawn to target/screen.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        StandIn.start()
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start and resume; the cast throws if the
        // launcher is not LoginActivity.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get() as LoginActivity
        // Mode 0 is MODE_PRIVATE, the activity's own preferences file.
        val prefs = activity.getPreferences(0)
        StandIn.waitFor { activity.httpUri != "" && prefs.getString("publicip", null) != null }

        val root = activity.window.decorView
        texts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and quality 100 has no effect for
        // lossless PNG.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window drawn to target/screen.png")
    }

    /**
     * Depth-first and parent before children, printing a hint in brackets when the text is empty;
     * isShown skips views with a hidden ancestor.
     */
    private fun texts(view: View) {
        if (view is TextView && view.isShown && (view.text.isNotEmpty() || view.hint != null)) {
            println(if (view.text.isEmpty()) "[${view.hint}]" else view.text)
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it)) }
    }
}
