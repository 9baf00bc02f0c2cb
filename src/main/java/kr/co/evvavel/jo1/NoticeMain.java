/*
 * Plain mutable holder that pairs a notice's text with a country code, each exposed through a
 * getter and a setter.
 */
package kr.co.evvavel.jo1;

public class NoticeMain {
    String noticetext;
    String countrycode;


    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getNoticetext() {
        return noticetext;
    }

    public void setNoticetext(String noticetext) {
        this.noticetext = noticetext;
    }

}
