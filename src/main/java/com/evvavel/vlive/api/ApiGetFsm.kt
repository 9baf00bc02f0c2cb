/*
 * Loads a list of FsmData from the server in one of two ways: an older POST to the API URL with
 * the sync key, scene id and device log info, or a GET of a given URL. Each public function wraps
 * its private fetcher in the same retry loop. Each fetcher decodes the JSON with ApiManager's
 * json, then links consecutive entries through mergeFsmData before returning the list.
 */
package com.evvavel.vlive.api

import android.content.Context
import com.evvavel.vlive.Log
import com.evvavel.vlive.fsm.FsmData
import com.github.kittinunf.fuel.core.await
import com.github.kittinunf.fuel.core.deserializers.StringDeserializer
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer

// Retries transient failures with exponential backoff; server and parse errors are returned at once,
// and the result of the last attempt is returned as it is.
suspend fun ApiManager.getFsmOld(context: Context?, deviceName: String?, deviceAddress: String?, syncKey: String?, sceneId: Int = 0): Result<List<FsmData>, Exception> {
    var waitTime = 100L
    // Four attempts run here and a fifth runs after the loop, so the waits between them are 100,
    // 200, 400 and 800 ms, 1.5 s in all.
    for (i in 0 until 4) {
        try {
            return Result.success(fetchFsmOld(context, deviceName, deviceAddress, syncKey, sceneId))
        }
        catch (e: Exception) {
            Log.e(e.message)
            // IllegalStateException also ends the retries at once, like server and parse errors.
            if (e is ApiManager.ApiServerError ||
                    e is SerializationException ||
                    e is IllegalStateException) {
                return Result.error(e)
            }
        }
        delay(waitTime)
        Log.w("RETRY in $waitTime")
        // Doubling is capped at 1000 ms, though with four iterations the cap is reached only after
        // the last wait.
        waitTime = minOf((waitTime * 2.0).toLong(), 1000)
    }
    // The final attempt is not retried and turns any exception into an error result.
    return try {
        Result.success(fetchFsmOld(context, deviceName, deviceAddress, syncKey, sceneId))
    }
    catch (e: Exception) {
        Log.e(e.message)
        Result.error(e)
    }
}

// Same retry behaviour as getFsmOld.
suspend fun ApiManager.getFsm(url: String): Result<List<FsmData>, Exception> {
    var waitTime = 100L
    for (i in 0 until 4) {
        try { return Result.success(fetchFsm(url)) } catch (e: Exception) {
            Log.e(e.message)
            if (e is ApiManager.ApiServerError ||
                    e is SerializationException ||
                    e is IllegalStateException) {
                return Result.error(e)
            }
        }
        delay(waitTime)
        Log.w("RETRY in $waitTime")
        waitTime = minOf((waitTime * 2.0).toLong(), 1000)
    }
    return try { Result.success(fetchFsm(url)) } catch (e: Exception) {
        Log.e(e.message)
        Result.error(e)
    }
}

private suspend fun ApiManager.fetchFsmOld(context: Context?, deviceName: String?, deviceAddress: String?, syncKey: String?, sceneId: Int): List<FsmData> {
    // Without a context the app version is sent as an empty string.
    val appVersion = context?.getAppVersion() ?: ""
    val info = LogInfo(deviceName, deviceAddress, appVersion)
    val url = "${ApiManager.API_URL}/$syncKey/$sceneId"
    val request = url
            .httpPost()
            .jsonBody(json.encodeToString(RequestGetFsm.serializer(), RequestGetFsm(info)))
    val result = withContext(Dispatchers.IO) {
        request.await(StringDeserializer())
    }
    val responseApiFsm = json.decodeFromString(ResponseGetFsm.serializer(), result)
    // A non-OK result or missing data throws ApiServerError carrying the server's code, which
    // getFsmOld returns without retrying.
    if (responseApiFsm.result.isOK() && responseApiFsm.data != null) {
        mergeFsmData(responseApiFsm.data)
        return responseApiFsm.data
    } else {
        Log.e("get fsm error " + responseApiFsm.result)
        throw ApiManager.ApiServerError(responseApiFsm.result.code)
    }
}

private suspend fun ApiManager.fetchFsm(url: String): List<FsmData> {
    Log.v("loading $url")
    val result = withContext(Dispatchers.IO) {
        url
                .httpGet()
                .await(StringDeserializer())
    }
    // The body must be a bare JSON array of FsmData.
    val fsmData = json.decodeFromString(ListSerializer(FsmData.serializer()), result)
    mergeFsmData(fsmData)
    return fsmData
}

// Each entry ends where the next one starts.
private fun mergeFsmData(fsmData: List<FsmData>) {
    // With entries whose from values are 0, 5 and 9, the first two get to 5 and 9, and the last
    // keeps its own to. Lists with zero or one entry are unchanged.
    fsmData.zipWithNext { a, b -> a.to = b.from }
}
