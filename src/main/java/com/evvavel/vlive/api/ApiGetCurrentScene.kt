/*
 * Fetches the current scene for a sync key and local time by posting JSON to the API, retrying
 * failures that may be transient. getCurrentScene runs the retry loop, and requestCurrentScene
 * makes one attempt that reports errors as a Result instead of throwing.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.await
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException

suspend fun ApiManager.getCurrentScene(syncKey: String, localTime: String): Result<CurrentSceneInfo, Exception> {
    // Four attempts inside the loop plus the final call below make five attempts in total.
    val times = 5
    val maxDelay = 1000L
    val factor = 2.0
    // The waits between attempts run 100, 200, 400, then 800 ms. The 1000 ms cap is reached only
    // by the value computed after the last wait, which is never used.
    var currentDelay = 100L

    // Retries with exponential backoff; server, parsing and state errors are returned at once
    repeat(times - 1) {
        when (val result = requestCurrentScene(syncKey, localTime)) {
            is Result.Success -> return Result.success(result.value)
            is Result.Failure -> {
                val error = result.error
                if (error is ApiManager.ApiServerError || error is SerializationException || error is IllegalStateException) {
                    return Result.error(error)
                }
            }
        }
        delay(currentDelay)
        Log.w("RETRY in $currentDelay")
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    // The result of this last attempt is returned as is, whether it succeeded or failed.
    return requestCurrentScene(syncKey, localTime)
}

private suspend fun ApiManager.requestCurrentScene(syncKey: String, localTime: String): Result<CurrentSceneInfo, Exception> =
    try {
        val request = "$API_URL/checkLiveSceneLocalTime".httpPost()
            .jsonBody(
                json.encodeToString(
                    RequestCurrentScene.serializer(),
                    RequestCurrentScene(syncKey, localTime)
                )
            )

        // The request is awaited on the IO dispatcher instead of the caller's context.
        val body = withContext(Dispatchers.IO) {
            request.await(StringDeserializer(Charsets.UTF_8))
        }

        val apiResult = json.decodeFromString(ResponseCurrentScene.serializer(), body)
        // A reply that decodes but reports a non-OK status becomes ApiServerError, which the retry
        // loop treats as final.
        if (!apiResult.result.isOK()) {
            Log.e("get current scene error ${apiResult.result}")
            throw ApiManager.ApiServerError(apiResult.result.code)
        }

        Log.d("currentScene ${apiResult.result}")

        Result.success(apiResult.data)
    } catch (e: Exception) {
        Log.e(e.message)
        Result.error(e)
    }
