/*
 * Holds a picker response: an error code, a node name, a list of label strings and a list of
 * two-dimensional string grids, with getters, setters and toString. Values are stored as given.
 */
package kr.co.evvavel.jo1.network;

import java.util.ArrayList;

public class AppNetworkPickerDataModel {
    int error_code;
    public String nodename;
    /**
     * Public like nodename, so callers can read or replace the list without the accessors.
     */
    public ArrayList<String> picker_label; // [[구역이름,열이름] 값]

    /**
     * Each list element is a whole String[][] grid; nothing here checks that its rows have equal
     * length or match the labels.
     */
    public ArrayList<String[][]> picker_matrix; // [[[A 1 1],[A 2 1]]]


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

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * model.
     */
    public ArrayList<String> getPicker_label() {
        return picker_label;
    }

    public void setPicker_label(ArrayList<String> picker_label) {
        this.picker_label = picker_label;
    }

    public ArrayList<String[][]> getPicker_matrix() {
        return picker_matrix;
    }

    public void setPicker_matrix(ArrayList<String[][]> picker_matrix) {
        this.picker_matrix = picker_matrix;
    }

    @Override
    public String toString() {
        return "AppNetworkPickerDataModel{" +
                "error_code=" + error_code +
                ", nodename='" + nodename + '\'' +
                ", picker_label=" + picker_label +
                ", picker_matrix=" + picker_matrix +
                '}';
    }
}
