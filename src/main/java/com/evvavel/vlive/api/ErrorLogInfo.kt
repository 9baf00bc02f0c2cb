/*
 * Holds one error report as a serializable record, combining the error details with app and device
 * information.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * App and device fields default to ApiManager values read each time an instance is built; errCode,
 * errMsg, concertId and sceneId have no default, so every caller must supply them.
 */
@Serializable
internal data class ErrorLogInfo(
    val stickModel: String? = "",
    val stickAddr: String? = "",
    val appVer: String = "",
    val appLang: String = ApiManager.appLanguage,
    val appCountry: String = ApiManager.appCountry,
    val devicePlatform: String = "android",
    val deviceOsVer: String = ApiManager.deviceOsVersion,
    val deviceVendor: String = ApiManager.deviceVendor,
    val deviceModel: String = ApiManager.deviceModel,
    val errCode: String,
    val errMsg: String,
    val concertId: String?,
    val sceneId: String
)
