/*
 * Plain holder for one concert's details: an error code, identifiers, artist, device, name, date,
 * time, location, country code, seat-data flags, the QR flag, a picker URL and two poster URLs.
 * Each field has a getter and setter and is included in toString. The class does no parsing or
 * validation and keeps values exactly as set. SelectInputTypeActivity reads the name, location,
 * date, QR flag and first poster URL from the instance held by GlobalData.
 */
package kr.co.evvavel.jo1.network;

public class AppNetworkConcertItemDataModel {

    /**
     * An int field, so an instance whose code was never set reports 0.
     */
    int error_code;
    /**
     * nodename is the only public field. The rest are package-private, so classes in
     * kr.co.evvavel.jo1.network can assign them directly without the setters.
     */
    public String nodename;
    String concert_id;
    String concert_artist;
    String concert_device;
    String concert_name;
    /**
     * SelectInputTypeActivity cuts this text by position (year at 0-3, month at 5-6, day at 8-9),
     * so it must keep that fixed layout.
     */
    String concert_date;
    String concert_time;
    String concert_location;
    String concert_countrycode;

    /**
     * Both seat-data values are kept as text rather than boolean or date types; the class does not
     * interpret them.
     */
    String seatdata_existence;
    String seatdata_existencedate;

    /**
     * Also text. SelectInputTypeActivity shows the QR button only when this equals "true" exactly,
     * so values such as "TRUE" or "1" hide it.
     */
    String inputtype_qr;
    String picker_url;

    /**
     * Poster 1 is the image SelectInputTypeActivity loads with Glide and saves under "imgUrl".
     */
    String app_image_poster1_url;
    String app_image_poster2_url;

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

    public String getConcert_id() {
        return concert_id;
    }

    public void setConcert_id(String concert_id) {
        this.concert_id = concert_id;
    }

    public String getConcert_artist() {
        return concert_artist;
    }

    public void setConcert_artist(String concert_artist) {
        this.concert_artist = concert_artist;
    }

    public String getConcert_device() {
        return concert_device;
    }

    public void setConcert_device(String concert_device) {
        this.concert_device = concert_device;
    }

    public String getConcert_name() {
        return concert_name;
    }

    public void setConcert_name(String concert_name) {
        this.concert_name = concert_name;
    }

    public String getConcert_date() {
        return concert_date;
    }

    public void setConcert_date(String concert_date) {
        this.concert_date = concert_date;
    }

    public String getConcert_time() {
        return concert_time;
    }

    public void setConcert_time(String concert_time) {
        this.concert_time = concert_time;
    }

    public String getConcert_location() {
        return concert_location;
    }

    public void setConcert_location(String concert_location) {
        this.concert_location = concert_location;
    }

    public String getConcert_countrycode() {
        return concert_countrycode;
    }

    public void setConcert_countrycode(String concert_countrycode) {
        this.concert_countrycode = concert_countrycode;
    }

    public String getSeatdata_existence() {
        return seatdata_existence;
    }

    public void setSeatdata_existence(String seatdata_existence) {
        this.seatdata_existence = seatdata_existence;
    }

    public String getSeatdata_existencedate() {
        return seatdata_existencedate;
    }

    public void setSeatdata_existencedate(String seatdata_existencedate) {
        this.seatdata_existencedate = seatdata_existencedate;
    }

    public String getInputtype_qr() {
        return inputtype_qr;
    }

    public void setInputtype_qr(String inputtype_qr) {
        this.inputtype_qr = inputtype_qr;
    }

    public String getPicker_url() {
        return picker_url;
    }

    public void setPicker_url(String picker_url) {
        this.picker_url = picker_url;
    }

    public String getApp_image_poster1_url() {
        return app_image_poster1_url;
    }

    public void setApp_image_poster1_url(String app_image_poster1_url) {
        this.app_image_poster1_url = app_image_poster1_url;
    }

    public String getApp_image_poster2_url() {
        return app_image_poster2_url;
    }

    public void setApp_image_poster2_url(String app_image_poster2_url) {
        this.app_image_poster2_url = app_image_poster2_url;
    }

    /**
     * String fields print inside single quotes and error_code prints bare, so a field that was
     * never set shows as 'null'.
     */
    @Override
    public String toString() {
        return "AppNetworkConcertItemDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", concert_id='" + concert_id + '\'' +
                ", concert_artist='" + concert_artist + '\'' +
                ", concert_device='" + concert_device + '\'' +
                ", concert_name='" + concert_name + '\'' +
                ", concert_date='" + concert_date + '\'' +
                ", concert_time='" + concert_time + '\'' +
                ", concert_location='" + concert_location + '\'' +
                ", concert_countrycode='" + concert_countrycode + '\'' +
                ", seatdata_existence='" + seatdata_existence + '\'' +
                ", seatdata_existencedate='" + seatdata_existencedate + '\'' +
                ", inputtype_qr='" + inputtype_qr + '\'' +
                ", picker_url='" + picker_url + '\'' +
                ", app_image_poster1_url='" + app_image_poster1_url + '\'' +
                ", app_image_poster2_url='" + app_image_poster2_url + '\'' +
                '}';
    }
}
