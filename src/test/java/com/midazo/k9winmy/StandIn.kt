/*
 * start acts once per JVM: the first call copies the settings and launches the server, and later
 * calls find port 443 taken and return, so the server and its data outlive single tests. waitFor
 * and tap give the tests a bounded way to let background answers land.
 */
package com.midazo.k9winmy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Socket

// Runs stubs/server.py for the test JVM on a copy of its settings, and waits on the main looper.
object StandIn {
    /**
     * Tests edit this copy and never stubs/settings.json.
     */
    val settings = File("target/stub-settings.json")

    fun start() {
        if (listening()) return
        File("stubs/settings.json").copyTo(settings, overwrite = true)
        val server = ProcessBuilder("python3", "stubs/server.py", settings.path, "target/stub.pem")
            .inheritIO().start()
        // The server is killed when the JVM exits, not between tests.
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        waitFor { listening() }
    }

    private fun listening() = try {
        Socket(InetAddress.getLoopbackAddress(), 443).close()
        true
    } catch (e: IOException) {
        false
    }

    // runs the main looper until the condition holds (Volley answers come from other threads)
    fun waitFor(condition: () -> Boolean) {
        // Waits fifteen seconds at most, checking every 20 ms; past that, check throws
        // IllegalStateException.
        val deadline = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // taps the view; the activity that it starts comes back, or null once a new dialog shows
    fun tap(activity: Activity, view: View): Intent? {
        val shown = ShadowDialog.getLatestDialog()
        view.performClick()
        var started: Intent? = null
        waitFor {
            started = shadowOf(activity).nextStartedActivity
            // The test is identity, not equality: any dialog other than the one shown before the
            // tap ends the wait.
            started != null || ShadowDialog.getLatestDialog() !== shown
        }
        return started
    }
}
