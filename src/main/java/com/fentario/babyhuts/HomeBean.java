/*
 * Holds one school entry as nine strings: an id, a display name, city text, a distance, an image
 * URL, three facility values and a rating. FilterResultActivity builds one per JSON row, and both
 * adapters read it back through the getters when drawing a row. Nothing here parses or checks the
 * values.
 */
package com.fentario.babyhuts;

public class HomeBean {
    String imgUrl,school_name,school_address,school_distance,list_item,toy_available,eagle_eye_facility,pick_drop_facility,rating;

    /**
     * Parameter order differs from the field list: the seventh argument goes to pick_drop_facility
     * and the eighth to eagle_eye_facility, so callers must pass pick-up before eagle eye. h_logo
     * is stored as imgUrl.
     */
    public HomeBean(String h_list_item, String h_school_name, String h_school_address, String h_school_distance, String h_logo, String h_toy, String h_pick_drop, String h_eagle, String h_rating) {

        // Values are stored as given, with no null or empty checks. The adapters call equals on
        // the rating and facility strings, so a null there fails later, when a row is drawn.
        list_item=h_list_item;
        school_name=h_school_name;
        school_address=h_school_address;
        school_distance=h_school_distance;
        imgUrl=h_logo;
        toy_available=h_toy;
        eagle_eye_facility=h_eagle;
        pick_drop_facility=h_pick_drop;
        rating=h_rating;

    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_address() {
        return school_address;
    }

    public void setSchool_address(String school_address) {
        this.school_address = school_address;
    }

    public String getSchool_distance() {
        return school_distance;
    }

    public void setSchool_distance(String school_distance) {
        this.school_distance = school_distance;
    }

    public String getList_item() {
        return list_item;
    }

    public void setList_item(String list_item) {
        this.list_item = list_item;
    }

    public String getToy_available() {
        return toy_available;
    }

    public void setToy_available(String toy_available) {
        this.toy_available = toy_available;
    }

    public String getPick_drop_facility() {
        return pick_drop_facility;
    }

    public void setPick_drop_facility(String pick_drop_facility) {
        this.pick_drop_facility = pick_drop_facility;
    }

    public String getEagle_eye_facility() {
        return eagle_eye_facility;
    }

    public void setEagle_eye_facility(String eagle_eye_facility) {
        this.eagle_eye_facility = eagle_eye_facility;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}
