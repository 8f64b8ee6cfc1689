package com.torladex.ksaeinvoice

import android.os.Bundle
import androidx.activity.ComponentActivity
import java.util.Locale

/**
 * Every screen applies the saved language ("en" when none is saved) before it sets its layout, so
 * a restart after the language toggle shows the new language.
 */
abstract class BaseActivity : ComponentActivity() {

    abstract fun getLayoutResourceId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val language = SharedPreferenceDataBase.getFromDB(this, "language") ?: "en"
        val config = resources.configuration
        config.setLocale(Locale(language))
        resources.updateConfiguration(config, resources.displayMetrics)
        setContentView(getLayoutResourceId())
    }
}
