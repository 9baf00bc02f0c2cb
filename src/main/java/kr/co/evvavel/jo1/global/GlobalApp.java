/*
 * Application subclass used as a shared in-memory store for the rest of the app. It holds the BLE
 * service, GATT characteristic, device and address, an RSSI threshold, the user's chosen mode,
 * device version and input type, and settings taken from remote JSON such as version control,
 * notices and livestream values. It also holds the server endpoint URLs. Every value is a plain
 * field with a getter and a setter, with no checks and no persistence, so all of it resets when
 * the process ends. Shared access goes through getInstance.
 */
package kr.co.evvavel.jo1.global;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import kr.co.evvavel.jo1.ble.BluetoothLeService;

import org.json.JSONArray;

public class GlobalApp extends Application {
    /**
     * Starts as null and is also cleared in onCreate; it is set only by setBluetoothLeService, so
     * callers must handle null until then.
     */
    private BluetoothLeService mBluetoothLeService = null ;
    /**
     * Public and also reachable through setCharacteristic; direct assignment skips that setter's
     * log line.
     */
    public BluetoothGattCharacteristic mCharacteristic = null ;
    public BluetoothDevice mBluetoothDevice = null ;
    public String deviceAddress ;
    /**
     * Signal-strength threshold in dBm, -60 until setRssiRange changes it.
     */
    private int rssiRange = -60;
    public String devicename = "";

    /**
     * Starts as "0" until the value from the remote version file is stored.
     */
    public String app_version_control = "0";
    public String currentLanguge = "";

    public String deviceNameStick = "JO1 LIGHT STICK" ;

    private static GlobalApp instance;

    /**
     * The mode codes 1, 2 and 3 are the values expected in selectedMode. They are ordinary
     * instance fields, not constants.
     */
    public int CONCERTMODE = 1;
    public int SELFMODE = 2;
    public int TICKETCHECKMODE = 3;

    /**
     * Defaults to 0, which matches none of the mode codes until setSelectedMode is called.
     */
    public int selectedMode;
    public int selectedDeviceVersion;
    /**
     * Defaults to 0, which is neither MANUALINPUTTYPE (1) nor BARCODEINPUTTYPE (2) until
     * setSelectedInputType is called.
     */
    public int selectedInputType;

    public int MANUALINPUTTYPE = 1;
    public int BARCODEINPUTTYPE = 2;

    /**
     * Plain int flag that defaults to 0; the meaning of each value is decided by the callers that
     * set it.
     */
    public int ble_bound_status;
    public boolean first_color_white;
    public int mash_random_color;
    public int mash_text_color;


    public String app_livestream_control = "";
    public String app_livestream_concertid = "";

    public String url_appintrover = "https://total.example/appinfo/app_intro_ver.json";
    public String url_appconcertlist = "https://total.example/appinfo/concertlist/kr/app_concert_list.json";

    /**
     * The three seat-data endpoints end with "?", so callers append the query parameters directly,
     * for example url_seatdata_datareturn + "a=1&b=2".
     */
    public String url_seatdata_datareturn = "https://total.example/appinfo/concertlist/concert_data_return.php?";
    public String url_seatdata_datareturn_manual = "https://total.example/appinfo/concertlist/concert_data_return_manual.php?";
    public String url_seatdata_datareturn_check = "https://total.example/appinfo/concertlist/concert_data_return_check.php?";

    /**
     * Empty until a setter stores the manual-form address, so readers must handle "".
     */
    public String url_manualform_url = "";

    public String manualform = "";

    public String intputtype_qr = "";


    public String app_notice_concert_text = "";
    public String app_notice_self_text = "";
    /**
     * Null until setApp_main_notice is called, unlike the string fields, which start as "".
     */
    public JSONArray app_main_notice;



    @Override
    public void onCreate(){
        // The service reference is cleared before the framework onCreate, so no earlier value
        // survives into a new Application start.
        mBluetoothLeService = null ;
        super.onCreate();


    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService){
        mBluetoothLeService = bluetoothLeService;
    }

    public BluetoothLeService getBluetoothLeService() {
        return mBluetoothLeService;
    }

    public void setCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic){
        // Logs every assignment, which helps trace when the characteristic is replaced or cleared.
        Log.d("SONG_TEST", "GlobalApp_setCharacteristic:" + bluetoothGattCharacteristic) ;
        mCharacteristic = bluetoothGattCharacteristic ;
    }

    public BluetoothGattCharacteristic getCharacteristic(){
        return mCharacteristic ;
    }

    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    public void setmBluetoothDevice(BluetoothDevice mBluetoothDevice) {
        this.mBluetoothDevice = mBluetoothDevice;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setRssiRange(int rssi){
        rssiRange = rssi;
    }
    public int getRssiRange(){
        return rssiRange;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }
    public String getDevicename() {
        return devicename;
    }

    public String getApp_version_control() {
        return app_version_control;
    }

    public void setApp_version_control(String app_version_control) {
        this.app_version_control = app_version_control;
    }

    public String getCurrentLanguge() {return currentLanguge;}

    public void setCurrentLanguge(String lang) {this.currentLanguge = lang;}

    public GlobalApp(){}

    /**
     * Lazily creates one GlobalApp with the public constructor on the first call and caches it;
     * synchronized so two threads cannot both see null and build two objects. Later calls return
     * that same cached object.
     */
    public static synchronized GlobalApp getInstance() {
        if (instance == null) {
            instance = new GlobalApp();
        }
        return instance;
    }

    public String getUrl_appintrover() {
        return url_appintrover;
    }

    /**
     * Setters let the endpoint URLs be replaced at runtime; later reads return the new value.
     */
    public void setUrl_appintrover(String url_appintrover) {
        this.url_appintrover = url_appintrover;
    }

    public String getUrl_appconcertlist() {
        return url_appconcertlist;
    }

    public void setUrl_appconcertlist(String url_appconcertlist) {
        this.url_appconcertlist = url_appconcertlist;
    }

    public String getUrl_seatdata_datareturn() {
        return url_seatdata_datareturn;
    }

    public void setUrl_seatdata_datareturn(String url_seatdata_datareturn) {
        this.url_seatdata_datareturn = url_seatdata_datareturn;
    }

    public String getUrl_seatdata_datareturn_manual() {
        return url_seatdata_datareturn_manual;
    }

    public void setUrl_seatdata_datareturn_manual(String url_seatdata_datareturn_manual) {
        this.url_seatdata_datareturn_manual = url_seatdata_datareturn_manual;
    }

    public String getUrl_seatdata_datareturn_check() {
        return url_seatdata_datareturn_check;
    }

    public void setUrl_seatdata_datareturn_check(String url_seatdata_datareturn_check) {
        this.url_seatdata_datareturn_check = url_seatdata_datareturn_check;
    }

    public String getUrl_manualform_url() {
        return url_manualform_url;
    }

    public void setUrl_manualform_url(String url_manualform_url) {
        this.url_manualform_url = url_manualform_url;
    }

    public String getManualform() {
        return manualform;
    }

    /**
     * Stores the string as given, with no parsing or check on its form.
     */
    public void setManualform(String manualform) {
        this.manualform = manualform;
    }

    public String getIntputtype_qr() {
        return intputtype_qr;
    }

    public void setIntputtype_qr(String intputtype_qr) {
        this.intputtype_qr = intputtype_qr;
    }

    public String getApp_notice_concert_text() {
        return app_notice_concert_text;
    }

    public void setApp_notice_concert_text(String app_notice_concert_text) {
        this.app_notice_concert_text = app_notice_concert_text;
    }

    public String getApp_notice_self_text() {
        return app_notice_self_text;
    }

    public void setApp_notice_self_text(String app_notice_self_text) {
        this.app_notice_self_text = app_notice_self_text;
    }

    public JSONArray getApp_main_notice() {
        return app_main_notice;
    }

    /**
     * Keeps the reference to the array, so later changes made to that JSONArray elsewhere are seen
     * by getApp_main_notice.
     */
    public void setApp_main_notice(JSONArray app_main_notice) {
        this.app_main_notice = app_main_notice;
    }


    public int getSelectedMode() {
        return selectedMode;
    }

    /**
     * Accepts any int; nothing here checks that it is one of CONCERTMODE, SELFMODE or
     * TICKETCHECKMODE.
     */
    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getSelectedDeviceVersion() {
        return selectedDeviceVersion;
    }

    public void setSelectedDeviceVersion(int selectedDeviceVersion) {
        this.selectedDeviceVersion = selectedDeviceVersion;
    }

    public int getSelectedInputType() {
        return selectedInputType;
    }

    public void setSelectedInputType(int selectedInputType) {
        this.selectedInputType = selectedInputType;
    }


    public int getBle_bound_status() {
        return ble_bound_status;
    }

    /**
     * Stores the status as given; no range is enforced.
     */
    public void setBle_bound_status(int ble_bound_status) {
        this.ble_bound_status = ble_bound_status;
    }


    public boolean isFirst_color_white() {
        return first_color_white;
    }

    public void setFirst_color_white(boolean first_color_white) {
        this.first_color_white = first_color_white;
    }


    public int getMash_random_color() {
        return mash_random_color;
    }

    /**
     * The colour ints are stored unchanged; how they are read as colours is up to the callers.
     */
    public void setMash_random_color(int mash_random_color) {
        this.mash_random_color = mash_random_color;
    }

    public int getMash_text_color() {
        return mash_text_color;
    }

    public void setMash_text_color(int mash_text_color) {
        this.mash_text_color = mash_text_color;
    }

    public String getApp_livestream_control() {
        return app_livestream_control;
    }

    /**
     * Livestream settings start as "" until the remote configuration fills them in.
     */
    public void setApp_livestream_control(String app_livestream_control) {
        this.app_livestream_control = app_livestream_control;
    }

    public String getApp_livestream_concertid() {
        return app_livestream_concertid;
    }

    public void setApp_livestream_concertid(String app_livestream_concertid) {
        this.app_livestream_concertid = app_livestream_concertid;
    }


}
