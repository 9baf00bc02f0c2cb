/*
 * Checks the library's small helper rules one by one. They cover time text parsing, the lookup of
 * sticks by advertised name, the mapping of server error codes to ApiErrorLog, the FSM index
 * search and the Result helpers. No Android runner is used, so these are plain JVM tests.
 */
package com.evvavel.vlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvavel.vlive.api.ApiErrorLog;
import com.evvavel.vlive.extensions.StringKtKt;
import com.evvavel.vlive.extensions.UtilsKtKt;
import com.evvavel.vlive.fsm.FsmColor;
import com.evvavel.vlive.fsm.FsmData;
import com.evvavel.vlive.fsm.FsmDataKt;
import com.github.kittinunf.result.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;

/** The library's helper rules (FSM merge is checked through getFsm in api.ApiTest). */
public class HelpersTest {
    @Test
    public void timeTextToMilliseconds() {
        // 01:02:03,500 gives 1×3 600 000 + 2×60 000 + 3×1000 + 500 = 3 723 500 ms.
        assertEquals(3_723_500L, StringKtKt.getToMilliSec("01:02:03,500"));
        // Text without the ",millis" part, or with a part that is not a number, gives -1 instead
        // of throwing.
        assertEquals(-1L, StringKtKt.getToMilliSec("01:02:03"));
        assertEquals(-1L, StringKtKt.getToMilliSec("01:xx:03,500"));
    }

    @Test
    public void sticksByDeviceName() {
        // The name must match exactly, case included.
        assertEquals(EvvaVelStick.SHINEE_V1, EvvaVelStick.Companion.from("SHINee_OFL_V1"));
        assertNull(EvvaVelStick.Companion.from("shinee_ofl_v1"));
        // "MultiM" is in TVXQ_V1's deviceNames yet from() gives null, so from() does not resolve
        // every listed name.
        assertNull(EvvaVelStick.Companion.from("MultiM"));
        assertEquals(Arrays.asList("MultiM", "TVXQ!_OFL_V1"), EvvaVelStick.TVXQ_V1.deviceNames$jo1());
        assertEquals(Collections.singletonList("ATEEZ_LS1"), EvvaVelStick.ATTEZ_LS1.deviceNames$jo1());
        List<String> any = EvvaVelStick.ANY.deviceNames$jo1();
        // ANY lists as many names as there are enum constants, ANY itself counted.
        assertEquals(EvvaVelStick.values().length, any.size());
        assertTrue(any.contains("GOT7 EvvaVel2"));
    }

    @Test
    public void errorLogFromServerCode() {
        // A server code may be given as an int or as a string, and 3001 maps to an entry whose own
        // code is "6". A code with no entry of its own, such as 6, falls back to
        // DataLoadFailedEtc.
        assertEquals(ApiErrorLog.DataLoadFailedSql, ApiErrorLog.Companion.fromErrorCode(3001));
        assertEquals("6", ApiErrorLog.Companion.fromErrorCode(3001).getCode());
        assertEquals(ApiErrorLog.DataLoadFailedNoFile, ApiErrorLog.Companion.fromErrorCode("4002"));
        assertEquals(ApiErrorLog.DataLoadFailedEtc, ApiErrorLog.Companion.fromErrorCode(6));
    }

    @Test
    public void fsmFindSearchesOnThenWrapsAround() {
        List<FsmData> fsm = Arrays.asList(new FsmData(0, FsmColor.Companion.getRed(), 1000),
                new FsmData(1000, FsmColor.Companion.getGreen(), 2000), new FsmData(2000, FsmColor.Companion.getBlue(), 3000));
        // Starting at index 1, 2500 falls in [2000, 3000) and gives 2. Starting at 2, 500 is not
        // found at or after 2, so the search wraps around to 0.
        assertEquals(2, FsmDataKt.find(fsm, 2500L, 1));
        assertEquals(0, FsmDataKt.find(fsm, 500L, 2));
        // 1.5f lands in the 1000–2000 entry, so this overload scales its argument by a thousand,
        // and a start of -1 is accepted.
        assertEquals(1, FsmDataKt.find(fsm, 1.5f, -1));
        // 3000 is the end of the last entry and not inside it, so the result is -1 whatever the
        // start index.
        assertEquals(-1, FsmDataKt.find(fsm, 3000L, 9));
        assertEquals(-1, FsmDataKt.find(Collections.<FsmData>emptyList(), 0L, 0));
    }

    @Test
    public void resultHelpers() {
        assertEquals(5, (int) UtilsKtKt.getOrNull(new Result.Success<>(5)));
        assertNull(UtilsKtKt.getOrNull(new Result.Failure<>(new Exception())));
        List<Object> seen = new ArrayList<>();
        // The ternary only turns the boolean from add() into the Unit the Kotlin lambda must
        // return.
        UtilsKtKt.onSuccess(new Result.Success<>(7), v -> seen.add(v) ? Unit.INSTANCE : Unit.INSTANCE);
        UtilsKtKt.onSuccess(new Result.Failure<>(new Exception()), v -> seen.add(v) ? Unit.INSTANCE : Unit.INSTANCE);
        assertEquals(Collections.singletonList(7), seen);
    }
}
