/*
 * Holds one admission row as five strings: record id, school name, child name, date and amount
 * paid, each with a plain getter and setter.
 */
package com.fentario.babyhuts;

public class MyAdmissionBean {
    String school_name;
    String date;
    String kid_name;
    String rupee;
    String admin_item;

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKid_name() {
        return kid_name;
    }

    public void setKid_name(String kid_name) {
        this.kid_name = kid_name;
    }

    public String getRupee() {
        return rupee;
    }

    public void setRupee(String rupee) {
        this.rupee = rupee;
    }

    public String getAdmin_item() {
        return admin_item;
    }

    public void setAdmin_item(String admin_item) {
        this.admin_item = admin_item;
    }

    /**
     * Argument order is id, school, child, date, amount, unlike the field order;
     * MyAdmissionFragment relies on it, so swapping two arguments would silently move text between
     * row labels.
     */
    public MyAdmissionBean(String admin_item, String school_name, String kid_name, String date, String rupee){

        this.school_name = school_name;
        this.date = date;
        this.kid_name = kid_name;
        this.rupee = rupee;
        this.admin_item=admin_item;
    }
}
