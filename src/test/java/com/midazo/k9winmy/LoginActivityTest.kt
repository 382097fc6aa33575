package com.midazo.k9winmy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.midazo.k9winmy.adapter.MyPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import javax.crypto.Cipher
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun server() = StandIn.start()

    @Test
    fun startShowsSavedCredentialsVersionAndFetchesAppInfoAndIp() {
        // commit writes at once, so the values are stored before the activity that start builds
        // reads them.
        prefs("LoginActivity").edit().putString("username", "saved01").putString("password", "secret01").commit()
        val activity = start()
        assertEquals("saved01", activity.findViewById<EditText>(R.id.txtusername).text.toString())
        assertEquals("secret01", activity.findViewById<EditText>(R.id.txtpwd).text.toString())
        assertEquals("v1.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        assertEquals(2, activity.findViewById<Spinner>(R.id.spinnerFlag).adapter.count)
        assertEquals("https://www.gameportal.example", activity.httpUri)
        assertEquals("livechat.gameportal.example##t.me", activity.newtab)
        assertNotEquals("127.0.0.1", activity.pubIP)
    }

    @Test
    fun languageChangesTextsAtOnceAndIsKeptForTheNextScreens() {
        val activity = start()
        val spinner = activity.findViewById<Spinner>(R.id.spinnerFlag)
        // setSelection only posts the selection callback; idle runs it on the main looper, and
        // after that the texts have changed in place.
        spinner.setSelection(1)
        idle()
        assertEquals("Login", activity.findViewById<TextView>(R.id.tvLogin).text.toString())
        assertEquals("Username", activity.findViewById<EditText>(R.id.txtusername).hint.toString())
        // The choice is saved as the language key, and a RegisterActivity created afterwards shows
        // its texts in that language too.
        assertEquals("en", MyPreference(activity).language)
        assertEquals("Back", register(fromLogin()).findViewById<TextView>(R.id.btnBack).text.toString())
        spinner.setSelection(0)
        idle()
        assertEquals("Log Masuk", activity.findViewById<TextView>(R.id.tvLogin).text.toString())
        assertEquals(0, MyPreference(activity).languageIndex)
        assertEquals("Kembali", register(fromLogin()).findViewById<TextView>(R.id.btnBack).text.toString())
    }

    @Test
    fun eyeButtonShowsAndHidesThePasswordOnBothScreens() {
        for (activity in listOf(start(), register(fromLogin()))) {
            val password = activity.findViewById<EditText>(R.id.txtpwd)
            activity.findViewById<ImageView>(R.id.show_pass_btn).performClick()
            // Masking with TYPE_MASK_VARIATION drops the text class bits, so only the
            // visible-password or password variation is compared.
            assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType and InputType.TYPE_MASK_VARIATION)
            activity.findViewById<ImageView>(R.id.show_pass_btn).performClick()
            assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType and InputType.TYPE_MASK_VARIATION)
        }
    }

    @Test
    fun loginOpensMainWithATokenThePortalReadsBack() {
        signup("player01", "secret01", "60123450001")
        val activity = start()
        val started = login(activity, "player01", "secret01")
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val sessionId = started.getStringExtra("sessid")!!
        val userId = started.getStringExtra("userid")!!
        assertEquals("https://www.gameportal.example", started.getStringExtra("httpUri"))
        assertEquals("livechat.gameportal.example##t.me", started.getStringExtra("newtab"))
        // The plaintext joins seven fields with **: the site id, username, password, this screen's
        // pubIP, the platform, session id and user id, e.g.
        // 1**player01**secret01**IP**android**S**U for session S and user U.
        assertEquals(
            "1**player01**secret01**${activity.pubIP}**android**$sessionId**$userId",
            decrypt(started.getStringExtra("keys")!!)
        )
        // After a good login only the username is kept for the next visit; the password is not
        // stored.
        assertEquals("player01", prefs("LoginActivity").getString("username", null))
        assertFalse(prefs("LoginActivity").contains("password"))
        assertEquals(sessionId, prefs("my_prefs").getString("shareSid", null))
    }

    @Test
    fun loginErrorsShowTheirMessages() {
        signup("player02", "secret02", "60123450002")
        val activity = start()
        login(activity, "", "")
        assertEquals("Data kosong", dialogText(R.id.tvTitle))
        login(activity, "player02", "wrong02")
        assertEquals("Nama pengguna dan kata laluan tidak sepadan.", dialogText(R.id.tvContent))
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network ConnectionDetector reports false, so even correct credentials
        // bring the no-connection dialog.
        shadowOf(manager).setActiveNetworkInfo(null)
        login(activity, "player02", "secret02")
        assertEquals("Tiada sambungan internet", dialogText(R.id.tvTitle))
    }

    @Test
    fun publicIpThatComesAfterTheThreeSecondReadStillLetsTheFormBeSent() {
        // Opened only after the screen's three-second public IP read has passed.
        val gate = CountDownLatch(1)
        // Kept so it can be put back in finally, because the replacement blocks every URL
        // connection that the JVM opens.
        val original = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() { // each request waits until the gate opens
            override fun select(uri: URI): List<Proxy> = listOf(Proxy.NO_PROXY).also { gate.await() }
            override fun connectFailed(uri: URI, address: SocketAddress, e: IOException) {}
        })
        val activity = try {
            Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        } finally {
            // The order matters: the looper first runs three seconds while every request is held,
            // so the re-read of the public IP comes up empty, and only then does the gate open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            gate.countDown()
            ProxySelector.setDefault(original)
        }
        // The released request now answers, and the public IP lands in the LoginActivity
        // preferences.
        StandIn.waitFor { prefs("LoginActivity").contains("publicip") }
        login(activity, "", "")
        assertEquals("Data kosong", dialogText(R.id.tvTitle))
    }

    @Test
    fun newerServerVersionShowsTheInstallDialog() {
        // The settings copy is edited in place and put back in finally, because the one server
        // serves every later test.
        val original = StandIn.settings.readText()
        try {
            // A server version of 2.0 against the app's 1.0 makes the login tap show the install
            // dialog, whatever the credentials are.
            StandIn.settings.writeText(original.replace("\"android_version\": \"1.0\"", "\"android_version\": \"2.0\""))
            val activity = start()
            login(activity, "anyone", "anything")
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(R.id.btnInstall).performClick()
            val install = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("https://download.gameportal.example/app.apk", install.dataString)
            dialog.findViewById<View>(R.id.btnCloseInstall).performClick()
            assertFalse(dialog.isShowing)
        } finally {
            StandIn.settings.writeText(original)
        }
    }

    companion object {
        /**
         * Mode 0 is MODE_PRIVATE; the names are the files that the activities write, such as
         * LoginActivity and my_prefs.
         */
        fun prefs(name: String) = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0)

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        fun start(): LoginActivity {
            // setup takes the activity through create, start and resume; the app info and the
            // public IP then arrive from other threads, so both are waited for before the clock
            // moves on.
            val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            StandIn.waitFor { activity.httpUri != "" && prefs("LoginActivity").contains("publicip") }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) // the public IP is read again
            return activity
        }

        fun fromLogin(): Intent = Intent().putExtra("pubIP", "192.0.2.9")
            .putExtra("httpUri", "https://www.gameportal.example").putExtra("newtab", "t.me")

        fun register(intent: Intent): RegisterActivity =
            Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()

        // types the credentials and taps the login button; the started activity or the dialog come back
        fun login(activity: LoginActivity, username: String, password: String): Intent {
            activity.findViewById<EditText>(R.id.txtusername).setText(username)
            activity.findViewById<EditText>(R.id.txtpwd).setText(password)
            // tap gives null when a dialog appeared instead; that becomes an empty Intent, and
            // callers read the dialog with dialogText.
            return StandIn.tap(activity, activity.findViewById(R.id.btnLoginProgress)) ?: Intent()
        }

        fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

        fun signup(username: String, password: String, tel: String) = assertEquals(
            true, post("signup_submitter", "username=$username&password=$password&currency=MYR&tel=$tel").contains("\"1\"")
        )

        // a request of the test's own to the stand-in, as the portal's other clients make
        fun post(page: String, form: String): String {
            val connection = URL("https://appapi.example/index.php?page=$page").openConnection() as HttpsURLConnection
            connection.doOutput = true
            connection.outputStream.use { it.write("ip=192.0.2.9&$form".toByteArray()) }
            return connection.inputStream.reader().readText()
        }

        // what the portal does with the token: undo the URL-safe swaps, then RSA with its private key
        fun decrypt(token: String): String {
            // Keeps only the Base64 body of the PEM: the lines before the BEGIN line and the armor
            // lines are dropped, which leaves the PKCS#8 key.
            val pem = File("stubs/portal_private_key.pem").readLines()
                .dropWhile { !it.startsWith("-----BEGIN") }.filter { !it.startsWith("-----") }.joinToString("")
            val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.DECRYPT_MODE, key)
            // Undoes the URL-safe swaps, e.g. ab.c_d-- becomes ab+c/d==; the MIME decoder also
            // skips any line breaks in the token.
            val bytes = Base64.getMimeDecoder().decode(token.replace(".", "+").replace("_", "/").replace("-", "="))
            return String(cipher.doFinal(bytes))
        }
    }
}
