/*
 * A plain data holder for one wishlist entry: a school's name, location, image URL, an id and
 * three facility strings. The constructor fills every field, and each field then has a getter and
 * a setter. Fields are package-private, so code in this package can also read or write them
 * directly. Nothing is validated, so nulls and empty strings are stored as given.
 */
package com.fentario.babyhuts;

public class WishlistBean {
    String wishlist_item;
    String school_name;
    String location;
    String imgUrl;
    String dtl_id;
    String toy_available;
    String eagle_eye_facility;
    String pick_drop_facility;

    /**
     * The parameter order differs from the field order: pick_drop comes before toy_available and
     * eagle_eye. Callers must pass the facility values in that order, or the facility values will
     * be stored in the wrong fields.
     */
    public WishlistBean(String n_wishlist_item, String n_school_name,
                        String n_location, String n_imgUrl, String n_dtl_id, String h_pick_drop_facility, String h_toy_available, String h_eagle_eye_facility) {
        wishlist_item = n_wishlist_item;
        school_name = n_school_name;
        location = n_location;
        imgUrl = n_imgUrl;
        dtl_id = n_dtl_id;
        toy_available = h_toy_available;
        eagle_eye_facility = h_eagle_eye_facility;
        pick_drop_facility = h_pick_drop_facility;
    }

    public String getWishlist_item() {
        return wishlist_item;
    }

    public void setWishlist_item(String wishlist_item) {
        this.wishlist_item = wishlist_item;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Returns the id exactly as it was supplied, with no parsing.
     */
    public String getDtl_id() {
        return dtl_id;
    }

    public void setDtl_id(String dtl_id) {
        this.dtl_id = dtl_id;
    }

    public String getToy_available() {
        return toy_available;
    }

    public void setToy_available(String toy_available) {
        this.toy_available = toy_available;
    }

    public String getEagle_eye_facility() {
        return eagle_eye_facility;
    }

    public void setEagle_eye_facility(String eagle_eye_facility) {
        this.eagle_eye_facility = eagle_eye_facility;
    }

    public String getPick_drop_facility() {
        return pick_drop_facility;
    }

    public void setPick_drop_facility(String pick_drop_facility) {
        this.pick_drop_facility = pick_drop_facility;
    }
}
