/*
 * Runs the sign-up screen. On creation it fetches a currency id from the server, and checks once
 * more after four seconds if it is still "0". The register button validates the form locally, then
 * posts the fields with that currency and the IP passed in by the caller. When sign-up succeeds,
 * the same credentials go straight to the login endpoint. A successful login builds a "**"-joined
 * string, RSA-encrypts it with a public key and rewrites the Base64 into a URL-friendly form. It
 * then stores the session in shared preferences and opens MainActivity. All requests share one
 * Volley queue, and non-success codes become localized dialogs.
 */
package com.midazo.k9winmy

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.midazo.k9winmy.adapter.MyPreference
import com.midazo.k9winmy.adapter.UserModel
import com.midazo.k9winmy.adapter.WrapperLanguage

import java.nio.charset.StandardCharsets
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
 * Keep onCreate, the request callbacks and the dialog helper in step: all of them read and write
 * countClick and curId on the main thread.
 */
class RegisterActivity : AppCompatActivity() {
    /**
     * Counts register taps since the last reset. Only the tap that makes it 1 submits; any later
     * tap schedules a reset to 0 two seconds on. alertDialog and a successful login also put it
     * back to 0.
     */
    var countClick = 0
    /**
     * Assigned in attachBaseContext, which runs before onCreate, so it is set before any use here.
     */
    lateinit var  myPreference: MyPreference

    val CRYPTO_METHOD = "RSA"
    val CRYPTO_BITS = 2048
    /**
     * With PKCS#1 v1.5 padding, a plaintext can be at most the key size in bytes minus 11. For a
     * 2048-bit key that is 245 bytes, so the joined login string must stay under that.
     */
    val CRYPTO_TRANSFORM = "RSA/ECB/PKCS1Padding"

    /**
     * Language code used to wrap a context when dialog strings are looked up. attachBaseContext
     * fills it and turns "in" into "id".
     */
    var langs = ""
    /**
     * Currency id sent with sign-up. It stays "0" until loadCurrency succeeds, and the four-second
     * check in onCreate treats "0" as unset.
     */
    var curId = "0"
    var bankId = "0"

    /**
     * Both values come from the launching intent and pass through unchanged into saveSession and
     * the MainActivity extras.
     */
    var httpUri = ""
    var newtab = ""
    /**
     * Created on first use and shared by the currency, register and login requests.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }

    /**
     * Every finish plays the slide-back pair. loginRequest calls overridePendingTransition again
     * right after finish to choose the forward pair instead.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(R.layout.activity_register)

        // When offline, no fetch is made and curId stays "0". The delayed check below tries again.
        val conn = ConnectionDetector()
        if(conn.isConnected(this)){
            loadCurrency()  //bank
        }

        // HIDE the soft key board
        findViewById<LinearLayout>(R.id.lnRegisterForm).setOnClickListener {
            // Tapping the form background turns the full-screen flags back on and closes the soft
            // keyboard.
            setFullScreen()
            hideKeyboard()
        }

        findViewById<Button>(R.id.btnBack).setOnClickListener{
            // Starts a new LoginActivity without finishing this one, so this screen stays on the
            // back stack.
            startActivity(Intent(this, LoginActivity::class.java))
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        // getStringExtra gives null when the extra is absent, and toString() on that null gives
        // the text "null", which is then sent as the ip parameter.
        val pubIP = intent.getStringExtra("pubIP").toString()

        httpUri = intent.getStringExtra("httpUri").toString()
        newtab = intent.getStringExtra("newtab").toString()

        findViewById<View>(R.id.btnRegisterProgress).setOnClickListener {
            // The spinner shows on every tap; the delayed task below hides it.
            findViewById<ProgressBar>(R.id.proRegister).visibility = View.VISIBLE
            // Example: the first tap makes the count 1, so the form is validated and sent. A
            // second tap before any reset makes it 2, nothing is sent, and a reset is scheduled. A
            // failed validation opens a dialog, and the dialog puts the count back to 0.
            countClick++
            if(countClick == 1){
                val usernames = findViewById<EditText>(R.id.txtaccname).text.toString()
                val passwords = findViewById<EditText>(R.id.txtpwd).text.toString()
                val conPassword = findViewById<EditText>(R.id.txtConPwd).text.toString()
                // Takes curId as it is at tap time; it can still be "0" if loadCurrency has not
                // answered yet.
                val currencyIds = curId
                val tel = findViewById<EditText>(R.id.txtPhoneNum).text.toString()
                // registerValidate opens its own dialog and moves focus whenever it returns false.
                val statusValidate = registerValidate(usernames, passwords, conPassword, tel)
                if(statusValidate){
                    registerRequest(this, usernames, passwords, currencyIds, pubIP, tel)
                }
            }else {
                Handler().postDelayed({
                    countClick = 0
                }, 2000)
            } // end countClick == 1 else
            // Hides the spinner two seconds after every tap, whether or not a request finished.
            Handler().postDelayed({
                findViewById<ProgressBar>(R.id.proRegister).visibility = View.GONE
            }, 2000)
        } // end btnRegisterProgress
        // Load the currency once more after 4 sec. if it is still unset
        Handler().postDelayed(
            {
                // This is the only retry: if this fetch also fails, curId stays "0".
                if(curId == "0"){ //Still unset, fetch again.
                    if(conn.isConnected(this)){
                        loadCurrency()  //bank
                    }
                }
            }, 4000 // value in milliseconds
        )
        // Held by the listener closure; it toggles only txtpwd, not the confirm field.
        var passwordVisible = false
        findViewById<ImageView>(R.id.show_pass_btn).setOnClickListener {
            if(!passwordVisible) {
                //show the password
                findViewById<ImageView>(R.id.show_pass_btn).setImageResource(R.drawable.ic_eyeopen)
                // The visible-password variation shows the characters while keeping a plain text
                // keyboard.
                findViewById<EditText>(R.id.txtpwd).setInputType(InputType.TYPE_CLASS_TEXT  or  InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                passwordVisible = true
            }
            else {
                //hide the password
                findViewById<ImageView>(R.id.show_pass_btn).setImageResource(R.drawable.ic_eyeclose)
                // Switches back to the masked password variation.
                findViewById<EditText>(R.id.txtpwd).setInputType(InputType.TYPE_CLASS_TEXT  or  InputType.TYPE_TEXT_VARIATION_PASSWORD)
                passwordVisible = false
            }

        }
    } // end onCreate


    /**
     * The context parameter is not read; the lambda passes the activity itself on to loginRequest.
     */
    private fun registerRequest(context: Context, usernames: String, passwords: String, currencyIds: String, iPs: String, tel: String) {
        val url = "https://appapi.example/index.php?page=signup_submitter"
        val responseListener = Response.Listener<String> { response->
            if(response != null){
                // Both "code" and "errMsg" must be in the reply, because JSONObject.getString
                // throws when a key is absent.
                val jsonObject = JSONObject(response)
                val code = jsonObject.getString("code")
                val errMsg = jsonObject.getString("errMsg")
                // Code "1" means the account was created. It logs in at once with the same
                // username, password and IP, so the user never retypes them.
                if(code == "1"){
                    loginRequest(this,usernames, passwords, iPs)
                }else{
                    // Unknown codes fall through to the server's errMsg in showMessageRegister.
                    showMessageRegister(code, errMsg)
                }
            }

        }
        // Network and HTTP failures are only logged. No dialog opens, and countClick keeps its
        // value.
        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }
        // Overriding getParams makes Volley send these fields as a form-encoded POST body.
        val postRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["ip"] = iPs
                params["username"] = usernames
                params["password"] = passwords
                params["currency"] = currencyIds
                params["tel"] = tel
                return params
            }
        }
        queue.add(postRequest)
    }

    // login API
    fun loginRequest(context: Context, username: String, password: String ,pip: String) {
        // Posts ip, username and password. Gson maps the reply into UserEntity.MineUserInfo, and
        // its code, data.session_id and data.user_id are read.
        val url = "https://appapi.example/index.php?page=login_submitter"
        val responseListener = Response.Listener<String> { response ->
            if (response != null){
                val userEntity = Gson().fromJson(response, UserEntity.MineUserInfo::class.java)
                val status = userEntity.code
                // The status is compared as the string "1", not as a number.
                if(status == "1"){ //success
                    // read the global values
                    val globalVariable = GlobalVariable()
                    val gweb_id = globalVariable.gweb_id
                    val fromWhere = globalVariable.fromWhere
                    val session_id = userEntity.data.session_id
                    val user_id = userEntity.data.user_id

                    //save preferences
                    savePreferences(username, password)

                    val dataPlain = "$gweb_id**$username**$password**$pip**$fromWhere**$session_id**$user_id"
                    try {
                        // Throws on a malformed key or a plaintext too long for the padding. The
                        // catch below only logs it, so the screen stays open.
                        val key = encrypt(dataPlain, globalVariable.pubKey)
                        // Maps the Base64 characters +, / and = to ., _ and -, so anything reading
                        // the key must reverse the same mapping. Base64.DEFAULT also breaks lines
                        // every 76 characters, and these replacements leave those newlines in
                        // place.
                        val urlSafeKey = key.replace("+", ".")
                            .replace("/", "_")
                            .replace("=", "-")

                        // Stored before MainActivity starts, so it can read the session back from
                        // "my_prefs".
                        saveSession(user_id, session_id, urlSafeKey, httpUri, newtab)

                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("userid", user_id)
                        intent.putExtra("sessid", session_id)
                        intent.putExtra("keys", urlSafeKey)
                        intent.putExtra("httpUri", httpUri)
                        intent.putExtra("newtab", newtab)
                        startActivity(intent)
                        // finish first, so this screen leaves the stack, then the forward
                        // animation replaces the one finish set.
                        finish()
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                        countClick = 0  //reset the click counter

                    } catch (ex: Exception){
                        Log.d("888key",ex.message.toString())
                    }
                }else{
                    //invaild username or password or Internet.
                    showMessageLogin(status)
                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Log.d("888", error.message.toString())
        }
        val postRequest = object : StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // The same three fields the register request already sent.
                params["ip"] = pip
                params["username"] = username
                params["password"] = password
                return params
            }
        }
        queue.add(postRequest)
    }

    private fun registerValidate(usernames: String, passwords: String, conPassword: String, tel: String): Boolean{
        // Strings come through a context wrapped with langs, so dialogs follow the app's chosen
        // language.
        val context = WrapperLanguage.wrap(this, langs)
        val resources = context.resources
        // Check Internet Connection
        val conn = ConnectionDetector()
        if(!conn.isConnected(this)){
            // Here "1" is the local no-internet code, not the server's success code.
            showMessageLogin("1")
            return false
        }else{
            // The checks run in order and the first failure wins. Example: username "abc" with an
            // empty password fails first on the 6..20 length rule, so the password is never
            // checked.
            if(usernames.isEmpty() && passwords.isEmpty()){
                val setT =  resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Please_input_your_data)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtaccname).requestFocus()
                return false
            }
            else if(usernames.isEmpty()){
                val setT =  resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.please_enter_data_username)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtaccname).requestFocus()
                return false
            }
            else if(usernames.length !in 6.. 20){
                val setT = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Validate_username)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtaccname).requestFocus()
                return false
            }
            else if(passwords.isEmpty()){
                val setT =  resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.please_enter_data_password)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtpwd).requestFocus()
                return false
            }
            else if(passwords.length !in 6.. 20){
                val setT = resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Validate_password)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtpwd).requestFocus()
                return false
            }
            else if(passwords != conPassword){
                val setT =  resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.your_password_not_match)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtConPwd).requestFocus()
                return false
            }
            else if(tel.isEmpty()){
                val setT =  resources.getString(R.string.Incorrect)
                val msg = resources.getString(R.string.Please_enter_your_valid_phone_number)
                alertDialog(setT, msg)
                findViewById<EditText>(R.id.txtPhoneNum).requestFocus()
                return false
            }

        }
        return true
    }

    private fun alertDialog(setT: String, msg: String) {
        // Every validation, login and register message goes through this one inflated layout.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_internet, null)
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        val alertDialog = dialogBuilder.show()

        dialogView.findViewById<TextView>(R.id.tvTitle).text = setT
        dialogView.findViewById<TextView>(R.id.tvContent).text = msg

        // window is non-null once show() returns. The size is a fixed 700 by 600 pixels.
        alertDialog.window!!.setLayout(700, 600)
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogView.findViewById<Button>(R.id.btnCloseInternet).setOnClickListener {
            // dismiss() does not fire the cancel listener, so this button leaves the full-screen
            // flags as they are.
            alertDialog.dismiss()
        }
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            alertDialog.dismiss()
            setFullScreen()
        }
        // Runs on back press or an outside tap, and turns the full-screen flags back on.
        alertDialog.setOnCancelListener { setFullScreen() }
        // Every dialog clears the tap counter, so the next register tap can submit again.
        countClick = 0
    }

    private fun loadCurrency() {
        val url = "https://appapi.example/index.php?page=get_bankinfo"
        val responseListener = Response.Listener<String> { response ->
            if(response != null){
                val jsonObject = JSONObject(response)
                val code = jsonObject.getString("code")
                // "data" is read before the code is checked, and getJSONArray throws if the key is
                // missing.
                val data = jsonObject.getJSONArray("data")
                if(code == "1") {
                    // Only the first entry's currency is used. An empty array makes
                    // getJSONObject(0) throw.
                    curId = data.getJSONObject(0).getString("currency")

                }
            }
        }

        val errorListener = Response.ErrorListener { error ->
            Log.d("88888", error.message.toString())
        }
        // A plain POST with no body parameters.
        val postRequest = StringRequest(Request.Method.POST, url, responseListener, errorListener)
        queue.add(postRequest)
    }

    override fun attachBaseContext(newBase: Context) {
        // Runs before onCreate, which makes myPreference ready for the rest of the screen.
        myPreference = MyPreference(newBase)
        val lang = myPreference.language
        // Only langs gets "in" turned into "id". The base context is wrapped with the unchanged
        // lang, and lang!! throws if no language is stored.
        if(lang == "in"){
            langs = "id"
        }else{
            langs = lang.toString()
        }
        super.attachBaseContext(WrapperLanguage.wrap(newBase, lang!!))
    }

    fun showMessageLogin(msg: String) {
        val context = WrapperLanguage.wrap(this, langs)
        val resources = context.resources
        // Local codes 0 to 3 and the server's negative codes share this switch. Any other value
        // shows a fixed placeholder dialog.
        when (msg) {
            "0" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.Failed_to_Login)
            )
            "1" -> alertDialog(
                resources.getString(R.string.No_internet_connection),
                resources.getString(R.string.Please_turn_on_your_internet)
            )
            "2" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.Please_input_again)
            )
            "3" -> alertDialog(
                resources.getString(R.string.Data_empty),
                resources.getString(R.string.Please_input_your_data)
            )

            // Error codes from the API server
            "-1" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.User_names_containing_special_symbols)
            )
            "-2" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.Username_and_password_not_match)
            )
            "-3" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.Empty_some_data_requirement)
            )
            "-4" -> alertDialog(
                resources.getString(R.string.Please_waiting),
                resources.getString(R.string.Loginmany)
            )
            "-5" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.Captcha_not_match)
            )
            "-22" -> alertDialog(
                resources.getString(R.string.Incorrect),
                resources.getString(R.string.User_suspended)
            )
            else -> alertDialog("Defualt!", "Defualt")
        }
    }

    fun showMessageRegister(code: String, msg: String) {
        val context = WrapperLanguage.wrap(this, langs)
        val resources = context.resources
        // The same negative code can mean something else here than in showMessageLogin, for
        // example "-2". Unknown codes show the server's own message under the Warnning title.
        when (code) {
            "-20" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Line_can_only_contain_alphanumeric)
            )
            "-100" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Validate_username)
            )
            "-101" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Validate_password)
            )
            "-13" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Invalid_verification_code)
            )
            "-12" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Invalid_phone_number)
            )
            "-11" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Email_has_been_used)
            )
            "-10" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Bank_account_name_has_been_used)
            )
            "-9" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Full_name_has_been_used)
            )
            "-7" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Field_referral_cannot_empty)
            )
            "-6" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Phone_number_has_been_used)
            )
            "-5" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Bank_account_number_has_been_used)
            )
            "-4" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Username_has_been_used)
            )
            "-3" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Incorrect_information)
            )
            "-2" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Bank_account_unavailable)
            )
            "-1" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.User_names_containing_special_symbols)
            )
            "-30" -> alertDialog(
                resources.getString(R.string.Warnning),
                resources.getString(R.string.Invalid_contact_number)
            )
            else -> alertDialog(resources.getString(R.string.Warnning),msg)
        }
    }

    ///*** ===============  Array Contain ================
    fun contains(list: ArrayList<UserModel>, names: String): Boolean {
        // A linear scan that stops at the first exact, case-sensitive name match; an empty list
        // returns false.
        for (model in list) {
            if (model.name == names) {
                // Stop at the first match
                return true
            }
        }
        return false
    }


    ///*** =============== Encode Keys ================
    //This fun encode the user and password for sending to
    //the server in form of encrypted string
    @Throws(
        NoSuchPaddingException::class,
        NoSuchAlgorithmException::class,
        IllegalBlockSizeException::class,
        BadPaddingException::class,
        InvalidKeyException::class,
        InvalidKeySpecException::class
    )
    /**
     * Encrypts the message's UTF-8 bytes with the RSA public key given as Base64 text, then
     * returns the Base64 of the ciphertext.
     */
    fun encrypt(message: String,  key: String): String {
        val publicKey: PublicKey = toPublickey(key)
        val cipher: Cipher = Cipher.getInstance(CRYPTO_TRANSFORM)
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // Multibyte characters count more than once toward the padding's size limit.
        val encode: ByteArray = cipher.doFinal(message.toByteArray(StandardCharsets.UTF_8))

        // The result holds newlines, because DEFAULT wraps lines at 76 characters; a 256-byte
        // ciphertext becomes 344 Base64 characters.
        return Base64.encodeToString(encode, Base64.DEFAULT)
    }

    @Throws(
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class
    )
    /**
     * Decodes Base64 text holding an X.509 SubjectPublicKeyInfo structure into an RSA public key.
     */
    private fun toPublickey(keyText: String): PublicKey {
        val decodedKey = Base64.decode(keyText, Base64.DEFAULT)
        val x509KeySpec = X509EncodedKeySpec(decodedKey)
        val keyFactory = KeyFactory.getInstance(CRYPTO_METHOD)
        // Throws InvalidKeySpecException when the bytes are not an RSA key in that encoding.
        return keyFactory.generatePublic(x509KeySpec)

    }


    //save the username; the password is not kept
    fun savePreferences(username: String, password: String){
        // getPreferences uses this activity's own private file, separate from the "my_prefs" file
        // in saveSession.
        val sharedPreferences = getPreferences(Context.MODE_PRIVATE)
        sharedPreferences.edit().run {
            putString("username", username)
            // Clears any password entry left in this file.
            remove("password")
            // apply writes in the background and returns at once.
            apply()
        }
    }

    //@* ======= share session =========
    fun saveSession(uid: String, sid: String, keys: String, httpU:String, newtab:String){
        // A named file, so other screens can read these keys back by name.
        val sharedPreferences = getSharedPreferences("my_prefs", MODE_PRIVATE)
        val editor:SharedPreferences.Editor = sharedPreferences.edit()
        editor.putString("shareUid", uid)
        editor.putString("shareSid", sid)
        editor.putString("shareKeys", keys)
        editor.putString("shareHttpUri", httpU)
        editor.putString("shareNewtab", newtab)
        editor.apply()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the queue's dispatchers, so nothing still waiting in it is sent after the screen
        // goes away.
        queue.stop()
    }

    private fun AppCompatActivity.hideKeyboard() {
        // Does something only when a view has focus, since hiding needs that view's window token.
        currentFocus?.let {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
        // Also sets the window's soft-input mode so the keyboard stays hidden.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    private fun setFullScreen(){
        // Sticky immersive mode: the bars show briefly after a swipe and then hide again. It is
        // re-applied after taps on the form and after dialogs are cancelled.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
    }
}
