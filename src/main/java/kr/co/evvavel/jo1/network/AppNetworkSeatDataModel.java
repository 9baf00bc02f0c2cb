/*
 * A plain mutable bean: values arrive one setter at a time, and only error_code, id and desc have
 * getters. nodename is also public. The other fields are package-private, so outside this package
 * they can only be written.
 */
package kr.co.evvavel.jo1.network;

/**
 * Holds one seat row from the network. Every field except error_code is text. X2 through G40 hold
 * the row's a1..a53 in that order (see GetNetworkDataTask.json_seatdata); the same values, with
 * concertno first, are kept as an array in GlobalData.
 */
public class AppNetworkSeatDataModel {

    /**
     * Stays 0 until set.
     */
    int error_code;
    /**
     * Public and also settable through setNodename; both change the same field.
     */
    public String nodename;
    /**
     * Empty when the seat lookup found nothing, a case callers test with ObjectUtils.isEmpty.
     */
    String id;
    /**
     * Lies outside the X2..G40 run; GlobalData's array puts it first, ahead of a1.
     */
    String concertno;
    /**
     * X2 is a1, X1 is a2, X2e is a3 and X1e is a4.
     */
    String X2;
    String X1;
    String X2e;
    String X1e;
    /**
     * Y2 to Y1e hold a5 to a8.
     */
    String Y2;
    String Y1;
    String Y2e;
    String Y1e;
    /**
     * textx, textxe and texty hold a9 to a11.
     */
    String textx;
    String textxe;
    String texty;
    /**
     * gx and gy hold a12 and a13.
     */
    String gx;
    String gy;
    /**
     * Gn holds a(n+13): G1 is a14 and G40 is a53.
     */
    String G1;
    String G2;
    String G3;
    String G4;
    String G5;
    String G6;
    String G7;
    String G8;
    String G9;
    String G10;
    String G11;
    String G12;
    String G13;
    String G14;
    String G15;
    String G16;
    String G17;
    String G18;
    String G19;
    String G20;
    String G21;
    String G22;
    String G23;
    String G24;
    String G25;
    String G26;
    String G27;
    String G28;
    String G29;
    String G30;
    String G31;
    String G32;
    String G33;
    String G34;
    String G35;
    String G36;
    String G37;
    String G38;
    String G39;
    String G40;
    /**
     * Outside the a1..a53 run, so it is not part of GlobalData's seat array.
     */
    String barcodeid;
    /**
     * Saved next to the id under the "desc" key when the ticket is stored.
     */
    String desc;
    /**
     * sdata1..sdata10 have setters but no getters.
     */
    String sdata1;
    String sdata2;
    String sdata3;
    String sdata4;
    String sdata5;
    String sdata6;
    String sdata7;
    String sdata8;
    String sdata9;
    String sdata10;

    /**
     * Reads 0 both for a real 0 and for a model where it was never set, so 0 alone doesn't show
     * that a code arrived.
     */
    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setNodename(String nodename) {
        this.nodename = nodename;
    }

    /**
     * May be null if never set, or empty; ObjectUtils.isEmpty treats both cases as empty.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * concertno has no getter.
     */
    public void setConcertno(String concertno) {
        this.concertno = concertno;
    }

    /**
     * Setters keep the given reference as is, null included; nothing is trimmed or parsed here.
     * Trimming and parsing happen later on GlobalData's array when the seat frame is built.
     */
    public void setX2(String X2) {
        this.X2 = X2;
    }

    public void setX1(String X1) {
        this.X1 = X1;
    }

    public void setX2e(String X2e) {
        this.X2e = X2e;
    }

    public void setX1e(String X1e) {
        this.X1e = X1e;
    }

    public void setY2(String Y2) {
        this.Y2 = Y2;
    }

    public void setY1(String Y1) {
        this.Y1 = Y1;
    }

    public void setY2e(String Y2e) {
        this.Y2e = Y2e;
    }

    public void setY1e(String Y1e) {
        this.Y1e = Y1e;
    }

    public void setTextx(String textx) {
        this.textx = textx;
    }

    public void setTextxe(String textxe) {
        this.textxe = textxe;
    }

    public void setTexty(String texty) {
        this.texty = texty;
    }

    public void setGx(String gx) {
        this.gx = gx;
    }

    public void setGy(String gy) {
        this.gy = gy;
    }

    public void setG1(String G1) {
        this.G1 = G1;
    }

    public void setG2(String G2) {
        this.G2 = G2;
    }

    public void setG3(String G3) {
        this.G3 = G3;
    }

    public void setG4(String G4) {
        this.G4 = G4;
    }

    public void setG5(String G5) {
        this.G5 = G5;
    }

    public void setG6(String G6) {
        this.G6 = G6;
    }

    public void setG7(String G7) {
        this.G7 = G7;
    }

    public void setG8(String G8) {
        this.G8 = G8;
    }

    public void setG9(String G9) {
        this.G9 = G9;
    }

    public void setG10(String G10) {
        this.G10 = G10;
    }

    public void setG11(String G11) {
        this.G11 = G11;
    }

    public void setG12(String G12) {
        this.G12 = G12;
    }

    public void setG13(String G13) {
        this.G13 = G13;
    }

    public void setG14(String G14) {
        this.G14 = G14;
    }

    public void setG15(String G15) {
        this.G15 = G15;
    }

    public void setG16(String G16) {
        this.G16 = G16;
    }

    public void setG17(String G17) {
        this.G17 = G17;
    }

    public void setG18(String G18) {
        this.G18 = G18;
    }

    public void setG19(String G19) {
        this.G19 = G19;
    }

    public void setG20(String G20) {
        this.G20 = G20;
    }

    public void setG21(String G21) {
        this.G21 = G21;
    }

    public void setG22(String G22) {
        this.G22 = G22;
    }

    public void setG23(String G23) {
        this.G23 = G23;
    }

    public void setG24(String G24) {
        this.G24 = G24;
    }

    public void setG25(String G25) {
        this.G25 = G25;
    }

    public void setG26(String G26) {
        this.G26 = G26;
    }

    public void setG27(String G27) {
        this.G27 = G27;
    }

    public void setG28(String G28) {
        this.G28 = G28;
    }

    public void setG29(String G29) {
        this.G29 = G29;
    }

    public void setG30(String G30) {
        this.G30 = G30;
    }

    public void setG31(String G31) {
        this.G31 = G31;
    }

    public void setG32(String G32) {
        this.G32 = G32;
    }

    public void setG33(String G33) {
        this.G33 = G33;
    }

    public void setG34(String G34) {
        this.G34 = G34;
    }

    public void setG35(String G35) {
        this.G35 = G35;
    }

    public void setG36(String G36) {
        this.G36 = G36;
    }

    public void setG37(String G37) {
        this.G37 = G37;
    }

    public void setG38(String G38) {
        this.G38 = G38;
    }

    public void setG39(String G39) {
        this.G39 = G39;
    }

    /**
     * The last of the 53 a-value setters.
     */
    public void setG40(String G40) {
        this.G40 = G40;
    }

    public void setBarcodeid(String barcodeid) {
        this.barcodeid = barcodeid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSdata1(String sdata1) {
        this.sdata1 = sdata1;
    }

    public void setSdata2(String sdata2) {
        this.sdata2 = sdata2;
    }

    public void setSdata3(String sdata3) {
        this.sdata3 = sdata3;
    }

    public void setSdata4(String sdata4) {
        this.sdata4 = sdata4;
    }

    public void setSdata5(String sdata5) {
        this.sdata5 = sdata5;
    }

    public void setSdata6(String sdata6) {
        this.sdata6 = sdata6;
    }

    public void setSdata7(String sdata7) {
        this.sdata7 = sdata7;
    }

    public void setSdata8(String sdata8) {
        this.sdata8 = sdata8;
    }

    public void setSdata9(String sdata9) {
        this.sdata9 = sdata9;
    }

    public void setSdata10(String sdata10) {
        this.sdata10 = sdata10;
    }

    /**
     * Text fields are wrapped in single quotes, so an unset one prints as id='null'.
     */
    @Override
    public String toString() {
        // Lists only error_code, nodename, id, concertno, barcodeid and desc; the 53 a-values and
        // the sdata fields are left out.
        return "AppNetworkSeatDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", id='" + id + '\'' +
                ", concertno='" + concertno + '\'' +
                ", barcodeid='" + barcodeid + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}
