package com.iflytek.cyber.car.database.entity;

/**
 * A contact from the phone's address book with its numbers; phone[0] is the number that matched
 * a search first.
 */
public class Contact {
    public String name;
    public String[] phone;

    public Contact(String name, String[] phone) {
        this.name = name;
        this.phone = phone;
    }
}
