/*
 * Holds one contact's id, phone number, name, numeric phone type with its label, and avatar URI,
 * all starting at zero or empty. The getters for name, type label and avatar turn a stored null
 * into an empty string, while the phone number is returned exactly as stored. To sort by name, use
 * NameComparator, because the natural compareTo treats every pair as equal.
 */
package com.ralrerio.mca.model;

import java.io.Serializable;
import java.util.Comparator;

public class ContactItem implements Serializable, Comparable<Object>{

    /**
     * Compares names with String.compareTo, so the order is case-sensitive: "Zoe" sorts before
     * "adam" because 'Z' is below 'a'. getName never returns null, so valueOf never produces the
     * text "null".
     */
    public static Comparator<ContactItem> NameComparator =

            new Comparator<ContactItem>() {
                @Override
                public int compare(ContactItem s1, ContactItem s2) {
                    String name1 = String.valueOf(s1.getName());
                    String name2 = String.valueOf(s2.getName());
                    return (name1.compareTo(name2));
                }
            };
    // contact
    private int contactId = 0;
    private String phoneNumber = "";
    private String name = "";
    private int type = 0;
    /**
     * Codes for the type field, and only these nine are named here: 8 to 11 and 13 to 18 have no
     * constant.
     */
    public static final int TYPE_HOME = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_WORK = 3;
    public static final int TYPE_FAX_WORK = 4;
    public static final int TYPE_FAX_HOME = 5;
    public static final int TYPE_PAGER = 6;
    public static final int TYPE_OTHER = 7;
    public static final int TYPE_MAIN = 12;
    public static final int TYPE_ASSISTANT = 19;
    private String typeString = "";
    private String avatarUri = "";

    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        // A null passed to setName reads back here as "", so callers can call length() without a
        // null check.
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeString() {
        return (typeString == null) ? "" : typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getAvatarUri() {
        return (avatarUri == null) ? "" : avatarUri;
    }

    public void setAvatarUri(String avatarUri) {
        this.avatarUri = avatarUri;
    }
}
