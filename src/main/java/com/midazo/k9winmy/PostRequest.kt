/*
 * Builds Volley POST requests whose form fields come from getParams; the login constructor fills
 * those fields with the credentials and the public IP of the calling LoginActivity.
 */
package com.midazo.k9winmy

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

// a Volley POST whose answer is handed on as a String
open class PostRequest(
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, url, listener, errorListener) {

    private var params: Map<String, String> = HashMap()

    constructor(
        url: String,
        context: LoginActivity,
        username: String,
        password: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : this(url, listener, errorListener) {
        // The IP is read once, here, so a pubIP that changes after the request is built is not
        // sent.
        params = mapOf("username" to username, "password" to password, "ip" to context.pubIP)
    }

    override fun getParams(): Map<String, String> = params
}
