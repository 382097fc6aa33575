package com.midazo.k9winmy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.android.volley.Cache
import com.android.volley.toolbox.DiskBasedCache
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.midazo.k9winmy.LoginActivityTest.Companion.dialogText
import com.midazo.k9winmy.LoginActivityTest.Companion.post
import com.midazo.k9winmy.LoginActivityTest.Companion.prefs
import com.midazo.k9winmy.LoginActivityTest.Companion.signup
import com.midazo.k9winmy.adapter.MyPreference
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.time.Duration

// Robolectric has no WebView provider to read a picker's result; this does the platform's part
@Implements(WebChromeClient.FileChooserParams::class)
class PickedFiles {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val portal = "https://www.gameportal.example"

    @Before
    fun server() = StandIn.start()

    private var accounts = 0
    private var name = ""

    // the extras that a login passes on, with a session of the stand-in's
    private fun fromLogin(): Intent {
        // nanoTime keeps names apart across runs against a server that keeps its accounts; e.g.
        // 12345678 with counter 0 gives main123456780.
        name = "main${System.nanoTime() % 100000000}${accounts++}"
        signup(name, "secret21", "6019${System.nanoTime() % 10000000}$accounts")
        val data = JSONObject(post("login_submitter", "username=$name&password=secret21")).getJSONObject("data")
        // The fixed token holds the characters ., _ and -, and the loaded URL shows that it is
        // passed on unchanged.
        return Intent().putExtra("userid", data.getString("user_id")).putExtra("sessid", data.getString("session_id"))
            .putExtra("keys", "token.1_-").putExtra("httpUri", portal).putExtra("newtab", "livechat.gameportal.example##t.me")
    }

    private fun main(intent: Intent, connected: Boolean = true): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        if (!connected) {
            val manager = controller.get().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            shadowOf(manager).setActiveNetworkInfo(null)
        }
        return controller.setup().get()
    }

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webView)

    @Test
    fun portalLoadsFromTheLoginsExtrasOrTheSavedSession() {
        // The URL is httpUri, then the page path, then the saved language (ma by default), then
        // the token as secretToken.
        assertEquals("$portal/index.php?lang=ma&secretToken=token.1_-", shadowOf(webView(main(fromLogin()))).lastLoadedUrl)
        prefs("my_prefs").edit().putString("shareKeys", "saved.2").putString("shareHttpUri", portal).commit()
        assertEquals("$portal/index.php?lang=ma&secretToken=saved.2", shadowOf(webView(main(Intent()))).lastLoadedUrl)
        val offline = main(fromLogin(), connected = false)
        assertNull(shadowOf(webView(offline)).lastLoadedUrl)
        assertEquals("Tiada sambungan internet", dialogText(R.id.tvTitle))
    }

    @Test
    fun linksToNewTabHostsOpenOutsideOthersLoadInsideAndSetTheLanguage() {
        val activity = main(fromLogin())
        val client = shadowOf(webView(activity)).webViewClient
        // t.me is one of the hosts listed in newtab, and whatsapp is not a web scheme; both are
        // handed to another app, and the override returns true.
        for (url in listOf("https://t.me/portal", "whatsapp://send?phone=60123")) {
            assertTrue(client.shouldOverrideUrlLoading(webView(activity), url))
            assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        }
        // A portal link stays inside the WebView, and its /en/ segment switches the saved
        // language.
        client.shouldOverrideUrlLoading(webView(activity), "$portal/en/promotion")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("$portal/en/promotion", shadowOf(webView(activity)).lastLoadedUrl)
        // With checkActivities on, starting an intent that no activity resolves throws, and the
        // screen answers with a toast.
        shadowOf(activity.application).checkActivities(true) // no app here takes a whatsapp link
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "whatsapp://send?phone=60124"))
        assertEquals("Cannot Open Link", ShadowToast.getTextOfLatestToast())
        assertEquals("en", MyPreference(activity).language)
        shadowOf(webView(activity)).setCanGoBack(true) // the two pages are in its history
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView(activity)).goBackInvocations)
    }

    @Test
    fun sessionCheckReturnsToLoginOnceANewerLoginTookTheSessionAndAsksEveryTenSeconds() {
        val intent = fromLogin()
        // The saved session equals the live one, so the checks find nothing to act on until a
        // newer login happens.
        prefs("my_prefs").edit().putString("shareSid", intent.getStringExtra("sessid")).commit()
        val activity = main(intent)
        val threads = Thread.activeCount()
        repeat(2) {
            // Real time lets each check's request travel on Volley's threads; the looper's ten
            // simulated seconds then fire the next check.
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(Thread.activeCount() < threads + 5) // a request queue's five threads serve every check
        post("login_submitter", "username=$name&password=secret21") // a newer login
        var started: Intent? = null
        // One more ten-second tick triggers a check whose answer arrives from another thread,
        // hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        StandIn.waitFor { started = shadowOf(activity).nextStartedActivity; started != null }
        assertEquals(LoginActivity::class.java.name, started!!.component!!.className)
        assertEquals("", prefs("my_prefs").getString("shareSid", null))
    }

    @Test
    fun sessionCheckThatGetsAPageInsteadOfJsonKeepsTheSession() {
        val cache = DiskBasedCache(File(RuntimeEnvironment.getApplication().cacheDir, "volley"))
        cache.initialize() // Volley hands back this stored answer as the server's
        // Volley keys a non-GET request by method and URL, 1 being POST, so this entry matches the
        // session check's POST to credit_submitter.
        cache.put("1-https://api.example/index.php?page=credit_submitter", Cache.Entry().apply {
            data = "<html>Service unavailable</html>".toByteArray()
            // Both lifetimes are at their maximum, so the entry counts as fresh and no network
            // request replaces it.
            ttl = Long.MAX_VALUE
            softTtl = Long.MAX_VALUE
        })
        // The check gets HTML where it expects JSON, and the user must stay on the screen.
        val activity = main(fromLogin())
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun recreatedScreenKeepsScriptsAndItsClients() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, fromLogin()).setup().recreate().get()
        assertTrue(webView(activity).settings.javaScriptEnabled)
        assertNotNull(shadowOf(webView(activity)).webViewClient)
        assertNotNull(shadowOf(webView(activity)).webChromeClient)
    }

    private fun touch(activity: MainActivity, fab: View, vararg points: Pair<Int, Float>) {
        for ((action, at) in points) activity.onTouch(fab, MotionEvent.obtain(0, 0, action, at, at, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun floatingButtonTapOpensTheMenuAndDragMovesItWithinItsParent() {
        val activity = main(fromLogin())
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        val parent = fab.parent as View
        val shown = ShadowDialog.getLatestDialog()
        // A drag far past the top-left corner must not open the menu, so the latest dialog stays
        // the same object.
        touch(activity, fab, MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to -5000f, MotionEvent.ACTION_UP to -5000f)
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        // The button is clamped 16 dp inside its parent; at density 1.0 that is 16 px.
        val margin = (16 * activity.resources.displayMetrics.density)
        assertEquals(margin, fab.x, 0.5f)
        assertEquals(margin, fab.y, 0.5f)
        // A drag far past the right edge clamps x to the parent's width minus the button's width
        // and the margin.
        touch(activity, fab, MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 9000f, MotionEvent.ACTION_UP to 9000f)
        assertEquals(parent.width - fab.width - margin, fab.x, 0.5f)

        // A move of only 2 px counts as a tap and opens the menu.
        touch(activity, fab, MotionEvent.ACTION_DOWN to 40f, MotionEvent.ACTION_UP to 42f)
        val menu = ShadowDialog.getLatestDialog()
        assertEquals("Cara mudah", menu.findViewById<TextView>(R.id.tvMsgTitle).text.toString())
        menu.findViewById<View>(R.id.btnClose).performClick()
        assertFalse(menu.isShowing)
    }

    @Test
    fun menuHomeBackAndLogout() {
        val activity = main(fromLogin())
        val web = shadowOf(webView(activity))
        shadowOf(webView(activity)).webViewClient.shouldOverrideUrlLoading(webView(activity), "$portal/ma/slots")
        web.setCanGoBack(true)
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnBacks).performClick()
        assertEquals(1, web.goBackInvocations)
        // After an en link, the same back button leaves the start page loaded, now with lang=en
        // and the login's token.
        shadowOf(webView(activity)).webViewClient.shouldOverrideUrlLoading(webView(activity), "$portal/en/slots")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnBacks).performClick()
        assertEquals("$portal/index.php?lang=en&secretToken=token.1_-", web.lastLoadedUrl)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnHome).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        prefs("LoginActivity").edit().putString("username", "player01").putString("password", "secret01").commit()
        activity.findViewById<View>(R.id.fab).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnLogout).performClick()
        val login = shadowOf(activity).nextStartedActivity
        assertEquals("", prefs("my_prefs").getString("shareKeys", null))
        // Building LoginActivity from the logout's intent empties the saved username.
        Robolectric.buildActivity(LoginActivity::class.java, login).setup()
        assertEquals("", prefs("LoginActivity").getString("username", null))
    }

    @Test
    @Config(shadows = [PickedFiles::class])
    fun pageAlertShowsADialogAndThePickedFileGoesBackToThePage() {
        val activity = main(fromLogin())
        val chrome = shadowOf(webView(activity)).webChromeClient
        var confirmed = false
        // The receiver runs when the screen completes the JsResult, which has happened by the time
        // onJsAlert returns.
        chrome.onJsAlert(webView(activity), portal, "Deposit received", JsResult { confirmed = true })
        assertTrue(confirmed)
        assertEquals("Deposit received", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)

        var picked: Array<Uri>? = null
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // true means the screen keeps the callback and will call it once the picker answers.
        assertTrue(chrome.onShowFileChooser(webView(activity), ValueCallback { picked = it }, params))
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val file = Uri.parse("content://media/external/images/1")
        // The result reaches onActivityResult, where PickedFiles turns it into the one Uri that is
        // handed to the page's callback.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(file))
        assertArrayEquals(arrayOf(file), picked)
    }
}
