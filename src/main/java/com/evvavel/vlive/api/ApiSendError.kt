/*
 * Builds an error report from device, app version, sync key and scene details, then posts it as
 * JSON to the addErrorLog endpoint and wraps the outcome in a Result.
 */
package com.evvavel.vlive.api

import android.content.Context
import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.await
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiManager.sendError(
    context: Context?,
    deviceName: String?,
    deviceAddress: String?,
    syncKey: String?,
    sceneId: String?,
    error: ApiErrorLog
): Result<String, Exception> {

    return try {

        // A null context or scene id becomes an empty string, while the other nullable fields pass
        // through unchanged.
        val info = ErrorLogInfo(
            stickModel = deviceName,
            stickAddr = deviceAddress,
            appVer = context?.getAppVersion() ?: "",
            errCode = error.code,
            errMsg = error.message,
            concertId = syncKey,
            sceneId = sceneId ?: ""
        )

        val body = json.encodeToString(
            RequestErrorLog.serializer(),
            RequestErrorLog(info)
        )

        val request = "$API_URL/addErrorLog".httpPost()
            .jsonBody(body)

        // The request itself runs on the IO dispatcher
        withContext(Dispatchers.IO) {
            request.await(StringDeserializer(Charsets.UTF_8))
        }

        Log.v("send error ok: ${error.code}")

        // The response body is discarded, so success always carries an empty string.
        Result.success("")

    } catch (e: Exception) {
        // Any exception from encoding or the request is logged and returned as an error instead of
        // being thrown.
        Log.e(e.message)
        Result.error(e)
    }
}
