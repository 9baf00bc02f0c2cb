/*
 * Holds one flat record of app-level settings: an error code, a node name, several page URLs,
 * version and notice data, an Android version and store link, two notice status and text pairs, a
 * concert-list image URL and two livestream values. Every field has a getter and setter and
 * appears in toString, and no value is checked or converted. Two fields are JSONArray rather than
 * String, so callers get the parsed arrays and must read their elements themselves.
 */
package kr.co.evvavel.jo1.network;

import org.json.JSONArray;

public class AppNetworkSplashLogoDataModel {
    /**
     * An int field, so an instance whose code was never set reports 0.
     */
    int error_code;
    /**
     * Unlike the two other network models, nodename here is package-private, so code outside
     * kr.co.evvavel.jo1.network must use getNodename and setNodename.
     */
    String nodename;
    String app_main_url;
    String app_artist_url;
    String app_sub1_url;
    String app_sub2_url;
    String app_intro_ver_url;
    String app_concert_list_url;
    /**
     * Kept as text; the class does not interpret control or status values.
     */
    String app_version_control;
    /**
     * The getter returns this same JSONArray object, so changes made through it alter the model.
     */
    JSONArray app_version;//버전 json 구조
    JSONArray app_main_notice;//메인 화면 전체 공지 텍스트
    /**
     * Stored as a string; this class performs no version comparison.
     */
    String app_android_version;
    String app_android_url_market;
    /**
     * Notice fields come in pairs, a status string and its text, one pair for concert notices and
     * one for self notices. Nothing here ties a text to its status.
     */
    String app_notice_concert_status;
    String app_notice_concert_text;
    String app_notice_self_status;
    String app_notice_self_text;
    String app_image_concertlist_url;

    /**
     * Livestream control and concert id are also plain strings, and no link between them is
     * checked.
     */
    String app_livestream_control;
    String app_livestream_concertid;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getNodename() {
        return nodename;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    public String getApp_main_url() {
        return app_main_url;
    }

    public void setApp_main_url(String app_main_url) {
        this.app_main_url = app_main_url;
    }

    public String getApp_artist_url() {
        return app_artist_url;
    }

    public void setApp_artist_url(String app_artist_url) {
        this.app_artist_url = app_artist_url;
    }

    public String getApp_sub1_url() {
        return app_sub1_url;
    }

    public void setApp_sub1_url(String app_sub1_url) {
        this.app_sub1_url = app_sub1_url;
    }

    public String getApp_sub2_url() {
        return app_sub2_url;
    }

    public void setApp_sub2_url(String app_sub2_url) {
        this.app_sub2_url = app_sub2_url;
    }

    public String getApp_intro_ver_url() {
        return app_intro_ver_url;
    }

    public void setApp_intro_ver_url(String app_intro_ver_url) {
        this.app_intro_ver_url = app_intro_ver_url;
    }

    public String getApp_concert_list_url() {
        return app_concert_list_url;
    }

    public void setApp_concert_list_url(String app_concert_list_url) {
        this.app_concert_list_url = app_concert_list_url;
    }

    public String getApp_version_control() {
        return app_version_control;
    }

    public void setApp_version_control(String app_version_control) {
        this.app_version_control = app_version_control;
    }

    public JSONArray getApp_version() {
        return app_version;
    }

    public void setApp_version(JSONArray app_version) {
        this.app_version = app_version;
    }

    public JSONArray getApp_main_notice() {
        return app_main_notice;
    }

    public void setApp_main_notice(JSONArray app_main_notice) {
        this.app_main_notice = app_main_notice;
    }

    public String getApp_android_version() {
        return app_android_version;
    }

    public void setApp_android_version(String app_android_version) {
        this.app_android_version = app_android_version;
    }

    public String getApp_android_url_market() {
        return app_android_url_market;
    }

    public void setApp_android_url_market(String app_android_url_market) {
        this.app_android_url_market = app_android_url_market;
    }

    public String getApp_notice_concert_status() {
        return app_notice_concert_status;
    }

    public void setApp_notice_concert_status(String app_notice_concert_status) {
        this.app_notice_concert_status = app_notice_concert_status;
    }

    public String getApp_notice_concert_text() {
        return app_notice_concert_text;
    }

    public void setApp_notice_concert_text(String app_notice_concert_text) {
        this.app_notice_concert_text = app_notice_concert_text;
    }

    public String getApp_notice_self_status() {
        return app_notice_self_status;
    }

    public void setApp_notice_self_status(String app_notice_self_status) {
        this.app_notice_self_status = app_notice_self_status;
    }

    public String getApp_notice_self_text() {
        return app_notice_self_text;
    }

    public void setApp_notice_self_text(String app_notice_self_text) {
        this.app_notice_self_text = app_notice_self_text;
    }

    public String getApp_image_concertlist_url() {
        return app_image_concertlist_url;
    }

    public void setApp_image_concertlist_url(String app_image_concertlist_url) {
        this.app_image_concertlist_url = app_image_concertlist_url;
    }

    public String getApp_livestream_control() {
        return app_livestream_control;
    }

    public void setApp_livestream_control(String app_livestream_control) {
        this.app_livestream_control = app_livestream_control;
    }

    public String getApp_livestream_concertid() {
        return app_livestream_concertid;
    }

    public void setApp_livestream_concertid(String app_livestream_concertid) {
        this.app_livestream_concertid = app_livestream_concertid;
    }

    /**
     * String fields print inside single quotes. The two JSONArray fields print bare through
     * JSONArray.toString, which writes their JSON text, and an unset array prints as null.
     */
    @Override
    public String toString() {
        return "AppNetworkSplashLogoDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", app_main_url='" + app_main_url + '\'' +
                ", app_artist_url='" + app_artist_url + '\'' +
                ", app_sub1_url='" + app_sub1_url + '\'' +
                ", app_sub2_url='" + app_sub2_url + '\'' +
                ", app_intro_ver_url='" + app_intro_ver_url + '\'' +
                ", app_concert_list_url='" + app_concert_list_url + '\'' +
                ", app_version_control='" + app_version_control + '\'' +
                ", app_version=" + app_version +
                ", app_main_notice=" + app_main_notice +
                ", app_android_version='" + app_android_version + '\'' +
                ", app_android_url_market='" + app_android_url_market + '\'' +
                ", app_notice_concert_status='" + app_notice_concert_status + '\'' +
                ", app_notice_concert_text='" + app_notice_concert_text + '\'' +
                ", app_notice_self_status='" + app_notice_self_status + '\'' +
                ", app_notice_self_text='" + app_notice_self_text + '\'' +
                ", app_image_concertlist_url='" + app_image_concertlist_url + '\'' +
                ", app_livestream_control='" + app_livestream_control + '\'' +
                ", app_livestream_concertid='" + app_livestream_concertid + '\'' +
                '}';
    }
}
