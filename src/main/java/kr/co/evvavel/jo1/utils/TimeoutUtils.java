package kr.co.evvavel.jo1.utils;

import android.os.Handler;

/**
 * setTimeout/clearTimeout
 *
 */

public class TimeoutUtils {
    /**
     * Runs the runnable after a delay.
     *
     * @param runnable    runs on the handler's thread.
     * @param delayMillis delayed milliseconds.
     * @return TimeoutEvent
     */

    public static Object setTimeout(Runnable runnable, long delayMillis) {
        return new TimeoutEvent(runnable, delayMillis);
    }

    /**
     * Cancels a pending timeout.
     *
     * @param timeoutEvent TimeoutEvent received
     *          by setTimeout(Runnable, long).
     */

    public static void clearTimeout(Object timeoutEvent) {
        if (timeoutEvent != null && timeoutEvent instanceof TimeoutEvent) {
            ((TimeoutEvent) timeoutEvent).cancelTimeout();
        }
    }

    /**
     * The class to manage timeout event/runnable.
     */

    private static class TimeoutEvent {
        private static Handler handler;
        /**
         * Volatile so a cancel from another thread is seen by the posted task.
         */
        private volatile Runnable runnable;

        static {
            // Binds to the Looper of the thread that first loads this class; that thread needs a
            // Looper, and every timeout runs there.
            handler = new Handler();
        }

        private TimeoutEvent(Runnable runnable, long delayMillis) {
            this.runnable = runnable;

            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Cancelling leaves the task queued; it still fires after the delay
                            // and does nothing.
                            if (TimeoutEvent.this.runnable != null) {
                                TimeoutEvent.this.runnable.run();
                            }
                        }
                    }, delayMillis);
        }

        /**
         * cancel timeout
         */

        private void cancelTimeout() {
            this.runnable = null; // remove runnable reference.
        }
    }

}
