/*
 * A plain data holder for one search result: a list item, a school name and address, and a
 * latitude and longitude. All five values are set by the constructor and exposed through getter
 * and setter pairs.
 */
package com.fentario.babyhuts;

public class searchBean {
    String list_item;
    String school_name;
    String school_address;
    /**
     * The coordinates are kept as strings. Anyone who needs numbers must parse them, and parsing
     * fails if the text is empty or not numeric.
     */
    String search_lat;
    String search_long;

    /**
     * Constructor for bean class
     */
    public searchBean(String h_list_item, String h_school_name,
                      String h_school_address, String h_search_lat,
                      String h_search_long) {

        // Each argument is stored unchanged, including null.
        list_item = h_list_item;
        school_name = h_school_name;
        school_address = h_school_address;
        search_lat = h_search_lat;
        search_long = h_search_long;
    }


    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String schoolName) {
        this.school_name = schoolName;
    }


    public String getSchool_address() {
        return school_address;
    }

    public void setSchool_address(String schoolAddress) {
        this.school_address = schoolAddress;
    }

    public String getList_item() {
        return list_item;
    }

    public void setList_item(String list_item) {
        this.list_item = list_item;
    }

    public String getSearch_lat() {
        return search_lat;
    }

    public void setSearch_lat(String search_lat) {
        this.search_lat = search_lat;
    }

    public String getSearch_long() {
        return search_long;
    }

    public void setSearch_long(String search_long) {
        this.search_long = search_long;
    }
}
