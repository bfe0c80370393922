/*
 * All reads and writes go to one private preferences file named after the package. Each call first
 * resolves the string resource id to the key text. Getters then read with a fallback, and setters
 * write with apply.
 */
package obdeno.basesettings

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's default shared preferences; each key is a string resource.
 */
class SharedPrefUtil {
    companion object {
        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

        private fun key(context: Context, keyResId: Int) = context.getString(keyResId)

        fun getStringByKey(context: Context, keyResId: Int, default: String): String =
            prefs(context).getString(key(context, keyResId), default) ?: default

        /**
         * Reading a key that was stored as another type throws ClassCastException rather than
         * returning the default.
         */
        fun getIntByKey(context: Context, keyResId: Int, default: Int = 0) =
            prefs(context).getInt(key(context, keyResId), default)

        fun getLongByKey(context: Context, keyResId: Int, default: Long) =
            prefs(context).getLong(key(context, keyResId), default)

        fun getBooleanByKey(context: Context, keyResId: Int, default: Boolean = false) =
            prefs(context).getBoolean(key(context, keyResId), default)

        /**
         * apply updates memory at once and disk in the background, so a read right after sees the
         * new value.
         */
        fun putIntoSharedPref(context: Context, keyResId: Int, value: String) =
            prefs(context).edit().putString(key(context, keyResId), value).apply()

        fun putIntoSharedPref(context: Context, keyResId: Int, value: Boolean) =
            prefs(context).edit().putBoolean(key(context, keyResId), value).apply()

        fun putIntoSharedPref(context: Context, keyResId: Int, value: Int) =
            prefs(context).edit().putInt(key(context, keyResId), value).apply()

        fun putIntoSharedPref(context: Context, keyResId: Int, value: Long) =
            prefs(context).edit().putLong(key(context, keyResId), value).apply()
    }
}
