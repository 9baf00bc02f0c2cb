/*
 * Fetches the scene list for a sync key by posting a JSON request to the getSceneList endpoint and
 * decoding the reply. A local attempt function turns every exception, including a non-OK server
 * result, into a failed Result, and the outer loop retries failures with growing delays.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.Log
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.coroutines.awaitString
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.delay
import kotlinx.serialization.SerializationException

suspend fun ApiManager.getScenes(
    syncKey: String
): Result<List<SceneInfo>, Exception> {
    suspend fun attempt(): Result<List<SceneInfo>, Exception> =
        try {
            "$API_URL2/getSceneList"
                .httpPost()
                .jsonBody(
                    json.encodeToString(
                        RequestScenes.serializer(),
                        RequestScenes(
                            concertId = syncKey
                        )
                    )
                )
                .awaitString()
                .let {
                    json.decodeFromString(ResponseScenes.serializer(), it)
                }.let {
                    if (it.result.isOK())
                        Result.success(it.data)
                    else {
                        Log.e("get scene list error ${it.result}")
                        // Thrown inside the try so the catch below logs it and wraps it as a
                        // failure, which the loop then returns without retrying.
                        throw ApiManager.ApiServerError(it.result.code)
                    }
                }
        } catch (e: Exception) {
            Log.e(e.message)
            Result.error(e)
        }

    // Five attempts in total: four in the loop plus the final call.
    val times = 5
    val maxDelay = 1000L
    val factor = 2.0
    var currentDelay = 100L
    // Retry with exponential backoff; server, parse and state errors are not retried
    repeat(times - 1) {
        when (val result = attempt()) {
            is Result.Success -> return Result.success(result.value)
            is Result.Failure -> {
                val error = result.error
                if (error is ApiManager.ApiServerError || error is SerializationException || error is IllegalStateException)
                    return Result.error(error)
            }
        }
        delay(currentDelay)
        Log.w("RETRY in $currentDelay")
        // Delays run 100, 200, 400, 800 ms across the four looped attempts, so the 1000 ms cap is
        // never reached before the final attempt.
        currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
    }
    // The last attempt is returned as is
    return attempt()
}
