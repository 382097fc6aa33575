/*
 * Hosts a full-screen WebView that opens a start page built from intent extras or stored
 * preferences, and keeps the page language in step with the URLs the user visits. Link taps go
 * through shouldOverrideUrlLoading: listed hosts and whatsapp links open in other apps, and all
 * other links load in the same WebView. While the activity is resumed, sessionCheckTask posts a
 * session check every 10 seconds, and a failed check sends the user to LoginActivity. A draggable
 * floating button opens a dialog with Home, Back and Logout actions. Web file inputs are handed to
 * a system picker, and onActivityResult returns the choice.
 */
package com.midazo.k9winmy

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.midazo.k9winmy.adapter.MyPreference
import com.midazo.k9winmy.adapter.WrapperLanguage

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Also acts as the touch listener for the floating button, so dragging and clicking are both
 * handled in onTouch.
 */
class MainActivity : AppCompatActivity(), View.OnTouchListener {

    /**
     * Set in onCreate; onResume posts to it, so it must exist before the first resume.
     */
    lateinit var mainHandler: Handler
    /**
     * Created in attachBaseContext, which runs before onCreate, so it is ready for every later
     * call.
     */
    lateinit var myPreference: MyPreference
    /**
     * Current language code: set from the stored language in attachBaseContext, where "in" becomes
     * "id", and changed later by findLanguage.
     */
    var langs = ""
    /**
     * Pending callback from onShowFileChooser; it gets at most one value and is then cleared so a
     * new chooser can start.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    val REQUEST_SELECT_FILE = 100
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * Pending callback from the openFileChooser overloads, answered in the FILECHOOSER_RESULTCODE
     * branch of onActivityResult.
     */
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Built on first use, which is normally the first session check after onResume.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }

    /**
     * Posts one session check with the web id, user id and session id, and leaves the app for
     * LoginActivity when the reply code is not "1".
     */
    fun logoutTimer() {
        val stringRequest: StringRequest =
            object : StringRequest(
                Request.Method.POST,
                "https://api.example/index.php?page=credit_submitter",

                Response.Listener { response ->
                    if (response != null) {
                        // A reply that is not valid JSON is logged and ignored, so the session
                        // counts as valid until a later check.
                        val sessionState = try {
                            Gson().fromJson(response, UserEntity.DataLogout::class.java)
                        } catch (e: JsonSyntaxException) {
                            Log.d("888", e.message.toString())
                            return@Listener
                        }
                        // Opens LoginActivity and empties all five stored session values, so later
                        // reads of my_prefs get empty strings.
                        if (sessionState.code != "1") {
                            val intent = Intent(this, LoginActivity::class.java)
                            startActivity(intent)
                            saveSession("", "", "", "", "")
                        }
                    }
                }, Response.ErrorListener { error ->
                    Log.d("888", error.message.toString())
                }) {
                // Intent extras take priority. The saved copies are read only when both extras are
                // missing, so if just one is present the other goes out as the text "null".
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> =
                        HashMap()
                    val globalVariable = GlobalVariable()
                    val gwebId = globalVariable.gweb_id
                    val userId = intent.getStringExtra("userid") ?: "null"
                    val sessionId = intent.getStringExtra("sessid") ?: "null"
                    if (userId == "null" && sessionId == "null") {
                        val prefs = getSharedPreferences("my_prefs", MODE_PRIVATE)
                        var userid = prefs.getString("shareUid", "").toString()
                        var sessid = prefs.getString("shareSid", "").toString()
                        params["web_id"] = gwebId
                        params["user_id"] = userid
                        params["session_id"] = sessid
                    } else {
                        params["web_id"] = gwebId
                        params["user_id"] = userId
                        params["session_id"] = sessionId
                    }

                    return params
                }
            }

        queue.add(stringRequest)
    }

    /**
     * Sends the picker result to whichever callback the WebView is waiting on. Each callback is
     * nulled after use because the WebView expects exactly one answer per request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // On Lollipop and later, only REQUEST_SELECT_FILE is handled, and any other request code
        // is dropped without a message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    return
                }
                // parseResult turns a cancelled or failed result into null, which tells the page
                // that no file was chosen.
                uploadMessage!!.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        intent
                    )
                )
                uploadMessage = null
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return
            // A cancelled pick (resultCode not RESULT_OK) or an empty intent sends null back.
            var result = if (intent == null || resultCode != RESULT_OK) null else intent.data
            mUploadMessage!!.onReceiveValue(result)
            mUploadMessage = null
        } else {
            Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Plays the slide animation each time the activity closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * clearWb and hideStatusBar come first because requestWindowFeature must be called before
     * setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clearWb()
        hideStatusBar()
        setFullScreen()
        setContentView(R.layout.activity_main)
        mainHandler = Handler(Looper.getMainLooper())

        // The touch listener consumes ACTION_DOWN, so the click listener runs only when onTouch
        // calls performClick.
        findViewById<FloatingActionButton>(R.id.fab).setOnTouchListener(this)
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            alertDialogLogout()

        }

        loadWebview()
    }

    /**
     * Runs before onCreate, so the preference object and langs are ready before any view is built.
     * Language codes other than "in" are copied unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        myPreference = MyPreference(newBase)
        val language = myPreference.language
        langs = if (language == "in") {
            "id"
        } else {
            language.toString()
        }
        // Throws if no language is stored, because of the non-null assertion.
        super.attachBaseContext(WrapperLanguage.wrap(newBase, language!!))
    }

    /**
     * Saving and restoring WebView state keeps the page history across a rebuild of the activity,
     * such as on rotation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<WebView>(R.id.webView).saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<WebView>(R.id.webView).restoreState(savedInstanceState)
    }

    private fun clearWb() {
        CookieManager.getInstance().removeSessionCookie()
    }

    /**
     * Opens LoginActivity and clears the stored session. This activity stays open underneath it.
     */
    fun logout() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        loginIntent.putExtra("hello", "99")
        startActivity(loginIntent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        saveSession("", "", "", "", "")
    }

    /**
     * Writes all five values to my_prefs under fixed keys. logoutTimer and loadWebview read these
     * keys when the intent lacks the matching extras.
     */
    fun saveSession(
        uid: String,
        sid: String,
        keys: String,
        httpU: String,
        newtab: String,
    ) {
        val pref = getSharedPreferences("my_prefs", MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("shareUid", uid)
        editor.putString("shareSid", sid)
        editor.putString("shareKeys", keys)
        editor.putString("shareHttpUri", httpU)
        editor.putString("shareNewtab", newtab)
        // apply writes in the background, so a read right after this call may still see the old
        // values on disk.
        editor.apply()
    }

    companion object {
        /**
         * Largest move in raw screen pixels, on each axis, that still counts as a click.
         */
        private val CLICK_DRAG_TOLERANCE = 10f
    }

    /**
     * dX and dY hold the offset from the finger to the view's top-left corner. downRawX and
     * downRawY hold the finger's position at ACTION_DOWN.
     */
    private var dX = 0f
    private var dY = 0f
    private var downRawX = 0f
    private var downRawY = 0f
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY
                // Keeping this offset means the view does not jump under the finger: newX = rawX +
                // dX keeps the same gap while dragging.
                dX = view.x - downRawX
                dY = view.y - downRawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val viewWidth = view.width
                val viewHeight = view.height
                val viewParent = view.parent as View
                val parentWidth = viewParent.width
                val parentHeight = viewParent.height
                var newX = motionEvent.rawX + dX
                // Clamps the view inside the parent, less its margins. With a parent 1080 wide, a
                // view 150 wide and 16 margins, x stays within 16..914, so a raw 1000 with dX -40
                // gives 960, which becomes 914.
                newX = max(layoutParams.leftMargin.toFloat(), newX)
                newX = min(
                    (parentWidth - viewWidth - layoutParams.rightMargin).toFloat(), newX
                )
                var newY = motionEvent.rawY + dY
                newY = max(layoutParams.topMargin.toFloat(), newY)
                newY = min(
                    (parentHeight - viewHeight - layoutParams.bottomMargin).toFloat()
                    , newY
                )
                // A zero-length animation moves the view at once, with no easing.
                view.animate().x(newX).y(newY).setDuration(0).start()
                return true
            }
            // Full-screen mode is set again here because touches can bring the system bars back.
            MotionEvent.ACTION_UP -> {
                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY
                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY
                setFullScreen()
                // A move under 10 px on both axes counts as a tap and runs the click listener. A
                // longer move is treated as a finished drag.
                return if (abs(upDX) < CLICK_DRAG_TOLERANCE
                    && abs(upDY) < CLICK_DRAG_TOLERANCE
                ) { //CLICK
                    findViewById<FloatingActionButton>(R.id.fab).performClick()
                } else { //DRAG
                    true
                }
            }
            else -> return super.onTouchEvent(motionEvent)
        }
    }

    var oldLang = ""
    /**
     * Saves the previous code in oldLang, then takes the first matching path segment in the order
     * shown; "/id/" is stored as "in". If nothing matches, langs stays the same, but it is still
     * written to preferences.
     */
    fun findLanguage(urlStr: String) {
        oldLang = langs
        if (urlStr.contains("/en/")) {
            langs = "en"
        } else if (urlStr.contains("/cn/")) {
            langs = "cn"
        } else if (urlStr.contains("/th/")) {
            langs = "th"
        } else if (urlStr.contains("/id/")) {
            langs = "in"
        } else if (urlStr.contains("/vn/")) {
            langs = "vn"
        } else if (urlStr.contains("/ma/")) {
            langs = "ma"
        } else if (urlStr.contains("/kr/")) {
            langs = "kr"
        } else if (urlStr.contains("/kh/")) {
            langs = "kh"
        }
        myPreference.setLanguage(langs)
    }

    /**
     * Builds and loads the start page. It is called from onCreate and again from the dialog's Home
     * and Back buttons, and each call sets up new clients on the same WebView.
     */
    private fun loadWebview() {
        // Shared by the clients below: set to false when the progress timeout fires, and set back
        // to true on every link tap.
        var showLoading = true
        var cd = ConnectionDetector()
        var globalVariable = GlobalVariable()
        var urlStr = globalVariable.web_url
        if (cd.isConnected(this)) {
            var keys = intent.getStringExtra("keys") ?: "null"
            var httpUri = intent.getStringExtra("httpUri") ?: "null"
            var newtab = intent.getStringExtra("newtab") ?: "null"

            // Stored values are used only when both keys and httpUri are missing from the intent.
            // newtab follows that same choice.
            if (keys == "null" && httpUri == "null") {
                val prefs = getSharedPreferences("my_prefs", MODE_PRIVATE)
                keys = prefs.getString("shareKeys", "").toString()
                httpUri = prefs.getString("shareHttpUri", "").toString()
                newtab = prefs.getString("shareNewtab", "").toString()
            }

            if (findViewById<WebView>(R.id.webView) != null) {
                val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true
                webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

                findViewById<WebView>(R.id.webView).setBackgroundColor(Color.parseColor("#FFFFFF"))

                findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                    override fun onLoadResource(view: WebView?, url: String?) {
                        super.onLoadResource(view, url)

                        // Each resource that loads while showLoading is true shows the spinner and
                        // schedules a hide 2000 ms later. The first hide turns showLoading off, so
                        // later resources add no more delays.
                        if (showLoading) {
                            findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                            Handler().postDelayed({
                                findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                                showLoading = false
                            }, 2000)
                        }
                    }

                    // Always returns true, so the WebView never follows a link by itself. Pages
                    // load only through the loadUrl below, after the language has been updated.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?,
                    ): Boolean {
                        showLoading = true
                        val cd = ConnectionDetector()
                        if (cd.isConnected(this@MainActivity)) {
                            var okUrl = false
                            // newtab holds hosts split by "##", so "a.com##b.com" gives ["a.com",
                            // "b.com"]. An empty string still gives one element, so the whatsapp
                            // check below always runs.
                            val newtabArr = newtab.split("##")
                            for (i in newtabArr.indices) {
                                // Matching links go to an outside app through ACTION_VIEW. If no
                                // app can take the link, a toast is shown instead.
                                if (Uri.parse(url).host == newtabArr[i]
                                    || Uri.parse(url).toString().startsWith("whatsapp")
                                ) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    try {
                                        startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        Toast.makeText(this@MainActivity, "Cannot Open Link", Toast.LENGTH_LONG).show()
                                    }
                                    okUrl = true
                                    break
                                } else {
                                    okUrl = false
                                }
                            }
                            // Links that are not external update langs first, so oldLang and the
                            // stored language follow the page the user is opening.
                            if (!okUrl) {
                                findLanguage(Uri.parse(url).toString())
                                view?.loadUrl(url.toString())
                                return true
                            }
                            return true
                        } else {
                            showMessage("1")
                            return true
                        }
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.VISIBLE
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        findViewById<ProgressBar>(R.id.proLoading).visibility = View.GONE
                    }
                }

                findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
                    // The alert is confirmed as soon as it is shown. The script goes on at once
                    // and does not wait for OK.
                    override fun onJsAlert(
                        view: WebView?,
                        url: String?,
                        message: String?,
                        result: JsResult?,
                    ): Boolean {
                        AlertDialog.Builder(view!!.context)
                            .setTitle("")
                            .setMessage(message)
                            .setPositiveButton("OK"
                            ) { dialog, which -> }.create().show()
                        result!!.confirm()
                        return true
                    }

                    // Covers WebView versions that call openFileChooser instead of
                    // onShowFileChooser. All three overloads open the same image-only picker under
                    // FILECHOOSER_RESULTCODE.
                    protected fun openFileChooser(
                        uploadMsg: ValueCallback<Uri>,
                        acceptType: String?,
                    ) {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }

                    // Any earlier pending callback is answered with null before it is replaced, so
                    // the page is not left waiting.
                    override fun onShowFileChooser(
                        mWebView: WebView?,
                        filePathCallback: ValueCallback<Array<Uri>>?,
                        fileChooserParams: FileChooserParams,
                    ): Boolean {
                        if (uploadMessage != null) {
                            uploadMessage!!.onReceiveValue(null)
                            uploadMessage = null
                        }
                        uploadMessage = filePathCallback
                        // The picker intent is built from the page's own input settings, such as
                        // accepted types.
                        val intent: Intent? = fileChooserParams.createIntent()
                        try {
                            startActivityForResult(intent, REQUEST_SELECT_FILE)
                        } catch (e: ActivityNotFoundException) {
                            // Returning false after clearing the callback tells the WebView that
                            // no chooser was opened.
                            uploadMessage = null
                            Toast.makeText(this@MainActivity, "Cannot Open File Chooser", Toast.LENGTH_LONG)
                                .show()
                            return false
                        }
                        return true
                    }

                    override fun openFileChooser(
                        uploadMsg: ValueCallback<Uri>?,
                        acceptType: String?,
                        capture: String?,
                    ) {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }

                    protected fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                        mUploadMessage = uploadMsg
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.addCategory(Intent.CATEGORY_OPENABLE)
                        i.type = "image/*"
                        startActivityForResult(
                            Intent.createChooser(i, "File Chooser"),
                            FILECHOOSER_RESULTCODE
                        )
                    }
                }

                // Turns the stored "in" back into "id" for the start URL. For example, langs "in"
                // gives httpUri + urlStr + "id" + "&secretToken=" + keys.
                val urlLang = if (langs == "in") {
                    "id"
                } else {
                    langs
                }

                findViewById<WebView>(R.id.webView).loadUrl(httpUri + urlStr + urlLang + "&secretToken=" + keys)
            }
        } else {
            showMessage("1")
        }
    }

    /**
     * Runs a check and then schedules itself again 10 seconds later. The first run happens right
     * away when onResume posts it.
     */
    private val sessionCheckTask: Runnable = object : Runnable {
        override fun run() {
            logoutTimer()
            mainHandler.postDelayed(this, 10000) //10 seconds
        }
    }

    override fun onResume() {
        super.onResume()
        setFullScreen()
        mainHandler.post(sessionCheckTask)
    }

    /**
     * Removing the task stops the polling loop, so sessions are checked only while the activity is
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(sessionCheckTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        queue.stop()
    }

    /**
     * The code "1" shows the no-internet texts in the stored language. Any other code shows
     * placeholder text with a translated cancel label.
     */
    fun showMessage(msg: String) {

        val languageContext = WrapperLanguage.wrap(this, myPreference.language!!)
        val title: String
        val message: String
        val cancel: String
        if (msg == "1") {
            title = languageContext.resources.getString(R.string.No_internet_connection)
            message = languageContext.resources.getString(R.string.Please_turn_on_your_internet)
            cancel = languageContext.resources.getString(R.string.Cancel)
        } else {
            title = "Defualt!"
            message = "Defualt"
            cancel = languageContext.resources.getString(R.string.Cancel)

        }
        alertDialog(title, message, cancel)
    }

    /**
     * Builds the dialog from a custom layout. The window can be resized only after show, because
     * the window exists only then.
     */
    private fun alertDialog(setT: String, msg: String, strCancel: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val builders = AlertDialog.Builder(this)
        builders.setView(dialogView)
        val dialogs = builders.show()
        dialogs.window!!.setLayout(700, 600)
        // A transparent window background lets the layout's own background and shape show.
        dialogs.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<TextView>(R.id.tvTitle).text = setT
        dialogView.findViewById<TextView>(R.id.tvContent).text = msg
        dialogView.findViewById<Button>(R.id.btnCancel).text = strCancel
        // This button closes the dialog without calling setFullScreen, while Cancel and a
        // back-press cancel both call it.
        dialogView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            dialogs.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dialogs.dismiss()
            setFullScreen()
        }
        dialogs.setOnCancelListener { setFullScreen() }
    }

    /**
     * Labels come from resources wrapped with the current langs, so they follow the page language,
     * not the language used at startup.
     */
    private fun alertDialogLogout() {
        val resource = WrapperLanguage.wrap(this, langs).resources

        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_msglogout, null)
        val builders = AlertDialog.Builder(this)

        dialogView.findViewById<Button>(R.id.btnLogout).text =
            resource.getString(R.string.Logout)
        dialogView.findViewById<Button>(R.id.btnHome).text =
            resource.getString(R.string.Home)
        dialogView.findViewById<Button>(R.id.btnBacks).text =
            resource.getString(R.string.Back)
        dialogView.findViewById<TextView>(R.id.tvMsgTitle).text =
            resource.getString(R.string.Easy_ways)
        dialogView.findViewById<TextView>(R.id.tvMsgContent).text =
            resource.getString(R.string.What_your_choice)

        builders.setView(dialogView)
        val dialogs = builders.show()
        dialogs.window!!.setLayout(850, 600)
        dialogs.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Home reloads the start page from the same intent extras or stored values as at startup.
        dialogView.findViewById<Button>(R.id.btnHome).setOnClickListener {

            loadWebview()
            setFullScreen()
            dialogs.dismiss()

        }
        // Logout leaves this dialog open while LoginActivity starts.
        dialogView.findViewById<Button>(R.id.btnLogout).setOnClickListener {
            logout()
        }

        // Back does not close the dialog. If the language is unchanged since the last navigation,
        // it goes back in the WebView history; if it changed, it reloads the start page instead.
        dialogView.findViewById<Button>(R.id.btnBacks).setOnClickListener {

            setFullScreen()
            if (oldLang == langs) {
                goBack()
            } else {
                loadWebview()
            }
        }

        dialogView.findViewById<Button>(R.id.btnClose).setOnClickListener {
            setFullScreen()
            dialogs.dismiss()
        }

        dialogs.setOnCancelListener {
            setFullScreen()

        }
    }

    /**
     * Back presses never close the activity; they only move back in the WebView history.
     */
    override fun onBackPressed() {
        goBack()
    }

    /**
     * When there is no history to go back to, nothing happens.
     */
    private fun goBack() {
        if (findViewById<WebView>(R.id.webView) != null) {
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            }
        }
    }

    /**
     * Hides both system bars in sticky immersive mode. It is called again after dialogs, taps and
     * resume, because these can bring the bars back.
     */
    private fun setFullScreen() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    /**
     * Must run before setContentView, which is why onCreate calls it first.
     */
    private fun hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }
}
