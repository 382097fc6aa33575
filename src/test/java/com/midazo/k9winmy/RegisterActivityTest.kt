package com.midazo.k9winmy

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.midazo.k9winmy.LoginActivityTest.Companion.dialogText
import com.midazo.k9winmy.LoginActivityTest.Companion.register
import com.midazo.k9winmy.LoginActivityTest.Companion.start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun server() = StandIn.start()

    private fun open(): RegisterActivity {
        val login = start()
        login.findViewById<View>(R.id.btnRegister).performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(RegisterActivity::class.java.name, intent.component!!.className)
        assertEquals(login.pubIP, intent.getStringExtra("pubIP"))
        val activity = register(intent)
        StandIn.waitFor { activity.curId != "0" }
        return activity
    }

    // fills the form and taps Register; the started activity or the dialog come back
    private fun submit(activity: RegisterActivity, vararg fields: String): Intent? {
        // The fields go in order: username, password, confirmation, phone; fewer than four throws.
        listOf(R.id.txtaccname, R.id.txtpwd, R.id.txtConPwd, R.id.txtPhoneNum).forEachIndexed { i, id ->
            activity.findViewById<EditText>(id).setText(fields[i])
        }
        return StandIn.tap(activity, activity.findViewById(R.id.btnRegisterProgress))
    }

    @Test
    fun goodFormRegistersLogsInAndOpensMain() {
        val activity = open()
        // The fetched currency is MYR, the same one that signup uses.
        assertEquals("MYR", activity.curId)
        assertEquals("https://www.gameportal.example", activity.httpUri)
        val main = submit(activity, "newplayer1", "secret11", "secret11", "60123451001")!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("https://www.gameportal.example", main.getStringExtra("httpUri"))
        assertEquals("livechat.gameportal.example##t.me", main.getStringExtra("newtab"))
        // Registration saves the new session as a login does, and it keeps no password.
        assertEquals(main.getStringExtra("sessid"), LoginActivityTest.prefs("my_prefs").getString("shareSid", null))
        assertFalse(LoginActivityTest.prefs("RegisterActivity").contains("password"))
    }

    @Test
    fun formRulesAndServerRefusalsShowTheirMessages() {
        val activity = open()
        // Each case breaks one rule, e.g. short has five characters against a minimum of 6, 21 a's
        // exceed 20, and 60-12 is refused as a phone number.
        val cases = listOf(
            listOf("", "", "", "") to "Sila masukkan data anda.",
            listOf("", "secret12", "secret12", "601") to "Sila masukkan nama pengguna anda.",
            listOf("short", "secret12", "secret12", "601") to "Nama pengguna mesti 6 hingga 20 aksara.",
            listOf("newplayer2", "", "", "601") to "Sila masukkan kata laluan anda.",
            listOf("newplayer2", "a".repeat(21), "a".repeat(21), "601") to "Kata laluan mesti 6 hingga 20 aksara.",
            listOf("newplayer2", "secret12", "secret13", "601") to "Kata laluan anda tidak sepadan.",
            listOf("newplayer2", "secret12", "secret12", "") to "Sila masukkan nombor telefon yang sah.",
            listOf("newplayer2", "secret12", "secret12", "60-12") to "Nombor telefon tidak sah.",
        )
        for ((fields, message) in cases) {
            // Each submit shows a new dialog, and tap waits for it before the dialog's text is
            // read.
            submit(activity, *fields.toTypedArray())
            assertEquals(message, dialogText(R.id.tvContent))
        }
        LoginActivityTest.signup("taken0001", "secret12", "60123451002")
        submit(activity, "taken0001", "secret12", "secret12", "60123451003")
        assertEquals("Nama pengguna ini telah digunakan.", dialogText(R.id.tvContent))
        submit(activity, "newplayer3", "secret12", "secret12", "60123451002")
        assertEquals("Nombor telefon ini telah digunakan.", dialogText(R.id.tvContent))
    }

    @Test
    fun registerTappedWhileTheVersionsDifferOpensRegisterOnceTheyAgree() {
        val original = StandIn.settings.readText()
        // The server reports 2.0 only while start runs; finally restores 1.0 before Register is
        // tapped.
        StandIn.settings.writeText(original.replace("\"android_version\": \"1.0\"", "\"android_version\": \"2.0\""))
        val login = try { start() } finally { StandIn.settings.writeText(original) }
        login.findViewById<View>(R.id.btnRegister).performClick()
        var started: Intent? = null
        // The register screen starts only after an answer comes from another thread, and by then
        // the versions agree again.
        StandIn.waitFor { started = shadowOf(login).nextStartedActivity; started != null }
        assertEquals(RegisterActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun backReturnsToLogin() {
        // Made-up extras are enough for the back button.
        val activity = register(LoginActivityTest.fromLogin())
        activity.findViewById<View>(R.id.btnBack).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
