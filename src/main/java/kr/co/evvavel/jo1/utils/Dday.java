/*
 * Turns a calendar date into a day count relative to now, through one lazily created instance that
 * getInstance shares under a lock.
 */
package kr.co.evvavel.jo1.utils;

import android.app.Application;

import java.util.Calendar;

public class Dday extends Application {

    private static  Dday  instance = null;

    public synchronized static Dday getInstance() {
        if(instance == null) {
            instance = new Dday();
        }
        return instance;
    }

    /**
     * Number of days from the given date until today (negative for future dates),
     * or -1 on error.
     */
    public int caldate(int year,int month,int day) {

        try {

            Calendar today = Calendar.getInstance();
            Calendar ddaycal = Calendar.getInstance();
            // Calendar months start at zero, so month 3 becomes index 2; the time of day stays as
            // now.
            ddaycal.set(year, month-1, day);

            // Dividing by 86,400,000 ms floors to whole days, so yesterday gives 1 and tomorrow
            // -1.
            long ddaytime = ddaycal.getTimeInMillis() / (1000 * 60 * 60 * 24);
            long todaytime = today.getTimeInMillis() / (1000 * 60 * 60 * 24);

            return (int)(todaytime - ddaytime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
