/*
 * Reads and writes string settings, such as the language BaseActivity applies, in one private
 * preferences file; apply saves in memory at once and to disk asynchronously, and a key that was
 * never saved reads as null.
 */
package com.torladex.ksaeinvoice

import android.content.Context

class SharedPreferenceDataBase {
    companion object {
        private const val PREFERENCES = "ksa_einvoice"

        fun saveInDB(context: Context, key: String, value: String) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply()
        }

        fun getFromDB(context: Context, key: String): String? {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null)
        }
    }
}
