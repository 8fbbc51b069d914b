/*
 * Searches the device address book's phone rows for numbers containing a digit string. Matching
 * rows are grouped per contact, in the order the provider returns them. The result is returned as
 * Contact objects holding only the matching numbers.
 */
package com.iflytek.cyber.car.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.iflytek.cyber.car.database.entity.Contact;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's own address book (ContactsContract phone rows).
 */
public class NativeContactsHelper {

    /**
     * Only the contact id, display name and number columns are read.
     */
    private static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Contacts with a number containing the digits, in address book order. Spaces and dashes in
     * stored numbers are ignored, so "138 0013 8000" matches "1380013". Each contact lists only
     * its matching numbers. Without READ_CONTACTS the list is empty.
     */
    public static List<Contact> search(Context context, String digits) {
        List<Contact> contacts = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(digits)) {
            return contacts;
        }
        // Insertion-ordered maps keep contacts in first-match order. The two maps share keys, so
        // each name lines up with its number list.
        Map<String, List<String>> numbers = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION, null, null, null);
            if (cursor == null) {
                return contacts;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number == null) {
                    continue;
                }
                // Only spaces and dashes are removed. A stored "+86 138-0013-8000" becomes
                // "+8613800138000", which contains "1380013".
                number = number.replace(" ", "").replace("-", "");
                if (!number.contains(digits)) {
                    continue;
                }
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Without a contact id, rows group by name plus number, so such rows merge only
                // when both are equal.
                String key = id != null ? id : name + number;
                if (!numbers.containsKey(key)) {
                    numbers.put(key, new ArrayList<>());
                    names.put(key, name);
                }
                numbers.get(key).add(number);
            }
        } catch (SecurityException e) {
            L.e("无读取通讯录权限");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (Map.Entry<String, List<String>> entry : numbers.entrySet()) {
            List<String> phones = entry.getValue();
            contacts.add(new Contact(names.get(entry.getKey()), phones.toArray(new String[0])));
        }
        return contacts;
    }
}
