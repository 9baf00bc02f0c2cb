/*
 * Fetches one JSON document over HTTP GET in the background and turns it into a list of data
 * models for whichever of five screens started it. A constructor records the calling activity, the
 * URL and a node name. The activity type becomes the activity_who selector that onPreExecute and
 * onPostExecute branch on. The node name picks which of four parsers reads the body and which of
 * four result lists is returned. doInBackground downloads the body and folds every failure into a
 * numeric error code; it then either parses the body or returns a one-element list carrying that
 * code, and the picker and seat parsers also write into the shared GlobalData singleton.
 * onPostExecute closes any showing progress dialog and hands a non-empty list to the activity's
 * callBackData.
 */
package kr.co.evvavel.jo1.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.SplashLogoActivity;
import kr.co.evvavel.jo1.concert.ConcertItemListActivity;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.inputtype.InputManualActivity;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivity;
import kr.co.evvavel.jo1.sideviews.TicketCheckActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The raw ArrayList result type lets one task return any of the four model lists. Its element type
 * depends on nodename, so a receiver of callBackData must know which request it made. As with any
 * AsyncTask, an instance can be executed only once, so its list fields start empty for each
 * request.
 */
public class GetNetworkDataTask extends AsyncTask<String, String, ArrayList> {
    /**
     * Used as the log tag for JSON parse errors in the four parsers.
     */
    private String TAG = GetNetworkDataTask.class.getSimpleName();
    /**
     * Exactly one of these five activity fields is set, by whichever constructor was called; the
     * others stay null. Every use must therefore go through the matching activity_who check.
     */
    private SplashLogoActivity splashLogoActivity;
    private ConcertItemListActivity concertItemListActivity;
    private InputManualActivity inputManualActivity;
    private SelectInputTypeActivity selectInputTypeActivity;
    private TicketCheckActivity ticketCheckActivity;
    /**
     * Built in onPreExecute for every caller but shown only for InputManualActivity. The parsers
     * and onPostExecute dismiss it only when isShowing is true.
     */
    private ProgressDialog pDialog;

    /**
     * Process-wide shared state; the picker and seat paths write to it from doInBackground as well
     * as returning their lists.
     */
    GlobalData globalData = GlobalData.getInstance();

    /**
     * Must be non-null: two constructors call toString on it for logging, and doInBackground
     * builds a URL from it.
     */
    String url_link;
    /**
     * Selects the parser in doInBackground. It is also the JSON key of the row array for the
     * concert, picker and seat parsers, so it must match the server's top-level key. A null value
     * throws from the string switch.
     */
    String nodename;
    /**
     * Both values are milliseconds, passed to setConnectTimeout and setReadTimeout; exceeding
     * either surfaces as SocketTimeoutException, which becomes error code 3.
     */
    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 25000;

    /**
     * Allocated only by the InputManualActivity constructor.
     */
    ArrayList<HashMap<String, String>> contactList;

    /**
     * One result list per node name. A task fills and returns only the list that matches its own
     * nodename.
     */
    ArrayList<AppNetworkPickerDataModel> appNetworkPickerDataModelArrayList = new ArrayList<>();
    ArrayList<AppNetworkSplashLogoDataModel> appNetworkSplashLogoDataModelArrayList = new ArrayList<>();
    ArrayList<AppNetworkConcertItemDataModel> appNetworkConcertItemDataModelArrayList = new ArrayList<>();
    ArrayList<AppNetworkSeatDataModel> appNetworkSeatDataModelArrayList = new ArrayList<>();
    /**
     * A field rather than a local so the finally block can reach it; it stays null if
     * openConnection never succeeded.
     */
    HttpURLConnection conn;
    /**
     * Holds 1 for manual input, 2 for the concert list, 3 for splash, 4 for input-type selection
     * and 5 for ticket check. The constructors set it, and onPreExecute and onPostExecute read it.
     */
    int activity_who = 0;

    /**
     * Each constructor stores the caller in its own field and tags it with activity_who. This one
     * also logs the URL, so a null url_in fails here rather than later in doInBackground.
     */
    public GetNetworkDataTask(SplashLogoActivity arg, String url_in, String nodename_in) {
        splashLogoActivity = arg;
        url_link = url_in;
        Log.d("url_link", url_link.toString());
        nodename = nodename_in;
        activity_who = 3;
    }

    /**
     * Same setup as the others, without logging, so a null url_in surfaces only when
     * doInBackground builds the URL.
     */
    public GetNetworkDataTask(ConcertItemListActivity arg, String url_in, String nodename_in) {
        concertItemListActivity = arg;
        url_link = url_in;
        nodename = nodename_in;
        activity_who = 2;
    }

    /**
     * Besides the common setup, this one logs the URL and allocates contactList.
     */
    public GetNetworkDataTask(InputManualActivity arg, String url_in, String nodename_in) {
        inputManualActivity = arg;
        url_link = url_in;
        Log.d("url_link", url_link.toString());
        nodename = nodename_in;
        contactList = new ArrayList<>();
        activity_who = 1;
    }

    /**
     * Same setup, tagged 4.
     */
    public GetNetworkDataTask(SelectInputTypeActivity arg, String url_in, String nodename_in) {
        selectInputTypeActivity = arg;
        url_link = url_in;
        nodename = nodename_in;
        activity_who = 4;
    }

    /**
     * Same setup, tagged 5.
     */
    public GetNetworkDataTask(TicketCheckActivity arg, String url_in, String nodename_in) {
        ticketCheckActivity = arg;
        url_link = url_in;
        nodename = nodename_in;
        activity_who = 5;
    }


    /**
     * Assigned in doInBackground from url_link just before the connection is opened.
     */
    URL url = null;
    /**
     * Runs on the UI thread before doInBackground. Every branch builds a non-cancelable dialog
     * with the same title and loading text from the caller's resources. Only branch 1 calls
     * show(), so for the other four callers the dialog exists but never appears, and later
     * isShowing checks find it hidden.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Showing progress dialog
        if(activity_who==1) {
            pDialog = new ProgressDialog(inputManualActivity);
            // Back presses cannot close it, so it stays up until the code dismisses it.
            pDialog.setCancelable(false);
            pDialog.setTitle(inputManualActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(inputManualActivity.getResources().getString(R.string.gndt_dialog_info_loading));
            pDialog.show();
        }else if(activity_who==2){
            // From here on the dialog is configured but not shown.
            pDialog = new ProgressDialog(concertItemListActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(concertItemListActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(concertItemListActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        }else if(activity_who==3) {
            pDialog = new ProgressDialog(splashLogoActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(splashLogoActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(splashLogoActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        }else if(activity_who==4) {
            pDialog = new ProgressDialog(selectInputTypeActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(selectInputTypeActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(selectInputTypeActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        }else if(activity_who==5) {
            pDialog = new ProgressDialog(ticketCheckActivity);
            pDialog.setCancelable(false);
            pDialog.setTitle(ticketCheckActivity.getResources().getString(R.string.gndt_dialog_info_title));
            pDialog.setMessage(ticketCheckActivity.getResources().getString(R.string.gndt_dialog_info_loading));
        }
    }

    @Override
    protected ArrayList doInBackground(String... arg0) {
        // The code is overwritten by later steps, so only the last failure seen is reported.
        int error_code = 0; // 0=성공(정상),1=실패(응답코드 200 아님),2=UnknownHostException,3=SocketTimeoutException,4=기타 Exception,5=JSONException 에러(Json 파싱 실패)

        // Starts empty, so a 200 with an empty body reaches the parser as an empty string and
        // fails JSON parsing as code 5. The parsers' null branch is therefore not reached from
        // here.
        String response="";

        // Placeholders used only on failure to carry the error code; on success each parser
        // creates its own models.
        AppNetworkPickerDataModel appNetworkPickerDataModel = new AppNetworkPickerDataModel();
        AppNetworkSplashLogoDataModel appNetworkSplashLogoDataModel = new AppNetworkSplashLogoDataModel();
        AppNetworkConcertItemDataModel appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();
        AppNetworkSeatDataModel appNetworkSeatDataModel = new AppNetworkSeatDataModel();

        try {
            // A failure in this block sets code 4 but does not stop the method; the second try
            // still runs.
            url = new URL(url_link);
            conn = (HttpURLConnection) url.openConnection();
            // The read timeout applies to each wait for data, not to the whole download.
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
        } catch (MalformedURLException e) {
            // A failed setup is answered like any other failure: one model with error code 4.
            e.printStackTrace();
            error_code = 4;
        } catch (ProtocolException e) {
            e.printStackTrace();
            error_code = 4;
        } catch (IOException e) {
            e.printStackTrace();
            error_code = 4;
        }

        // This block runs even after a setup failure. With conn null, getResponseCode throws
        // NullPointerException, which lands in the generic catch and keeps code 4. If conn was
        // created but setRequestMethod failed, a later 200 leaves the earlier 4 in place, while a
        // timeout, unknown host or non-200 overwrites it.
        try {
            // The request is actually sent here, so DNS failures and connect timeouts surface from
            // this call.
            int responseCode=conn.getResponseCode();
            // Only 200 counts as success; any other status, such as 201 or 404, becomes code 1 and
            // the body is not read.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                // readLine drops line terminators, so the lines are joined without separators.
                // JSON whitespace between tokens is optional, so the parse is unaffected. Bytes
                // are decoded with the default charset.
                BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
            }else{
                error_code = 1;
            }
        } catch (SocketTimeoutException e) {
            error_code = 3;
        } catch (UnknownHostException ee) {
            error_code = 2;
        } catch (Exception e) {
            Log.d("http_okhttperro", "2:" + e);
            error_code = 4;
            e.printStackTrace();
        }
        finally {
            // conn is null when the URL or the connection could not be made.
            if (conn != null) conn.disconnect();
            // The returns sit inside finally, so the result is decided here whatever the try
            // blocks did.
            switch (nodename) {
                case "intro":
                    // Within each case, the branches for codes 3 and 2 do the same as the final
                    // else: one model carrying error_code. For example, an UnknownHostException
                    // gives a single-element list whose model has code 2.
                    if (error_code==0)
                        json_intro(response);
                    else if(error_code==3){
                        appNetworkSplashLogoDataModel.setError_code(3);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                    }else if(error_code==2){
                        appNetworkSplashLogoDataModel.setError_code(2);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                    } else{
                        appNetworkSplashLogoDataModel.setError_code(error_code);
                        appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                    }
                    // On success this list holds whatever json_intro appended: one model, with
                    // code 5 if parsing failed.
                    return appNetworkSplashLogoDataModelArrayList;
                // The network switch in GlobalData is set before parsing, so it is updated even if
                // the body then fails to parse.
                case "PickerInfo":
                    if (error_code==0) {
                        globalData.setNetworkswitch(globalData.NETWORKSWITCH_PICKERDATA);
                        json_pickerinfo(response);
                    }else if(error_code==3){
                        appNetworkPickerDataModel.setError_code(3);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                    }else if(error_code==2){
                        appNetworkPickerDataModel.setError_code(2);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                    } else{
                        appNetworkPickerDataModel.setError_code(error_code);
                        appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                    }
                    // Holds one model per picker row, the error model, or nothing if the row array
                    // was empty.
                    return appNetworkPickerDataModelArrayList;
                case "concert":
                    if (error_code==0)
                        json_concert(response);
                    else if(error_code==3){
                        appNetworkConcertItemDataModel.setError_code(3);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                    }else if(error_code==2){
                        appNetworkConcertItemDataModel.setError_code(2);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                    } else{
                        appNetworkConcertItemDataModel.setError_code(error_code);
                        appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                    }
                    return appNetworkConcertItemDataModelArrayList;
                case "seatdata":
                    // As in PickerInfo, the switch is set before parsing and stays set if parsing
                    // fails.
                    if (error_code==0){
                        globalData.setNetworkswitch(globalData.NETWORKSWITCH_SEATDATA);
                        json_seatdata(response);
                    }
                    else if(error_code==3){
                        appNetworkSeatDataModel.setError_code(3);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                    }else if(error_code==2){
                        appNetworkSeatDataModel.setError_code(2);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                    } else{
                        appNetworkSeatDataModel.setError_code(error_code);
                        appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                    }
                    return appNetworkSeatDataModelArrayList;
                // Any other node name breaks out and reaches the final return null, which
                // onPostExecute treats as no result.
                default:

                    break;
            }
        }

        // Reached only through the default case, since every known node name returns from inside
        // finally.
        return null;
    }

    /**
     * Runs on the UI thread with the result of doInBackground. For a non-empty list, each branch
     * closes the dialog only if the activity is not finishing and the dialog is showing. It then
     * calls callBackData even when the activity is finishing.
     */
    @Override
    protected void onPostExecute(ArrayList json) {
        // A null or empty list gets no callback. That covers an unknown nodename and a successful
        // response whose array node has zero rows; the progress dialog is closed all the same.
        if(json!=null && !json.isEmpty()){
            if(activity_who==1){
                // Dismissal is skipped while the activity is finishing; the callback below still
                // runs.
                if (!inputManualActivity.isFinishing()){
                    if((pDialog!=null)&&(pDialog.isShowing())){
                        pDialog.dismiss();
                    }
                }
                // callBackData receives the raw list. Its element type is set by nodename, not by
                // which activity started the task.
                inputManualActivity.callBackData(json);
            }else if(activity_who==2) {
                if (!concertItemListActivity.isFinishing()) {
                    if ((pDialog != null) && (pDialog.isShowing())) {
                        pDialog.dismiss();
                    }
                }
                concertItemListActivity.callBackData(json);
            }else if(activity_who==3){
                if (!splashLogoActivity.isFinishing()){
                    if((pDialog!=null)&&(pDialog.isShowing())){
                        pDialog.dismiss();
                    }
                }
                splashLogoActivity.callBackData(json);
            }else if(activity_who==4) {
                if (!selectInputTypeActivity.isFinishing()) {
                    if ((pDialog != null) && (pDialog.isShowing())) {
                        pDialog.dismiss();
                    }
                }
                selectInputTypeActivity.callBackData(json);
            }else if(activity_who==5) {
                if (!ticketCheckActivity.isFinishing()) {
                    if ((pDialog != null) && (pDialog.isShowing())) {
                        pDialog.dismiss();
                    }
                }
                ticketCheckActivity.callBackData(json);
            }
        } else if (activity_who == 1 && !inputManualActivity.isFinishing() && (pDialog != null) && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Parses the intro object into exactly one model, appended to the splash list. Each required
     * key is read with getString or getJSONArray, so a missing or wrongly typed key throws
     * JSONException, and the single model carries code 5 instead. Only app_main_notice is
     * optional.
     */
    public void json_intro(String json) {

        AppNetworkSplashLogoDataModel appNetworkSplashLogoDataModel = new AppNetworkSplashLogoDataModel();

        // Always true when called from doInBackground, since response is never null there.
        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // The fields live under a fixed intro key, not under nodename as in the other
                // parsers.
                JSONObject jsonObjSplash=jsonObj.getJSONObject("intro");
                String app_main_url = jsonObjSplash.getString("app_main_url");
                String app_artist_url = jsonObjSplash.getString("app_artist_url");
                String app_sub1_url = jsonObjSplash.getString("app_sub1_url");
                String app_sub2_url = jsonObjSplash.getString("app_sub2_url");
                String app_concert_list_url = jsonObjSplash.getString("app_concert_list_url");
                String app_intro_ver_url = jsonObjSplash.getString("app_intro_ver_url");
                String app_version_control = jsonObjSplash.getString("app_version_control");
                // app_version must be a JSON array; any other type fails the whole parse.
                JSONArray app_version = jsonObjSplash.getJSONArray("app_version");
                String app_android_version = jsonObjSplash.getString("app_android_version");
                String app_android_url_market = jsonObjSplash.getString("app_android_url_market");
                String app_notice_concert_status = jsonObjSplash.getString("app_notice_concert_status");
                String app_notice_concert_text = jsonObjSplash.getString("app_notice_concert_text");
                String app_notice_self_status = jsonObjSplash.getString("app_notice_self_status");
                String app_notice_self_text = jsonObjSplash.getString("app_notice_self_text");
                String app_image_concertlist_url = jsonObjSplash.getString("app_image_concertlist_url");
                String app_livestream_control = jsonObjSplash.getString("app_livestream_control");
                String app_livestream_concertid = jsonObjSplash.getString("app_livestream_concertid");

                // Defaults to an empty array, but the setter below runs only when the key exists;
                // otherwise setApp_main_notice is never called.
                JSONArray app_main_notice_array = new JSONArray();
                if(jsonObjSplash.has("app_main_notice")) {
                    app_main_notice_array = jsonObjSplash.getJSONArray("app_main_notice");
                }

                appNetworkSplashLogoDataModel.setApp_main_url(app_main_url);
                appNetworkSplashLogoDataModel.setApp_artist_url(app_artist_url);
                appNetworkSplashLogoDataModel.setApp_sub1_url(app_sub1_url);
                appNetworkSplashLogoDataModel.setApp_sub2_url(app_sub2_url);
                appNetworkSplashLogoDataModel.setApp_concert_list_url(app_concert_list_url);
                appNetworkSplashLogoDataModel.setApp_intro_ver_url(app_intro_ver_url);
                appNetworkSplashLogoDataModel.setApp_version_control(app_version_control);
                appNetworkSplashLogoDataModel.setApp_version(app_version);
                appNetworkSplashLogoDataModel.setApp_android_version(app_android_version);
                appNetworkSplashLogoDataModel.setApp_android_url_market(app_android_url_market);
                appNetworkSplashLogoDataModel.setApp_notice_concert_status(app_notice_concert_status);
                appNetworkSplashLogoDataModel.setApp_notice_concert_text(app_notice_concert_text);
                appNetworkSplashLogoDataModel.setApp_notice_self_status(app_notice_self_status);
                appNetworkSplashLogoDataModel.setApp_notice_self_text(app_notice_self_text);
                appNetworkSplashLogoDataModel.setApp_image_concertlist_url(app_image_concertlist_url);
                appNetworkSplashLogoDataModel.setApp_livestream_control(app_livestream_control);
                appNetworkSplashLogoDataModel.setApp_livestream_concertid(app_livestream_concertid);
                if(jsonObjSplash.has("app_main_notice")) {
                    appNetworkSplashLogoDataModel.setApp_main_notice(app_main_notice_array);
                }

                // Reached only after every read succeeded, so the list holds one complete model.
                appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
            } catch (final JSONException e) {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                appNetworkSplashLogoDataModel.setError_code(5);
                appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Same outcome as a parse failure: one model with code 5.
            appNetworkSplashLogoDataModel.setError_code(5);
            appNetworkSplashLogoDataModelArrayList.add(appNetworkSplashLogoDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Builds one model per element of the array under nodename, and each element needs all
     * fourteen string keys. An empty array yields an empty list, for which onPostExecute makes no
     * callback.
     */
    public void json_concert(String json) {

        AppNetworkConcertItemDataModel appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Getting JSON Array node
                JSONArray rows = jsonObj.getJSONArray(nodename);
                if (rows != null) {
                    if (rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            // A fresh model for each row. The variable declared outside the loop
                            // keeps pointing at the current row so the catch can tag it.
                            appNetworkConcertItemDataModel = new AppNetworkConcertItemDataModel();
                            JSONObject c = rows.getJSONObject(i);
                            String concert_id = c.getString("concert_id");
                            String concert_artist = c.getString("concert_artist");
                            String concert_device = c.getString("concert_device");
                            String concert_name = c.getString("concert_name");
                            String concert_date = c.getString("concert_date");
                            String concert_time = c.getString("concert_time");
                            String concert_location = c.getString("concert_location");
                            String concert_countrycode = c.getString("concert_countrycode");
                            String seatdata_existence = c.getString("seatdata_existence");
                            String seatdata_existencedate = c.getString("seatdata_existencedate");
                            String inputtype_qr = c.getString("inputtype_qr");
                            String picker_url = c.getString("picker_url");
                            String app_image_poster1_url = c.getString("app_image_poster1_url");
                            String app_image_poster2_url = c.getString("app_image_poster2_url");

                            appNetworkConcertItemDataModel.setConcert_id(concert_id);
                            appNetworkConcertItemDataModel.setConcert_artist(concert_artist);
                            appNetworkConcertItemDataModel.setConcert_device(concert_device);
                            appNetworkConcertItemDataModel.setConcert_name(concert_name);
                            appNetworkConcertItemDataModel.setConcert_date(concert_date);
                            appNetworkConcertItemDataModel.setConcert_time(concert_time);
                            appNetworkConcertItemDataModel.setConcert_location(concert_location);
                            appNetworkConcertItemDataModel.setConcert_countrycode(concert_countrycode);
                            appNetworkConcertItemDataModel.setSeatdata_existence(seatdata_existence);
                            appNetworkConcertItemDataModel.setSeatdata_existencedate(seatdata_existencedate);
                            appNetworkConcertItemDataModel.setInputtype_qr(inputtype_qr);
                            appNetworkConcertItemDataModel.setPicker_url(picker_url);
                            appNetworkConcertItemDataModel.setApp_image_poster1_url(app_image_poster1_url);
                            appNetworkConcertItemDataModel.setApp_image_poster2_url(app_image_poster2_url);
                            // Each row records the node name it came from.
                            appNetworkConcertItemDataModel.setNodename(nodename);

                            // Added only after all of the row's reads and setters succeed.
                            appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                        }
                    }
                }
            } catch (final JSONException e) {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                appNetworkConcertItemDataModel.setError_code(5);
                appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkConcertItemDataModel.setError_code(5);
            appNetworkConcertItemDataModelArrayList.add(appNetworkConcertItemDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Each row becomes one model holding ten labels and ten matrices, read from PickerLabel1 to 10
     * and PickerArray1 to 10 by the same number. Unlike the other parsers, this one uses opt
     * accessors. A missing label becomes an empty string, and a missing or non-array PickerArray
     * becomes a null matrix. Both lists therefore always have ten entries, with position n-1
     * matching key n.
     */
    public void json_pickerinfo(String json) {

        AppNetworkPickerDataModel appNetworkPickerDataModel = new AppNetworkPickerDataModel();

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Getting JSON Array node
                JSONArray rows = jsonObj.getJSONArray(nodename);
                if (rows != null) {
                    if (rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            appNetworkPickerDataModel = new AppNetworkPickerDataModel();
                            // Both lists are created afresh for each row, so no model shares them
                            // with another.
                            ArrayList<String> appNetworkPickerDataModelPicker_label_ArrayList = new ArrayList<>();
                            ArrayList<String[][]> appNetworkPickerDataModelPicker_matrix_ArrayList = new ArrayList<>();
                            JSONObject c = rows.getJSONObject(i);
                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel1"));
                            // For example, PickerArray1 holding "A:1" and "B" gives the matrix
                            // [[A,1],[B,B]] at position 0.
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray1")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel2"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray2")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel3"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray3")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel4"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray4")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel5"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray5")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel6"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray6")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel7"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray7")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel8"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray8")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel9"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray9")));

                            appNetworkPickerDataModelPicker_label_ArrayList.add(c.optString("PickerLabel10"));
                            appNetworkPickerDataModelPicker_matrix_ArrayList.add(toMatrixArray(c.optJSONArray("PickerArray10")));

                            // Labels and matrices are stored as two parallel lists; index i of one
                            // belongs with index i of the other.
                            appNetworkPickerDataModel.setPicker_label(appNetworkPickerDataModelPicker_label_ArrayList);
                            appNetworkPickerDataModel.setPicker_matrix(appNetworkPickerDataModelPicker_matrix_ArrayList);
                            appNetworkPickerDataModel.setNodename(nodename);

                            appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);

                                // Logs the total row count and the raw row once for every row.
                                Log.d("network", "ContectsLength:" + rows.length() + "/" + "DATA2:" + c.toString());
                        }
                    }
                }
            } catch (final JSONException e) {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                appNetworkPickerDataModel.setError_code(5);
                appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkPickerDataModel.setError_code(5);
            appNetworkPickerDataModelArrayList.add(appNetworkPickerDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Maps each row's concertno and a1 to a53 into a 54-slot array and then onto named model
     * fields, and also reads id, barcodeid, desc and data1 to data10. Every key is required
     * through getString, so one missing key in any row ends the parse with a code-5 model. Each
     * row's array and model are also handed to GlobalData.
     */
    public void json_seatdata(String json) {

        AppNetworkSeatDataModel appNetworkSeatDataModel = new AppNetworkSeatDataModel();

        if (json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // Getting JSON Array node
                JSONArray rows = jsonObj.getJSONArray(nodename);
                if (rows != null) {
                    if (rows.length() > 0) {
                        // Allocated once, outside the loop, and never reset. Each row overwrites
                        // the same 54 slots, and the same array instance goes to setSeatdataArray
                        // on every pass, so after the loop it holds the last row's values. Slot 0
                        // is concertno and slot n is an for n from 1 to 53.
                        String[] seatdataArray = new String[54];
                        for (int i = 0; i < rows.length(); i++) {
                            appNetworkSeatDataModel = new AppNetworkSeatDataModel();
                            JSONObject c = rows.getJSONObject(i);
                            // The id is kept apart from the array and goes only to the model.
                            String id_tmp = c.getString("id");
                            seatdataArray[0] = c.getString("concertno");
                            seatdataArray[1] = c.getString("a1");
                            seatdataArray[2] = c.getString("a2");
                            seatdataArray[3] = c.getString("a3");
                            seatdataArray[4] = c.getString("a4");
                            seatdataArray[5] = c.getString("a5");
                            seatdataArray[6] = c.getString("a6");
                            seatdataArray[7] = c.getString("a7");
                            seatdataArray[8] = c.getString("a8");
                            seatdataArray[9] = c.getString("a9");
                            seatdataArray[10] = c.getString("a10");
                            seatdataArray[11] = c.getString("a11");
                            seatdataArray[12] = c.getString("a12");
                            seatdataArray[13] = c.getString("a13");
                            seatdataArray[14] = c.getString("a14");
                            seatdataArray[15] = c.getString("a15");
                            seatdataArray[16] = c.getString("a16");
                            seatdataArray[17] = c.getString("a17");
                            seatdataArray[18] = c.getString("a18");
                            seatdataArray[19] = c.getString("a19");
                            seatdataArray[20] = c.getString("a20");
                            seatdataArray[21] = c.getString("a21");
                            seatdataArray[22] = c.getString("a22");
                            seatdataArray[23] = c.getString("a23");
                            seatdataArray[24] = c.getString("a24");
                            seatdataArray[25] = c.getString("a25");
                            seatdataArray[26] = c.getString("a26");
                            seatdataArray[27] = c.getString("a27");
                            seatdataArray[28] = c.getString("a28");
                            seatdataArray[29] = c.getString("a29");
                            seatdataArray[30] = c.getString("a30");
                            seatdataArray[31] = c.getString("a31");
                            seatdataArray[32] = c.getString("a32");
                            seatdataArray[33] = c.getString("a33");
                            seatdataArray[34] = c.getString("a34");
                            seatdataArray[35] = c.getString("a35");
                            seatdataArray[36] = c.getString("a36");
                            seatdataArray[37] = c.getString("a37");
                            seatdataArray[38] = c.getString("a38");
                            seatdataArray[39] = c.getString("a39");
                            seatdataArray[40] = c.getString("a40");
                            seatdataArray[41] = c.getString("a41");
                            seatdataArray[42] = c.getString("a42");
                            seatdataArray[43] = c.getString("a43");
                            seatdataArray[44] = c.getString("a44");
                            seatdataArray[45] = c.getString("a45");
                            seatdataArray[46] = c.getString("a46");
                            seatdataArray[47] = c.getString("a47");
                            seatdataArray[48] = c.getString("a48");
                            seatdataArray[49] = c.getString("a49");
                            seatdataArray[50] = c.getString("a50");
                            seatdataArray[51] = c.getString("a51");
                            seatdataArray[52] = c.getString("a52");
                            seatdataArray[53] = c.getString("a53");
                            // Called before barcodeid and the data keys are read, so a row that
                            // later fails on one of those has already sent its seat values to
                            // GlobalData.
                            globalData.setSeatdataArray(seatdataArray);

                            String barcodeid = c.getString("barcodeid");
                            String desc = c.getString("desc");
                            String data1 = c.getString("data1");
                            String data2 = c.getString("data2");
                            String data3 = c.getString("data3");
                            String data4 = c.getString("data4");
                            String data5 = c.getString("data5");
                            String data6 = c.getString("data6");
                            String data7 = c.getString("data7");
                            String data8 = c.getString("data8");
                            String data9 = c.getString("data9");
                            String data10 = c.getString("data10");

                            appNetworkSeatDataModel.setId(id_tmp);
                            appNetworkSeatDataModel.setConcertno(seatdataArray[0]);
                            // Slots map in this order: a1 to X2, a2 to X1, a3 to X2e, a4 to X1e,
                            // a5 to Y2, a6 to Y1, a7 to Y2e, a8 to Y1e, then a9 to a11 to Textx,
                            // Textxe and Texty.
                            appNetworkSeatDataModel.setX2(seatdataArray[1]);
                            appNetworkSeatDataModel.setX1(seatdataArray[2]);
                            appNetworkSeatDataModel.setX2e(seatdataArray[3]);
                            appNetworkSeatDataModel.setX1e(seatdataArray[4]);
                            appNetworkSeatDataModel.setY2(seatdataArray[5]);
                            appNetworkSeatDataModel.setY1(seatdataArray[6]);
                            appNetworkSeatDataModel.setY2e(seatdataArray[7]);
                            appNetworkSeatDataModel.setY1e(seatdataArray[8]);
                            appNetworkSeatDataModel.setTextx(seatdataArray[9]);
                            appNetworkSeatDataModel.setTextxe(seatdataArray[10]);
                            appNetworkSeatDataModel.setTexty(seatdataArray[11]);
                            // Slots 12 and 13 go to Gx and Gy. Slots 14 to 53 go to G1 to G40, so
                            // Gn takes slot n+13; for example, a14 is G1 and a53 is G40.
                            appNetworkSeatDataModel.setGx(seatdataArray[12]);
                            appNetworkSeatDataModel.setGy(seatdataArray[13]);
                            appNetworkSeatDataModel.setG1(seatdataArray[14]);
                            appNetworkSeatDataModel.setG2(seatdataArray[15]);
                            appNetworkSeatDataModel.setG3(seatdataArray[16]);
                            appNetworkSeatDataModel.setG4(seatdataArray[17]);
                            appNetworkSeatDataModel.setG5(seatdataArray[18]);
                            appNetworkSeatDataModel.setG6(seatdataArray[19]);
                            appNetworkSeatDataModel.setG7(seatdataArray[20]);
                            appNetworkSeatDataModel.setG8(seatdataArray[21]);
                            appNetworkSeatDataModel.setG9(seatdataArray[22]);
                            appNetworkSeatDataModel.setG10(seatdataArray[23]);
                            appNetworkSeatDataModel.setG11(seatdataArray[24]);
                            appNetworkSeatDataModel.setG12(seatdataArray[25]);
                            appNetworkSeatDataModel.setG13(seatdataArray[26]);
                            appNetworkSeatDataModel.setG14(seatdataArray[27]);
                            appNetworkSeatDataModel.setG15(seatdataArray[28]);
                            appNetworkSeatDataModel.setG16(seatdataArray[29]);
                            appNetworkSeatDataModel.setG17(seatdataArray[30]);
                            appNetworkSeatDataModel.setG18(seatdataArray[31]);
                            appNetworkSeatDataModel.setG19(seatdataArray[32]);
                            appNetworkSeatDataModel.setG20(seatdataArray[33]);
                            appNetworkSeatDataModel.setG21(seatdataArray[34]);
                            appNetworkSeatDataModel.setG22(seatdataArray[35]);
                            appNetworkSeatDataModel.setG23(seatdataArray[36]);
                            appNetworkSeatDataModel.setG24(seatdataArray[37]);
                            appNetworkSeatDataModel.setG25(seatdataArray[38]);
                            appNetworkSeatDataModel.setG26(seatdataArray[39]);
                            appNetworkSeatDataModel.setG27(seatdataArray[40]);
                            appNetworkSeatDataModel.setG28(seatdataArray[41]);
                            appNetworkSeatDataModel.setG29(seatdataArray[42]);
                            appNetworkSeatDataModel.setG30(seatdataArray[43]);
                            appNetworkSeatDataModel.setG31(seatdataArray[44]);
                            appNetworkSeatDataModel.setG32(seatdataArray[45]);
                            appNetworkSeatDataModel.setG33(seatdataArray[46]);
                            appNetworkSeatDataModel.setG34(seatdataArray[47]);
                            appNetworkSeatDataModel.setG35(seatdataArray[48]);
                            appNetworkSeatDataModel.setG36(seatdataArray[49]);
                            appNetworkSeatDataModel.setG37(seatdataArray[50]);
                            appNetworkSeatDataModel.setG38(seatdataArray[51]);
                            appNetworkSeatDataModel.setG39(seatdataArray[52]);
                            appNetworkSeatDataModel.setG40(seatdataArray[53]);
                            appNetworkSeatDataModel.setBarcodeid(barcodeid);
                            appNetworkSeatDataModel.setDesc(desc);
                            appNetworkSeatDataModel.setSdata1(data1);
                            appNetworkSeatDataModel.setSdata2(data2);
                            appNetworkSeatDataModel.setSdata3(data3);
                            appNetworkSeatDataModel.setSdata4(data4);
                            appNetworkSeatDataModel.setSdata5(data5);
                            appNetworkSeatDataModel.setSdata6(data6);
                            appNetworkSeatDataModel.setSdata7(data7);
                            appNetworkSeatDataModel.setSdata8(data8);
                            appNetworkSeatDataModel.setSdata9(data9);
                            appNetworkSeatDataModel.setSdata10(data10);
                            appNetworkSeatDataModel.setNodename(nodename);
                            // Called once per row, so with several rows GlobalData is handed each
                            // model in turn, ending with the last.
                            globalData.setSeatDataModel(appNetworkSeatDataModel);
                            appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                        }
                    }
                }
            } catch (final JSONException e) {
                if ((pDialog != null) && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                appNetworkSeatDataModel.setError_code(5);
                appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
                Log.e(TAG, "Json parsing error: " + e.getMessage());
            }

        } else {
            if ((pDialog != null) && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            appNetworkSeatDataModel.setError_code(5);
            appNetworkSeatDataModelArrayList.add(appNetworkSeatDataModel);
            Log.e(TAG, "Couldn't get json from server no data");
        }
    }

    /**
     * Returns null for null input; otherwise it returns one string per element, in order.
     * optString turns a non-string element into its text, so the number 5 becomes "5".
     */
    public static String[] toStringArray(JSONArray array) {
        if(array==null)
            return null;

        String[] arr=new String[array.length()];
        for(int i=0; i<arr.length; i++) {
            arr[i]=array.optString(i);
        }
        return arr;
    }

    // "a:b" 형식은 [a, b]로 나누고, 그 외는 같은 값을 두 칸에 넣는다
    public static String[][]
    toMatrixArray(JSONArray array) {
            // A null input, which json_pickerinfo passes for a missing PickerArray key, yields a
            // null matrix.
            if(array==null)
                return null;
            String Matrix_tmp[] = toStringArray(array);
            // Every row is preallocated with two slots. The colon branch replaces the whole row
            // with the result of split, so that row's length follows split, not 2.
            String Matrix[][]=new String[array.length()][2];
            int i=0;
            for(String s : Matrix_tmp) {
                // matches needs the whole string to fit, and the dot does not match line breaks,
                // so a value with a line break is taken as a plain value even if it holds a colon.
                if(s.matches(".*[:].*")){
                    // "A:B" gives [A, B] and "A:B:C" gives three entries. "A:" gives only [A]
                    // because split drops trailing empty strings, and ":B" gives an empty first
                    // entry followed by B.
                    Matrix[i]=s.split(":");
                }else{
                    // A value without a colon fills both slots, so "B" becomes [B, B].
                    Matrix[i][0]=s;
                    Matrix[i][1]=s;
                }
                i++;
            }
        // Logs the full matrix on every call.
        Log.d("Matrix", "matirx:"+ Arrays.deepToString(Matrix));
        return Matrix;

    }

}
