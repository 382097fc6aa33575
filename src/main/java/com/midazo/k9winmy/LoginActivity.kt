/*
 * Runs the login screen: it restores saved credentials, sets up the language spinner, and checks
 * server app info before it logs in or opens registration. When connected, onCreate starts two
 * requests: app_info (type 3), which fills apiVersion, httpUri and newtab, and a public-IP lookup,
 * which fills pubIP. The login and register buttons re-fetch app info when the device was offline
 * earlier or the installed version differs from apiVersion; a mismatch brings up an install
 * prompt. A successful login joins the session fields with "**", RSA-encrypts them, makes the
 * result URL-safe, saves it in "my_prefs" and opens MainActivity. The request callbacks and click
 * handlers share countClick, wasOffline and pubIP.
 */
package com.midazo.k9winmy

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.midazo.k9winmy.adapter.CustomAdapterlanguage
import com.midazo.k9winmy.adapter.MyPreference
import com.midazo.k9winmy.adapter.UserLanguage
import com.midazo.k9winmy.adapter.WrapperLanguage

import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import org.json.JSONObject

/**
 * The network callbacks write to fields that the click handlers read later, so the outcome of a
 * click depends on which requests have already finished.
 */
class LoginActivity : AppCompatActivity() {

    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * Resolves to "RSA/ECB/PKCS1Padding"; encrypt uses this transform and toPublickey uses
     * CRYPTO_METHOD.
     */
    val CRYPTO_TRANSFORM = "$CRYPTO_METHOD/ECB/PKCS1Padding"

    /**
     * Counts login taps. Only the tap that raises it to 1 does any work. It goes back to 0 when a
     * dialog is shown, after a successful login, on the version-refresh paths, or 2 s after a
     * repeat tap.
     */
    var countClick = 0
    /**
     * Set to 1 whenever a button is used without a connection, so the next connected tap
     * re-fetches app info before going on.
     */
    var wasOffline = 0
    var pubIP = ""
    var httpUri = ""
    /**
     * The app_info "new_tab" entries joined with "##", e.g. ["a","b"] gives "a##b".
     */
    var newtab = ""
    var apiVersion = ""
    var androidlink = ""
    lateinit var myPreference: MyPreference
    var appVersion = ""
    /**
     * Created on first use; onDestroy stops it.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }

    /**
     * Hides the keyboard for the focused view, then sets the soft-input mode so the keyboard stays
     * hidden after focus changes.
     */
    private fun hideKeyboard(activity: AppCompatActivity) {
        val view: View? = activity.currentFocus
        if (view != null) {
            val imm = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature inside hideStatusBar must run before setContentView, so this order
        // is required.
        hideStatusBar()
        setFullScreen()

        setContentView(R.layout.activity_login)

        val detector = ConnectionDetector()
        // Activity-private preferences that hold "username", "password" and "publicip".
        val sharedPref = getPreferences(Context.MODE_PRIVATE)
        val defaultUser = sharedPref.getString("username", "")
        val defaultPass = sharedPref.getString("password", "")
        findViewById<EditText>(R.id.txtusername).setText(defaultUser.toString())
        findViewById<EditText>(R.id.txtpwd).setText(defaultPass.toString())

        findViewById<LinearLayout>(R.id.linear_login).setOnClickListener {
            hideKeyboard(this@LoginActivity)
            setFullScreen()
        }
        // When the launching intent has "hello" equal to "99", the stored username and password
        // are blanked.
        if (intent.getStringExtra("hello") == "99") {
            clearPreferences()
        }

        // When connected, a tap after an offline period or with mismatched versions calls
        // loadAppInfo type 2. That callback either shows the install prompt or clicks this button
        // again once the versions match.
        findViewById<Button>(R.id.btnRegister).setOnClickListener {
            if (pubIP == "127.0.0.1") return@setOnClickListener
            // The extras are read at click time, so the re-click after loadAppInfo passes the
            // freshly loaded httpUri and newtab.
            val registerIntent = Intent(this, RegisterActivity::class.java)
            registerIntent.putExtra("pubIP", pubIP)
            registerIntent.putExtra("httpUri", httpUri)
            registerIntent.putExtra("newtab", newtab)
            if (detector.isConnected(this)) {
                if (wasOffline == 1) {
                    loadAppInfo(this, "", "", 2)
                    wasOffline = 0
                } else {
                    if (appVersion.trim() != apiVersion.trim()) {
                        loadAppInfo(this, "", "", 2)
                    } else {
                        startActivity(registerIntent)
                        overridePendingTransition(
                            R.anim.slide_in_right,
                            R.anim.slide_out_left
                        )
                    }
                }


            } else {
                wasOffline = 1
                startActivity(registerIntent)
                overridePendingTransition(
                    R.anim.slide_in_right,
                    R.anim.slide_out_left
                )
            }

        }
        // Shows the spinner for 2 s on every tap, whether or not the tap is acted on.
        findViewById<View>(R.id.btnLoginProgress).setOnClickListener {
            if (pubIP == "127.0.0.1") return@setOnClickListener

            val circularProgressBar = findViewById<ProgressBar>(R.id.proCircular)
            circularProgressBar.visibility = View.VISIBLE

            countClick += 1
            // Example: the first tap sets the count to 1 and proceeds; a second tap before a reset
            // makes it 2 and only schedules the reset below.
            if (countClick == 1) {
                val username = findViewById<EditText>(R.id.txtusername).text.toString()
                val password = findViewById<EditText>(R.id.txtpwd).text.toString()

                if (detector.isConnected(this)) {
                    if (wasOffline == 1) {
                        loadAppInfo(this, username, password, 1)
                        wasOffline = 0
                        countClick = 0
                    } else {
                        if (appVersion.trim() != apiVersion.trim()) {
                            loadAppInfo(this, username, password, 1)
                            countClick = 0
                        } else {
                            // countClick stays 1 here until loginRequest succeeds or a dialog
                            // resets it, which blocks double submission.
                            login(username, password)
                        }
                    }


                } else {
                    wasOffline = 1
                    // With no connection, login() shows the no-internet dialog, which also resets
                    // countClick.
                    login(username, password)
                    countClick = 0
                }

                setFullScreen()

            } else {
                Handler().postDelayed({ countClick = 0 }, 2000)
            }
            Handler().postDelayed({
                //hide progress bar to sometime
                val pb = findViewById<ProgressBar>(R.id.proCircular)
                pb.visibility = View.GONE
            }, 2000)

        }

        // Replaces myPreference and fills the spinner; the saved language is then applied to the
        // labels already on screen.
        loadDataFlag()

        changeLanguageRealtime(myPreference.language!!)


        if (detector.isConnected(this)) {
            // Type 3 only refreshes the cached server fields and never prompts the user.
            loadAppInfo(this, "", "", 3)
            loadPublicIp()
        } else {
            wasOffline = 1
        }

        // The IP request above is asynchronous, so on first run the preference is often still
        // missing. That is why it is read again after 3 s.
        pubIP = sharedPref.getString("publicip", "127.0.0.1").toString()

        if (pubIP == "127.0.0.1") {
            Handler().postDelayed({
                pubIP = sharedPref.getString("publicip", "127.0.0.1").toString()
            }, 3000)
        }

        val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
        // Compared, after trimming, with the server's android_version.
        appVersion = pInfo.versionName

        findViewById<TextView>(R.id.tvVersion).text = "v" + appVersion

        // Captured by the click listener below: 0 means the password is masked and 1 means it is
        // visible.
        var showPassword = 0

        findViewById<ImageView>(R.id.show_pass_btn).setOnClickListener {
            if (showPassword == 0) {
                findViewById<ImageView>(R.id.show_pass_btn).setImageResource(R.drawable.ic_eyeopen)
                findViewById<EditText>(R.id.txtpwd).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                showPassword = 1
            } else {
                findViewById<ImageView>(R.id.show_pass_btn).setImageResource(R.drawable.ic_eyeclose)
                findViewById<EditText>(R.id.txtpwd).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                showPassword = 0
            }
        }

    }

    /**
     * type selects the follow-up once versions match: 1 logs in with the given credentials, 2
     * re-clicks Register, 3 does nothing more. Responses with a code other than "1" are ignored,
     * and network errors are only logged.
     */
    private fun loadAppInfo(context: Context, username: String, password: String, type: Int) {


        val appInfoRequest = object : PostRequest(
            "https://api.gameportal.example/index.php?page=app_info",
            Response.Listener { response ->

                if (response != null) {
                    // The response is parsed twice: Gson reads the code, and JSONObject reads the
                    // nested data fields.
                    val domainInfo = Gson().fromJson(response, UserEntity.DomainInfo::class.java)

                    val code = domainInfo.code

                    if (code == "1") {
                        val data = JSONObject(response).getJSONObject("data")
                        apiVersion = data.getString("android_version")
                        androidlink = data.getString("android_link")
                        val newTabHosts = data.getJSONArray("new_tab")
                        // An empty array leaves newtab at its previous value.
                        for (i in 0 until newTabHosts.length()) {
                            if (i == 0) {
                                newtab = newTabHosts.get(i).toString()
                            } else {
                                newtab += "##" + newTabHosts.get(i).toString()
                            }
                        }
                        httpUri = data.getString("domain")

                        if (type != 3) {
                            if (appVersion.trim() != apiVersion.trim()) {
                                // On a version mismatch the callback stops here and the pending
                                // login or register action is not performed.
                                alertInstall(androidlink)
                            } else {
                                if (type == 1) {
                                    login(username, password)
                                } else {
                                    findViewById<Button>(R.id.btnRegister).performClick()
                                }
                            }
                        }


                    }


                }
            },
            Response.ErrorListener { error ->
                Log.d(
                    "888",
                    error.message.toString()
                ) // Response exception here
            }) {}


        queue.add(appInfoRequest)
    }

    /**
     * Spinner position 0 is "ma" and position 1 is "en". The stored index lets setSelection
     * restore the choice.
     */
    private fun loadDataFlag() {
        val userLanguage = ArrayList<UserLanguage>()
        userLanguage.add(UserLanguage(R.drawable.ic_ma, "Malaysia", "ma"))
        userLanguage.add(UserLanguage(R.drawable.ic_en, "English", "en"))

        myPreference = MyPreference(this)
        val customAdapter = CustomAdapterlanguage(this, userLanguage)
        findViewById<Spinner>(R.id.spinnerFlag).adapter = customAdapter

        findViewById<Spinner>(R.id.spinnerFlag).setSelection(myPreference.languageIndex)

        findViewById<Spinner>(R.id.spinnerFlag).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Also fires for the initial setSelection, so the saved language is written again
                // and applied on start-up.
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    myPreference.setLanguage(userLanguage[position].shortname)
                    myPreference.setLanguageIndex(position)
                    changeLanguageRealtime(userLanguage[position].shortname)
                    setFullScreen()

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
    }

    /**
     * Shows a fixed 700×600 px dialog that outside taps cannot dismiss. Install opens url with
     * ACTION_VIEW and leaves the dialog open.
     */
    private fun alertInstall(url: String) {
        val mView = LayoutInflater.from(this).inflate(R.layout.alert_install, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mView)

        val mAlertDialog = mBuilder.show()
        // setLayout only takes effect after show(), which is why it follows the show() call.
        mAlertDialog.window!!.setLayout(700, 600)//set layout of pop up window
        mAlertDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        mView.findViewById<Button>(R.id.btnInstall).text = "Install"
        mView.findViewById<Button>(R.id.btnCloseInstall).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mView.findViewById<Button>(R.id.btnInstall).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
        mAlertDialog.setCanceledOnTouchOutside(false)

    }


    /**
     * Relabels the existing views from the resources of a context wrapped with key, without
     * recreating the activity, and saves key as the current language.
     */
    private fun changeLanguageRealtime(key: String) {
        val context: ContextWrapper = WrapperLanguage.wrap(this, key)
        val resource = context.resources

        //for text button
        findViewById<View>(R.id.btnLoginProgress).findViewById<TextView>(R.id.tvProgressbar).text =
            resource.getString(R.string.Login)
        findViewById<EditText>(R.id.txtusername).hint = resource.getString(R.string.Username)
        findViewById<EditText>(R.id.txtpwd).hint = resource.getString(R.string.Password)

        //for text button register
        val text = SpannableString(resource.getString(R.string.Register))
        // Underlines the whole Register label, from 0 to its length.
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        findViewById<Button>(R.id.btnRegister).text = text

        findViewById<TextView>(R.id.tvLogin).text = resource.getString(R.string.Login)
        findViewById<TextView>(R.id.doSignup).text = resource.getString(R.string.Do_sign_in)

        myPreference.setLanguage(key)
    }

    /**
     * Runs before onCreate, so myPreference is first created here. Wrapping the base context makes
     * the inflated layout use the saved language.
     */
    override fun attachBaseContext(newBase: Context?) {
        // apply the saved language to the base context
        myPreference = MyPreference(newBase!!)
        val key = myPreference.language

        val context: ContextWrapper = WrapperLanguage.wrap(newBase, key!!)
        super.attachBaseContext(context)
    }

    /**
     * Expects a JSON body {"ip": ...}. It sets pubIP directly and also caches it under "publicip"
     * for later launches.
     */
    private fun loadPublicIp() {

        val publicIpRequest = JsonObjectRequest(
            Request.Method.GET,
            "https://api.ipify.org?format=json",
            null,
            Response.Listener { response ->
                val editor = getPreferences(Context.MODE_PRIVATE).edit()
                pubIP = response.get("ip").toString()
                editor.putString("publicip", pubIP)
                editor.apply()


            },
            Response.ErrorListener { error ->
                Log.d("888", error.message.toString())
            })


        queue.add(publicIpRequest)


    }

    /**
     * Only blocks when both fields are empty; a single empty field is still sent to the server.
     */
    fun login(username: String, password: String) {
        val detector = ConnectionDetector()
        if (detector.isConnected(this)) {
            if (username.isEmpty() && password.isEmpty()) {
                showMessage("3")
                return
            } else {
                loginRequest(this, username, password)
            }

        } else {
            showMessage("1")
            return
        }
    }

    /**
     * Maps server failure codes and the local codes "1" (offline), "2" and "3" (empty input) to
     * localized dialog texts. Unknown codes get a fixed English fallback.
     */
    fun showMessage(msg: String) {
        val resource = WrapperLanguage.wrap(this, myPreference.language!!).resources

        val strCancel: String = resource.getString(R.string.Cancel)

        when (msg) {
            "0" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.Failed_to_Login)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-2" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.Username_and_password_not_match)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-5" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.Captcha_not_match)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-3" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.Empty_some_data_requirement)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-1" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String =
                    resource.getString(R.string.User_names_containing_special_symbols)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-22" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.User_suspended)
                alertDialog(stitle, sMessage, strCancel)
            }
            "-4" -> {
                val stitle: String = resource.getString(R.string.Please_waiting)
                val sMessage: String = resource.getString(R.string.Loginmany)
                alertDialog(stitle, sMessage, strCancel)
            }
            "1" -> {
                val stitle: String = resource.getString(R.string.No_internet_connection)
                val sMessage: String = resource.getString(R.string.Please_turn_on_your_internet)
                alertDialog(stitle, sMessage, strCancel)
            }

            "3" -> {
                val stitle: String = resource.getString(R.string.Data_empty)
                val sMessage: String = resource.getString(R.string.Please_input_your_data)
                alertDialog(stitle, sMessage, strCancel)
            }
            "2" -> {
                val stitle: String = resource.getString(R.string.Incorrect)
                val sMessage: String = resource.getString(R.string.Please_input_again)
                alertDialog(stitle, sMessage, strCancel)
            }

            else -> {
                val sMessage = "Defualt"
                val stitle = "Defualt!"
                alertDialog(stitle, sMessage, strCancel)
            }
        }


    }

    /**
     * Besides showing the dialog, resets countClick so the login button responds again. Cancel and
     * the cancel listener restore full screen; the close button only dismisses.
     */
    private fun alertDialog(setT: String, msg: String, strCancel: String) {
        val mView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val mBuilder = AlertDialog.Builder(this)
            .setView(mView)

        val mAlertDialog = mBuilder.show()
        mAlertDialog.window!!.setLayout(700, 600) //set layout of pop up window
        mAlertDialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )

        mView.findViewById<TextView>(R.id.tvTitle).text = setT
        mView.findViewById<TextView>(R.id.tvContent).text = msg
        mView.findViewById<Button>(R.id.btnCancel).text = strCancel

        mView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            mAlertDialog.dismiss()
        }
        mView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
            setFullScreen()
        }
        mAlertDialog.setOnCancelListener {
            setFullScreen()
        }
        countClick = 0
    }

    /**
     * Does not call super, so Back never leaves this screen; it only re-applies immersive mode.
     */
    override fun onBackPressed() {
        setFullScreen()
    }

    override fun onDestroy() {
        super.onDestroy()
        queue.stop()
    }


    /**
     * Clears only the credentials; the cached "publicip" is kept.
     */
    private fun clearPreferences() {
        val editor = getPreferences(Context.MODE_PRIVATE).edit()
        editor.putString("username", "")
        editor.putString("password", "")
        editor.apply()
    }

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * key is a Base64 X.509 public key. The UTF-8 bytes of message are RSA-encrypted and the
     * ciphertext is returned Base64-encoded.
     */
    fun encrypt(message: String, key: String): String {
        val publicKey = toPublickey(key)
        val cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return Base64.encodeToString(
            cipher.doFinal(message.toByteArray(charset("UTF-8"))),
            Base64.DEFAULT
        )
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun toPublickey(publicKey: String): PublicKey {
        // Base64 → X.509 spec → RSA PublicKey; a malformed key throws InvalidKeySpecException.
        val publicBytes = Base64.decode(publicKey, Base64.DEFAULT)
        val keySpec = X509EncodedKeySpec(publicBytes)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        return keyFactory.generatePublic(keySpec)
    }

    /**
     * A response with code "1" carries session_id and user_id. Any other code is passed to
     * showMessage, and network errors show code "0".
     */
    private fun loginRequest(context: Context, username: String, password: String) {


        // Request a string response from the provided URL.
        val stringRequest = object : PostRequest(
            "https://api.gameportal.example/?page=login_submitter", this, username, password,
            Response.Listener { response ->
                if (response != null) {
                    val userInfo = Gson().fromJson(response, UserEntity.MineUserInfo::class.java)

                    val code = userInfo.code

                    if (code == "1") {
                        val globalVariable = GlobalVariable()
                        val gwebid = globalVariable.gweb_id
                        val fromwhere = globalVariable.fromWhere
                        val sesid = userInfo.data.session_id
                        val userid = userInfo.data.user_id

                        //store to cache shared preferences
                        savePreferences(username, password)

                        val key =
                            "$gwebid**$username**$password**$pubIP**$fromwhere**$sesid**$userid"
                        try {
                            val sharekeys = encrypt(key, globalVariable.pubKey)
                            // Example: "ab+/c=" becomes "ab._c-", so the value can travel in a URL
                            // without escaping.
                            val urlSafeKey = sharekeys.replace("+", ".")
                                .replace("/", "_")
                                .replace("=", "-")
                            // The session is saved before MainActivity starts, so its preferences
                            // are already written when it opens.
                            saveSession(userid, sesid, urlSafeKey, httpUri, newtab)

                            val intent = Intent(this, MainActivity::class.java)
                            intent.putExtra("userid", userid)
                            intent.putExtra("sessid", sesid)
                            intent.putExtra("keys", urlSafeKey)
                            intent.putExtra("httpUri", httpUri)
                            intent.putExtra("newtab", newtab)
                            startActivity(intent)
                            // finish() takes this screen off the back stack, so Back from
                            // MainActivity does not return here.
                            finish()
                            overridePendingTransition(
                                R.anim.slide_in_right,
                                R.anim.slide_out_left
                            )

                            countClick = 0

                        } catch (e: Exception) {
                            // An encryption failure is only logged: no dialog is shown and
                            // countClick stays 1.
                            Log.d("888key", e.message.toString())
                        }

                    } else {
                        //login unsuccessful
                        showMessage(code)
                    }
                }
            },
            Response.ErrorListener { error ->
                Log.d(
                    "888",
                    error.message.toString()
                ) // Response exception here
                showMessage("0")
            }) {
        }


        // Add the request to the RequestQueue.
        queue.add(stringRequest)
    }


    /**
     * Keeps the username for the next launch but removes the password, so that field then falls
     * back to "".
     */
    fun savePreferences(username: String, password: String) {
        val editor = getPreferences(Context.MODE_PRIVATE).edit()
        editor.putString("username", username)
        editor.remove("password")
        editor.apply()
    }

    /**
     * Uses the named file "my_prefs" rather than this activity's own preferences, so other
     * activities can open it by name. Each key is applied in its own edit.
     */
    fun saveSession(uid: String, sid: String, keys: String, httpU: String, newtab: String) {
        val sharedPref = getSharedPreferences("my_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().putString("shareUid", uid).apply()
        sharedPref.edit().putString("shareSid", sid).apply()
        sharedPref.edit().putString("shareKeys", keys).apply()
        sharedPref.edit().putString("shareHttpUri", httpU).apply()
        sharedPref.edit().putString("shareNewtab", newtab).apply()

    }

    private fun setFullScreen() {
        // Dialogs, the keyboard and swipes bring the system bars back, so this is re-applied after
        // those interactions; IMMERSIVE_STICKY lets swiped-in bars hide again on their own.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun hideStatusBar() {
        // Must run before setContentView, as onCreate arranges; FLAG_FULLSCREEN hides the status
        // bar for the whole window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }


}
