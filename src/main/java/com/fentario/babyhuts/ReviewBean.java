package com.fentario.babyhuts;

/**
 * One review row: its id, the reviewer's name, the title, the text and the rating, all as the
 * strings the server sent.
 */
public class ReviewBean {
    String rating_id;
    String name;
    String title;
    String description;
    String rating;

    public ReviewBean(String rating_id, String name, String title, String description, String rating) {
        this.rating_id = rating_id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.rating = rating;
    }

    public String getRating_id() {
        return rating_id;
    }

    public String getReviewers_name() {
        return name;
    }

    public String getreview_title() {
        return title;
    }

    public String getreview_description() {
        return description;
    }

    public String getRating() {
        return rating;
    }
}
