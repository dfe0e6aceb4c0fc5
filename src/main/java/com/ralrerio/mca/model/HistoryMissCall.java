/*
 * Groups a date label with the PageCallItem sessions listed under it. Both fields stay null until
 * they are set, and the setter stores the caller's list itself rather than a copy.
 */
package com.ralrerio.mca.model;

import java.util.ArrayList;

public class HistoryMissCall {
    private String dateString;
    private ArrayList<PageCallItem> listSession;

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public ArrayList<PageCallItem> getListSession() {
        return listSession;
    }

    public void setListSession(ArrayList<PageCallItem> listSession) {
        this.listSession = listSession;
    }
}
