/*
 * Only the AUTO constant exists, holding the string "auto". Any other string is treated as a BCP
 * 47 language tag.
 */
package com.evbelor.base.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Gives a context whose resources use the chosen language; AUTO keeps the system's.
 */
object LanguageUtil {

    enum class LanguageType(private val language: String) {
        AUTO("auto");

        fun getLanguage() = language
    }

    fun updateContext(context: Context?, language: String): Context? {
        if (context == null || language == LanguageType.AUTO.getLanguage()) {
            return context
        }
        val locale = Locale.forLanguageTag(language)
        // The configuration is copied, so the original context keeps its locale. An ill-formed tag
        // does not throw: Locale.forLanguageTag ignores the bad subtag and everything after it.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
