/*
 * Reads phone contacts through the Android contacts provider and answers lookups by phone number,
 * prefix and contact id. The constructor fills a cached list of every phone row, sorted by display
 * name. The cheaper lookups scan that list, while the methods taking a Context query the provider
 * directly. Numbers are compared after getValidNumber normalizes them to the default country code
 * form, and a number with no contact falls back to the name stored by MissCallManager. Photo
 * helpers turn a contact id into a content URI, a decoded bitmap or a file path.
 */
package com.ralrerio.mca.database;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import com.lordetor.sdk.util.PermissionUtil;
import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.model.ContactItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactManager {
    private static ContactManager mInstance;
    /**
     * Cache of phone rows. getAllContactFromDevice() hands out this same list, and
     * refreshListDevice clears and refills it in place.
     */
    private ArrayList<ContactItem> mListContact = new ArrayList<>();


    /**
     * Loading happens here, so the first getInstance call performs a full provider query on the
     * calling thread.
     */
    public ContactManager() {
        refreshListDevice();
    }

    public static ContactManager getInstance() {
        if (mInstance == null) {
            mInstance = new ContactManager();
        }
        return mInstance;
    }

    /**
     * Get contact Object by phone number
     *
     * @param context
     * @param phoneNumber
     * @return ContactItem
     */
    public ContactItem getContactByPhoneNumber(Context context, String phoneNumber) {
        ContactItem contactItem = new ContactItem();
        int contactId = 0;
        String name = "";
        int type = 0;
        String typeString = "";
        // Drops as many leading characters as the default country code has, without checking them,
        // so the argument is expected in getValidNumber form. A string shorter than the code makes
        // substring throw before the try block.
        phoneNumber = phoneNumber.substring(Constants.COUNTRY_CODE_DEFAULT.length());
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LABEL}, null, null, null);
        try {
            // When several rows match, the loop leaves the values of the last row.
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    type = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
                    typeString = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
                } while (cursor.moveToNext());
                cursor.close();
            }
            // A contact id of 0 means no row matched, so the name comes from the stored
            // missed-call records instead.
            if (contactId != 0) {
                contactItem.setName(name);
            } else {
                contactItem.setName(MissCallManager.getInstance().getNameMcaByPhoneNumber(phoneNumber));
            }
            contactItem.setContactId(contactId);
            // The number is re-normalized from the stripped form, so the country code is added
            // back.
            contactItem.setPhoneNumber(getValidNumber(phoneNumber));
            contactItem.setType(type);
            contactItem.setTypeString(typeString);
            Uri photoUri = getPhotoUriByContactId(context, contactId);
            if (photoUri != null) {
                contactItem.setAvatarUri(photoUri.toString());
            } else {
                contactItem.setAvatarUri("");
            }
        } catch (Exception e) {
            return contactItem;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return contactItem;
    }

    /**
     * Get contact object by phone number from list contact in device
     * faster than get preview method because not need to query
     *
     * @param phoneNumber
     * @return ContactItem
     */
    public ContactItem getContactByPhoneNumber(String phoneNumber) {
        // Linear scan that normalizes both sides for every item. A match returns the cached object
        // itself, so changes to it affect the shared list.
        ContactItem contactItem = new ContactItem();
        for (ContactItem item : mListContact) {
            if (getValidNumber(item.getPhoneNumber()).equals(getValidNumber(phoneNumber))) {
                return item;
            }
        }
        // With no match, the argument is kept as given, unnormalized, along with the missed-call
        // name.
        contactItem.setPhoneNumber(phoneNumber);
        contactItem.setName(MissCallManager.getInstance().getNameMcaByPhoneNumber(phoneNumber));
        return contactItem;
    }

    /**
     * Get all contact from device if prefix is null
     * - else return list contact from device have prefix of contact = param
     *
     * @param prefix
     * @return
     */
    public ArrayList<ContactItem> getListContactByPrefixFromDevice(String prefix) {
        ArrayList<ContactItem> listAll = new ArrayList<>();
        for (ContactItem item : mListContact) {
            // Prefixes are separated by ';' and compared against the cached number with its
            // country code removed. An item matching several prefixes is added once per match:
            // prefixes "9;91" and a local part "912..." add it twice. An empty prefix splits to
            // one empty string and matches everything; null returns every item.
            if (prefix != null) {
                String[] listPrefix = prefix.split(";");
                for (int i = 0; i < listPrefix.length; i++) {
                    if (item.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()).startsWith(listPrefix[i])) {
                        listAll.add(item);
                    }
                }
            } else {
                listAll.add(item);
            }
        }
        return listAll;
    }

    /**
     * get all contact from device
     *
     * @return
     */
    public ArrayList<ContactItem> getAllContactFromDevice() {
        // Returns the live cache, not a copy.
        return mListContact;
    }

    /**
     * fresh list device
     */
    synchronized public void refreshListDevice() {
        Log.d("ContactManager", "Refreshing list device");
        // Clearing first means a missing contacts permission leaves the cache empty rather than
        // stale.
        mListContact.clear();
        mListContact.addAll(getListContactFromDevice(SSSApplication.getContext(), null));
    }

    /**
     * get all contact from device by context
     *
     * @param context
     * @return HashMap<String, ContactItem>
     */
    public HashMap<String, ContactItem> getAllContactFromDevice(Context context) {
        // Keyed by normalized number, so two rows with the same number keep only the last one
        // read.
        HashMap<String, ContactItem> mapContact = new HashMap<>();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // A null cursor, no columns or no rows all yield an empty map.
        if (cursor == null || cursor.getColumnCount() == 0 || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return mapContact;
        }
        do {
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            ContactItem contactItem = new ContactItem();
            contactItem.setContactId(contactId);
            contactItem.setName(name);
            contactItem.setPhoneNumber(ContactManager.getValidNumber(number));
            // One extra provider query per phone row to look up the photo.
            Uri photoUri = getPhotoUriByContactId(context, contactId);
            contactItem.setAvatarUri(photoUri != null ? photoUri.toString() : "");
            mapContact.put(ContactManager.getValidNumber(number), contactItem);
        } while (cursor.moveToNext());
        cursor.close();
        return mapContact;
    }

    /**
     * get all contact from device by context, sorted by display name
     *
     * @param context
     * @param prefix
     * @return
     */
    private ArrayList<ContactItem> getListContactFromDevice(Context context, String prefix) {
        ArrayList<ContactItem> listAll = new ArrayList<>();
        // The provider is never queried without READ_CONTACTS; the list comes back empty instead.
        if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            return listAll;
        }
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // Rows come back sorted by display name. A contact with several numbers yields one item
        // per number, and no avatar is filled in.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cursor == null || cursor.getColumnCount() == 0 || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            return listAll;
        }
        do {
            int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            ContactItem contactItem = new ContactItem();
            contactItem.setContactId(contactId);
            contactItem.setName(name);
            contactItem.setPhoneNumber(getValidNumber(number));
            listAll.add(contactItem);

        } while (cursor.moveToNext());
        cursor.close();
        return listAll;
    }

    /**
     * Get Uri of contact by contactId
     * return null if no avatar
     *
     * @param context
     * @param contactId
     * @return
     */
    public Uri getPhotoUriByContactId(Context context, int contactId) {
        Cursor cursor = null;
        Uri photoUri = null;
        ContentResolver cr = context.getContentResolver();
        try {
            // Only checks whether a photo data row exists for the contact; the id is concatenated
            // into the selection.
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "=" + contactId
                            + " AND "
                            + ContactsContract.Data.MIMETYPE
                            + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            // A null or empty cursor means no photo, and null is returned.
            if (cursor == null) {
                return photoUri;
            }
            if (!cursor.moveToFirst()) {
                return photoUri;
            }
            cursor.close();
        } catch (Exception e) {
            // The exception is printed and then falls through, so the contact URI below is still
            // returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is the contact's own content URI, not a photo URI.
        photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return photoUri;
    }

    /**
     * Get Thumbnail Bitmap of contact by contactId
     * return null if no avatar
     *
     * @param context
     * @param contactId
     * @return
     */

    public Bitmap getThumbnailPhotoBitmapByContactId(Context context, long contactId) {
        if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // The contact's photo directory holds the thumbnail blob in its PHOTO column.
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Bitmap photoBitmap = null;
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            photoBitmap = null;
            // Null is kept when there is no row, the blob is null, decoding fails, or closing the
            // stream throws.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                InputStream photoStream = null;
                if (data != null) {
                    photoStream = new ByteArrayInputStream(data);
                }
                if (photoStream != null) {
                    photoBitmap = BitmapFactory.decodeStream(photoStream);
                    photoStream.close();
                }
            }
        } catch (IOException e) {
            photoBitmap = null;
        } finally {
            cursor.close();
        }
        return photoBitmap;
    }

    /**
     * Get Large Bitmap of contact by contactId
     * return null if no avatar
     *
     * @param context
     * @param contactId
     * @return
     */
    public Bitmap getLargePhotoBitmapByContactId(Context context, long contactId) {
        if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        // DISPLAY_PHOTO opens the full-size image as a file. A contact without one makes
        // openAssetFileDescriptor throw an IOException subclass, which returns null.
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        Bitmap photoBitmap = null;
        try {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(photoUri, "r");
            InputStream photoStream = fd.createInputStream();
            if (photoStream != null) {
                photoBitmap = BitmapFactory.decodeStream(photoStream);
                photoStream.close();
            }
        } catch (IOException e) {
            return null;
        }
        return photoBitmap;
    }

    public String getPathAvatarContact(Context context, long contactId, boolean isFullSize) {
        Bitmap bitmap = null;
        File file;
        // The file is named by contact id in the external storage root, so repeated calls for one
        // contact overwrite it.
        file = new File(Environment.getExternalStorageDirectory(), contactId + ".jpg");
        if (isFullSize) {
            bitmap = getLargePhotoBitmapByContactId(context, contactId);
        } else {
            bitmap = getThumbnailPhotoBitmapByContactId(context, contactId);
        }
        // The path is returned even when there is no bitmap or the write fails, so the file may be
        // missing or left over from an earlier call.
        if (bitmap == null) {
            return file.getAbsolutePath();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The content is PNG despite the .jpg name; PNG is lossless, so the quality value 90
            // is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * find LookupKey Contact by contact id
     *
     * @return
     */
    public String getLookupKeyContactFromContactId(Context context, int contactId) {
        String lookupKey = null;
        Cursor cursor;
        if (!PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)) {
            return lookupKey;
        }
        // Uses the first phone row of the contact. The result is null when permission is missing
        // or the contact has no phone rows.
        cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId + ""}, null);
        if (cursor != null && cursor.moveToFirst()) {
            lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        }
        if (cursor != null) {
            cursor.close();
        }
        return lookupKey;
    }

    /**
     * get phone number valid 84
     *
     * @param phoneNumber
     * @return "" if param = null
     */
    public static String getValidNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // Drops characters matching PHONE_NUMBER_PATTERN, strips leading zeros, removes a leading
        // country code and the zeros after it, then puts the code back. For instance "0912345" and
        // COUNTRY_CODE_DEFAULT + "0912345" both become COUNTRY_CODE_DEFAULT + "912345". A local
        // number that itself begins with the country code digits is taken as already prefixed.
        phoneNumber = phoneNumber.replaceAll(Constants.PHONE_NUMBER_PATTERN, "");
        phoneNumber = removeZeroNumber(phoneNumber);
        final int ind = phoneNumber.indexOf(Constants.COUNTRY_CODE_DEFAULT);
        if (ind == 0) {
            phoneNumber = phoneNumber.substring(Constants.COUNTRY_CODE_DEFAULT.length());
            phoneNumber = removeZeroNumber(phoneNumber);
            return Constants.COUNTRY_CODE_DEFAULT + phoneNumber;
        }
        // Leading zeros were already stripped above, so this call leaves the number unchanged.
        phoneNumber = removeZeroNumber(phoneNumber);
        return Constants.COUNTRY_CODE_DEFAULT + phoneNumber;
    }

    /**
     * Remove 0 numbers
     *
     * @param number
     * @return
     */
    public static String removeZeroNumber(String number) {
        // Blank input, including whitespace only, returns an empty string, which also keeps
        // charAt(0) from running on an empty string.
        if (number.trim().length() == 0) {
            return "";
        }
        // Returns the text from the first non-'0' character, so "00912" gives "912". An all-zero
        // string such as "000" is returned unchanged.
        int i = 0;
        do {
            if (number.charAt(i) != '0') {
                return number.substring(i);
            }
            i++;
        } while (i < number.length());

        return number;
    }

}
