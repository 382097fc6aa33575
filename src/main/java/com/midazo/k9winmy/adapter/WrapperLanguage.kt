/*
 * Gives back a context whose resources resolve in the locale built from a key, and leaves the
 * passed context's own configuration as it was.
 */
package com.midazo.k9winmy.adapter

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object WrapperLanguage {
    // a context whose resources are in the language that the key names
    fun wrap(context: Context, key: String): ContextWrapper {
        val configuration = Configuration(context.resources.configuration)
        // The key becomes the locale's language, e.g. "en".
        configuration.setLocale(Locale(key))
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
