/*
 * Keeps a device's colors in step with a shared schedule: it downloads FSM color lists through
 * ApiManager and picks the entry that matches the estimated playback time. In live mode, start
 * launches a loop that calls checkSceneInfo every three to five seconds. That call loads the scene
 * list once, asks the server for the current scene, prefetches the next scene's FSM data and swaps
 * fsmDataList when the scene changes. Otherwise start loads scene 0's FSM data once. getFsmColor
 * reads the scene timing fields and syncTime, so syncTime needs to be set for its estimate to have
 * a base.
 */
package com.evvavel.vlive.live

import android.content.Context
import com.evvavel.vlive.EvvaVelDeviceError
import com.evvavel.vlive.EvvaVelDeviceState
import com.evvavel.vlive.EvvaVelListener
import com.evvavel.vlive.Log
import com.evvavel.vlive.api.ApiManager
import com.evvavel.vlive.api.SceneInfo
import com.evvavel.vlive.api.getCurrentScene
import com.evvavel.vlive.api.getFsm
import com.evvavel.vlive.api.getFsmInfo
import com.evvavel.vlive.api.getScenes
import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.fsm.FsmData
import com.evvavel.vlive.fsm.find
import com.github.kittinunf.result.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SyncManager (
    private val syncKey: String,
    private val deviceName: String = "",
    private val deviceAddress: String = "",
    private val isLive: Boolean = false,
    var listener: EvvaVelListener? = null,
) {

    // for Live schedule data
    var sceneNo = -1
    var sceneId: String? = null
    /**
     * Server-given start time and offset of the current scene, used by getFsmColor to turn the
     * synced clock into a position within the scene.
     */
    private var sceneUtc = 0L
    private var sceneOffset = 0
    private var scenes: List<SceneInfo>? = null

    /**
     * Wall-clock moment when syncTime was last assigned, so the time elapsed since then can be
     * added to it.
     */
    private var syncUtc = 0L
    var syncTime = 0L
        set(value) {
            field = value
            syncUtc = System.currentTimeMillis()
        }

    /**
     * Read by the live loop on every pass; pause clears it so the loop ends after its current
     * delay, while cached data is kept.
     */
    private var isSyncRunning = false
    private var liveJob: Job? = null

    // for FSM data
    private val fsmDataListMap = mutableMapOf<Int, List<FsmData>>()
    /**
     * Index last reported by getFsmColor; -1 means nothing has been reported yet.
     */
    private var fsmIndex = -1
    private var fsmDataList: List<FsmData>? = null
    /**
     * Stops a second non-live load from starting while one is still running.
     */
    private var fsmLoading = false

    /**
     * Returns a color only when the matched index differs from the last one; null means either no
     * data or no change.
     */
    fun getFsmColor(): FsmColor? {

        fsmDataList?.let { list ->

            val utc = syncTime + (System.currentTimeMillis() - syncUtc) - sceneUtc + sceneOffset
            // Example: syncTime 10000, 500 ms elapsed, sceneUtc 9000 and offset 200 give 10000 +
            // 500 - 9000 + 200 = 1700; in live mode the first entry's from is added before the
            // lookup.
            val i = list.find(if (isLive) utc + list.first().from else utc, fsmIndex)
            if (fsmIndex != i) {
                fsmIndex = i
                return list.getOrNull(fsmIndex)?.color
            }
        }
        return null
    }

    /**
     * Two requests: the info call yields a url, then the list is downloaded; a failure at either
     * step falls through to one load-failed error and null.
     */
    internal suspend fun getFsm(context: Context?, sceneNo: Int): List<FsmData>? {
        sendState(EvvaVelDeviceState.STATE_SYNC_DATA_LOADING)
        ApiManager.getFsmInfo(context, deviceName, deviceAddress, syncKey, sceneNo).let { result ->
            when (result) {
                is Result.Success -> {
                    result.value.run {
                        ApiManager.getFsm(url).let { fsmResult ->
                            when (fsmResult) {
                                is Result.Success -> {
                                    sendState(EvvaVelDeviceState.STATE_SYNC_DATA_LOADED)
                                    return fsmResult.value
                                }
                                is Result.Failure -> {
                                    fsmResult.error
                                }
                            }
                        }
                    }
                }
                is Result.Failure -> {
                    result.error
                }
            }
        }
        sendError(EvvaVelDeviceError.ERROR_SYNC_DATA_LOAD_FAILED)
        return null
    }

    internal suspend fun checkSceneInfo(context: Context?) {

        // The scene list is fetched only while it is null, which is the case after construction or
        // stop; a failed fetch leaves it null, so the next poll tries again.
        if (scenes == null) {
            Log.i("checkSceneInfo scenes is null")
            sendState(EvvaVelDeviceState.STATE_LIVE_DATA_LOADING)

            ApiManager.getScenes(syncKey).let { result ->
                when (result) {
                    is Result.Success -> {
                        scenes = result.value
                        sendState(EvvaVelDeviceState.STATE_LIVE_DATA_LOADED)
                    }
                    is Result.Failure -> {
                        result.error
                    }
                }
            }
        }

        scenes?.let { list ->
            ApiManager.getCurrentScene(syncKey, syncTime.toString()).let { result ->
                when (result) {
                    is Result.Success -> {
                        val info = result.value
                        if (sceneNo != info.sceneNo) {
                            Log.i("getCurrentScene different scene- sceneNo: ${info.sceneNo}")

                            if (!fsmDataListMap.containsKey(info.sceneNo)) {
                                Log.i("getCurrentScene different scene get FSM - sceneNo: ${info.sceneNo}")
                                // If the load fails, the early return leaves sceneNo unchanged, so
                                // the next poll retries the switch.
                                fsmDataListMap[info.sceneNo] = getFsm(context, info.sceneNo) ?: return
                            }
                        } else {
                            Log.i("getCurrentScene same - sceneNo: ${info.sceneNo}")

                            // Same scene: prefetch the next one. Example: sceneNo 2 with three
                            // scenes gives 3 >= 3, so there is nothing left to load.
                            if (sceneNo + 1 >= list.size) {
                                Log.i("end of scenes- sceneNo: ${info.sceneNo}")
                            } else {
                                Log.i("getCurrentScene next scene- sceneNo: ${info.sceneNo}")
                                if (!fsmDataListMap.containsKey(sceneNo + 1)) {
                                    Log.i("loading next scene ${sceneNo + 1}")

                                    // A failed prefetch stores nothing, so the next poll tries
                                    // again.
                                    getFsm(context, sceneNo + 1)?.let { fsmDataListMap[sceneNo + 1] = it }
                                }
                            }
                            // Timing is still refreshed on an unchanged scene, so getFsmColor
                            // follows the server's latest values.
                            sceneUtc = info.sceneTime
                            sceneOffset = info.offset
                            return
                        }

                        sceneNo = info.sceneNo
                        sceneId = list.getOrNull(sceneNo)?.sceneId
                        sceneUtc = info.sceneTime
                        sceneOffset = info.offset
                        fsmDataList = fsmDataListMap[sceneNo]
                        // The new scene's first color is reported even at the old scene's index.
                        fsmIndex = -1

                        // Example: moving to scene 3 removes cached lists 0, 1 and 2.
                        for (i in 0 until sceneNo) {
                            fsmDataListMap.remove(i)
                        }
                        Log.i("scene changed to $sceneNo $sceneUtc $sceneOffset")
                    }
                    is Result.Failure -> {
                        result.error
                    }
                }
            }
        } ?: run {
            // Reached when the scene list is still null after the load attempt.
            Log.i("checkSceneInfo ERROR_LIVE_DATA_LOAD_FAILED")
            sendError(EvvaVelDeviceError.ERROR_LIVE_DATA_LOAD_FAILED)
        }
    }

    internal suspend fun sendState(state: EvvaVelDeviceState) {
        // Listener callbacks run on the main thread, whatever thread the caller used.
        withContext(Dispatchers.Main) {
            listener?.onStateChanged(state)
        }
    }

    internal suspend fun sendError(error: EvvaVelDeviceError) {
        withContext(Dispatchers.Main) {
            listener?.onError(error, 0)
        }
    }

    fun pause() {
        isSyncRunning = false
    }

    /**
     * Resets scene, timing and cache state, so the next start fetches the scene list and FSM data
     * again.
     */
    fun stop() {
        isSyncRunning = false
        liveJob?.cancel()

        fsmIndex = -1
        fsmDataList = null

        sceneNo = -1
        sceneId = null
        scenes = null
        fsmDataListMap.clear()

        sceneUtc = 0L
        sceneOffset = 0
        syncUtc = 0L
    }

    fun start(context: Context?, scope: CoroutineScope) {
        isSyncRunning = true
        if (isLive) {
            // Cancels any earlier loop, so only one polling job runs at a time.
            liveJob?.cancel()
            liveJob = scope.launch {
                while (isSyncRunning) {
                    checkSceneInfo(context)
                    // Adds a random 0 to 2000 ms to the 3000 ms base, giving a wait of 3000 to
                    // 5000 ms.
                    val delayMills = (3000 + (0L..2000L).random())  //  3 ~ 5 seconds
                    delay(delayMills)
                }
            }
        } else {
            // Non-live data is loaded only once; later starts reuse it until stop clears it.
            if (fsmDataList == null && !fsmLoading) {
                scope.launch {
                    fsmLoading = true
                    fsmDataList = getFsm(context, 0)
                    if (fsmDataList == null) {
                        Log.e("loading FSM $syncKey Failed")
                    }
                    fsmLoading = false
                }
            }
        }
    }
}
