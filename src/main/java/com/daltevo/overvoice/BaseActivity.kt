/*
 * Base activity that, before any other setup, swaps in a context whose locale comes from the
 * language saved in shared preferences, falling back to the system language, and then enables
 * split install access for the activity.
 */
package com.daltevo.overvoice

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.splitcompat.SplitCompat

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {
    var sharedPreferences: SharedPreferences? = null
    private var defaultLanguage = ""
    var currentLanguage = ""

    override fun attachBaseContext(base: Context) {
        // This system language is the fallback when no language has been saved.
        defaultLanguage = Resources.getSystem().configuration.locale.language
        sharedPreferences = base.getSharedPreferences(base.getString(R.string.shared_prefs), Context.MODE_PRIVATE)
        var configuration = Configuration()

        if(sharedPreferences!=null) {
            currentLanguage = sharedPreferences?.getString(base.getString(R.string.selected_language), defaultLanguage)!!
            configuration.setLocale(Locale.forLanguageTag(currentLanguage))
        }
        super.attachBaseContext(base.createConfigurationContext(configuration))
        // Called after super.attachBaseContext, once the wrapped context is attached.
        SplitCompat.install(this)
    }
}
