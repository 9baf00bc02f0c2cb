/*
 * Holds app and device details for a log record; language, country, OS and device defaults are
 * read from ApiManager whenever an instance is built.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Only the stick fields accept null; the others always hold a string.
 */
@Serializable
data class LogInfo(
    val stickModel: String? = "",
    val stickAddr: String? = "",
    val appVer: String = "",
    val appLang: String = ApiManager.appLanguage,
    val appCountry: String = ApiManager.appCountry,
    val devicePlatform: String = "android",
    val deviceOsVer: String = ApiManager.deviceOsVersion,
    val deviceVendor: String = ApiManager.deviceVendor,
    val deviceModel: String = ApiManager.deviceModel
)
