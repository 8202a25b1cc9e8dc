package com.example.data.local

import android.content.Context

/** Remembers the category of the last saved expense, so that the next new one starts on it. */
object PreferencesHelper {
    private const val PREFS_NAME = "masroufi_prefs"
    private const val KEY_LAST_USED_CATEGORY_ID = "last_used_category_id"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setLastUsedCategoryId(context: Context, categoryId: String) {
        prefs(context).edit().putString(KEY_LAST_USED_CATEGORY_ID, categoryId).apply()
    }

    fun getLastUsedCategoryId(context: Context): String? =
        prefs(context).getString(KEY_LAST_USED_CATEGORY_ID, null)
}
