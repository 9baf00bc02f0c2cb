/*
 * Keeps one lazily created instance whose public fields serve as a shared board between screens.
 * One screen sets a value and a later screen reads the same reference, with no copying and no
 * notice of changes. The accessors only read and write those fields; getConcertId is the one
 * exception, since it reaches into the concert model.
 */
package kr.co.evvavel.jo1.global;

import java.util.ArrayList;

import kr.co.evvavel.jo1.network.AppNetworkConcertItemDataModel;
import kr.co.evvavel.jo1.network.AppNetworkSeatDataModel;
import kr.co.evvavel.jo1.network.AppNetworkSplashLogoDataModel;

/**
 * Process-wide holder for the data the screens pass on: the intro, the selected concert, the
 * selected picker rows, the seat looked up and the scanned ticket id.
 */
public class GlobalData {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GlobalData instance;

    /**
     * Values for networkswitch: which reply GetNetworkDataTask last parsed for InputManualActivity.
     */
    public int NETWORKSWITCH_PICKERDATA = 1;
    /**
     * These are instance fields, so they are read through getInstance() like the data they
     * describe.
     */
    public int NETWORKSWITCH_SEATDATA = 2;

    /**
     * Starts at 0, which matches neither code, until the first call to setNetworkswitch.
     */
    public int networkswitch;

    public AppNetworkSplashLogoDataModel splashLogoDataModel;
    public AppNetworkConcertItemDataModel concertItemDataModel;
    /**
     * One row per picker: {label, shown text, server code}.
     */
    public ArrayList<String[]> selectedTicketPickerDataArrayList;
    public AppNetworkSeatDataModel seatDataModel;
    /**
     * concertno, then a1..a53.
     */
    public String[] seatdataArray;
    public String ticketId;

    /**
     * synchronized, so two threads arriving first at the same time still share one instance.
     */
    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public int getNetworkswitch() {
        return networkswitch;
    }

    public void setNetworkswitch(int networkswitch) {
        this.networkswitch = networkswitch;
    }

    public AppNetworkSplashLogoDataModel getSplashLogoDataModel() {
        return splashLogoDataModel;
    }

    public void setSplashLogoDataModel(AppNetworkSplashLogoDataModel splashLogoDataModel) {
        this.splashLogoDataModel = splashLogoDataModel;
    }

    public AppNetworkConcertItemDataModel getConcertItemDataModel() {
        return concertItemDataModel;
    }

    public void setConcertItemDataModel(AppNetworkConcertItemDataModel concertItemDataModel) {
        this.concertItemDataModel = concertItemDataModel;
    }

    /**
     * The selected concert's id.
     */
    public String getConcertId() {
        // Throws NullPointerException if no concert has been set yet.
        return concertItemDataModel.getConcert_id();
    }

    public ArrayList<String[]> getSelectedTicketPickerDataArrayList() {
        return selectedTicketPickerDataArrayList;
    }

    public void setSelectedTicketPickerDataArrayList(ArrayList<String[]> selectedTicketPickerDataArrayList) {
        this.selectedTicketPickerDataArrayList = selectedTicketPickerDataArrayList;
    }

    public AppNetworkSeatDataModel getSeatDataModel() {
        return seatDataModel;
    }

    public void setSeatDataModel(AppNetworkSeatDataModel seatDataModel) {
        this.seatDataModel = seatDataModel;
    }

    public String[] getSeatdataArray() {
        return seatdataArray;
    }

    public void setSeatdataArray(String[] seatdataArray) {
        // Keeps the caller's array itself, so later changes the caller makes to it are seen here
        // too.
        this.seatdataArray = seatdataArray;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        // Overwritten by each new scan; the previous value is not kept.
        this.ticketId = ticketId;
    }
}
