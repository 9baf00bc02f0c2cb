/*
 * Posts device details and the app version as JSON to an address built from the sync key and scene
 * number, then decodes the reply into FsmInfo. Transient failures are retried after a growing
 * delay. Each attempt builds a fresh request, turns any thrown exception into a failed Result, and
 * then either returns or waits and loops.
 */
package com.evvavel.vlive.api

import android.content.Context
import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

suspend fun ApiManager.getFsmInfo(context: Context?, deviceName: String?, deviceAddress: String?, syncKey: String?, sceneNo: Int = 0): Result<FsmInfo, Exception> {
    // Five attempts allow four waits of 100, 200, 400 and 800 ms, so the 1000 ms cap is computed
    // but never waited.
    val times = 5
    val maxDelay = 1000L
    val factor = 2.0
    var currentDelay = 100L
    var attempt = 0

    // Retries with exponential backoff; server, parse and state errors are returned at once,
    // the last attempt's result is returned as is
    while (true) {
        val outcome: Result<FsmInfo, Exception> = try {
            // A null context sends an empty version name instead of failing.
            val versionName = context?.getAppVersion() ?: ""
            val logInfo = LogInfo(deviceName, deviceAddress, versionName)
            val request = RequestFsmInfo(logInfo)

            val result = "$API_URL/$syncKey/$sceneNo".httpPost().jsonBody(json.encodeToString(RequestFsmInfo.serializer(), request)).awaitString(Charsets.UTF_8)

            val response = json.decodeFromString(ResponseFsmInfo.serializer(), result)
            if (!response.result.isOK()) {
                Log.e("get fsm info error " + response.result)
                // Thrown so the catch wraps it and the retry check stops at once.
                throw ApiManager.ApiServerError(response.result.code)
            }

            Result.success(response.data)
        } catch (e: Exception) {
            Log.e(e.message)
            Result.error(e)
        }

        if (attempt == times - 1) {
            return outcome
        }

        when (outcome) {
            is Result.Success -> return Result.success(outcome.value)
            is Result.Failure -> {
                val error = outcome.error
                if (error is ApiManager.ApiServerError || error is SerializationException || error is IllegalStateException) {
                    return Result.error(error)
                }
            }
        }

        delay(currentDelay)
        Log.w("RETRY in $currentDelay")
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        attempt++
    }
}
