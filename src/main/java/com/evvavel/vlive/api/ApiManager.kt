package com.evvavel.vlive.api

import android.content.Context
import android.os.Build
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.util.Locale

/**
 * Settings and helpers shared by the live API calls, which are extensions on this object.
 * API_URL and API_URL2 are settable so a run can point them at another server.
 */
object ApiManager {
    var API_URL = "https://live.example/api"
    var API_URL2 = "https://live.example/api2"

    // Defaults are encoded, so every request carries authKey and the device fields.
    val json = Json { encodeDefaults = true }

    /** Result part of every response; code 0 means OK. */
    @Serializable
    data class ResultCode(val code: Int, val message: String = "") {
        fun isOK() = code == 0
    }

    class ApiServerError(val code: Int) : Exception("API server error $code")

    val appLanguage: String get() = Locale.getDefault().language
    val appCountry: String get() = Locale.getDefault().country
    val deviceOsVersion: String get() = Build.VERSION.RELEASE
    val deviceVendor: String get() = Build.MANUFACTURER
    val deviceModel: String get() = Build.MODEL

    fun Context.getAppVersion(): String = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
}
