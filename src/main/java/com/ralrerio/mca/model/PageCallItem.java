/*
 * Models one page of missed calls or messages from a phone number: its id, session, latest time,
 * call count, read flag, contact, list of times, date label and an SMS flag. It travels between
 * components as a Parcelable; the Parcel constructor must read fields in exactly the order that
 * writeToParcel writes them. It also acts as a pager PageDescriptor, using the page id as text for
 * both its fragment tag and its title. PageTimeComparator orders pages by time, while the natural
 * compareTo treats every pair as equal.
 */
package com.ralrerio.mca.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.commonsware.cwac.pager.PageDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * create object contain pageId, list missed call + sms
 */
public class PageCallItem implements Serializable, Comparable<Object>, Parcelable, PageDescriptor {
    private long pageId = 0;
    private String sessionId = "";
    private String phoneNumber = "";
    private long lastTime = 0;
    private int callCount = 0;
    private boolean isRead = false;
    private ContactItem contact = new ContactItem();
    private ArrayList<Long> listTime = new ArrayList<>();
    private String dateString = "";
    private boolean isSms = false;
    /**
     * Orders by lastTime descending but compares the values as decimal strings. For values with
     * the same number of digits this is numeric order, e.g. 1700000000500 is placed before
     * 1700000000000.
     */
    public static Comparator<PageCallItem> PageTimeComparator = new Comparator<PageCallItem>() {
        @Override
        public int compare(PageCallItem s1, PageCallItem s2) {
            String time1 = String.valueOf(s1.getLastTime());
            String time2 = String.valueOf(s2.getLastTime());
            return (time2.compareTo(time1));
        }
    };

    /**
     * Each field is read in the same order and with the same type as writeToParcel writes it, and
     * changing one side alone shifts every field after it.
     */
    protected PageCallItem(Parcel in) {
        pageId = in.readLong();
        sessionId = in.readString();
        phoneNumber = in.readString();
        lastTime = in.readLong();
        callCount = in.readInt();
        // Booleans travel as a single byte, where any nonzero value means true.
        isRead = in.readByte() != 0;
        // ContactItem is Serializable, which lets writeValue store it and lets readValue restore
        // it with the class loader given here.
        contact = (ContactItem) in.readValue(ContactItem.class.getClassLoader());
        // A 0x01 marker means a list follows; any other marker restores listTime as null, so a
        // null list stays distinct from an empty one.
        if (in.readByte() == 0x01) {
            listTime = new ArrayList<Long>();
            in.readList(listTime, Long.class.getClassLoader());
        } else {
            listTime = null;
        }
        dateString = in.readString();
        isSms = in.readByte() != 0;
    }

    /**
     * Keeps the field defaults: empty strings, zero id, time and count, unread, a blank
     * ContactItem and an empty time list.
     */
    public PageCallItem() {
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public ContactItem getContact() {
        return contact;
    }

    public void setContact(ContactItem contact) {
        this.contact = contact;
    }

    public ArrayList<Long> getListTime() {
        return listTime;
    }

    public void setListTime(ArrayList<Long> listTime) {
        this.listTime = listTime;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public boolean isSms() {
        return isSms;
    }

    public void setIsSms(boolean isSms) {
        this.isSms = isSms;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pageId);
        dest.writeString(sessionId);
        dest.writeString(phoneNumber);
        dest.writeLong(lastTime);
        dest.writeInt(callCount);
        dest.writeByte((byte) (isRead ? 0x01 : 0x00));
        dest.writeValue(contact);
        // The marker byte tells the reader whether a list comes next, and it must stay in step
        // with the check in the Parcel constructor.
        if (listTime == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(listTime);
        }
        dest.writeString(dateString);
        dest.writeByte((byte) (isSms ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PageCallItem> CREATOR = new Parcelable.Creator<PageCallItem>() {
        @Override
        public PageCallItem createFromParcel(Parcel in) {
            return new PageCallItem(in);
        }

        @Override
        public PageCallItem[] newArray(int size) {
            return new PageCallItem[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    @Override
    public String getFragmentTag() {
        // Tag and title are both the page id as text, e.g. 42 gives "42", so two items with the
        // same id share a fragment tag.
        return String.valueOf(pageId);
    }

    @Override
    public String getTitle() {
        return String.valueOf(pageId);
    }
}
