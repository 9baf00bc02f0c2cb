/*
 * Maps numeric load-failure codes to log entries, each carrying a string code and a message.
 * fromErrorCode maps 3000–3003 and 4000–4002 to specific entries and every other number to
 * DataLoadFailedEtc. The first four entries are never returned by it.
 */
package com.evvavel.vlive.api

enum class ApiErrorLog(
    val code: String,
    val message: String
) {
    ScanFailed("1", "SCAN 실패"),
    Disconnected("2", "연결 끊김"),
    LocationDisabled("3", "위치 꺼짐"),
    BluetoothDisabled("4", "BT 꺼짐"),
    DataLoadFailedDb("5", "DB 에러"),
    DataLoadFailedSql("6", "SQL 에러"),
    DataLoadFailedIO("7", "파일 I/O 에러"),
    DataLoadFailedCache("8", "캐시 접근 에러"),
    DataLoadFailedNoConcert("9", "등록된 콘서트 정보 없음"),
    DataLoadFailedNoScene("10", "등록된 SCENE 정보 없음"),
    DataLoadFailedNoFile("11", "등록된 FSM 파일 없음"),
    DataLoadFailedEtc("12", "기타 오류");

    companion object {
        fun fromErrorCode(error: Int): ApiErrorLog {
            return when (error) {
                3000 -> DataLoadFailedDb
                3001 -> DataLoadFailedSql
                3002 -> DataLoadFailedIO
                3003 -> DataLoadFailedCache
                4000 -> DataLoadFailedNoConcert
                4001 -> DataLoadFailedNoScene
                4002 -> DataLoadFailedNoFile
                else -> DataLoadFailedEtc
            }
        }

        fun fromErrorCode(error: String): ApiErrorLog {
            // A string that is not a valid integer makes toInt throw NumberFormatException. For
            // example, "4001" yields DataLoadFailedNoScene.
            return fromErrorCode(error.toInt())
        }
    }
}
