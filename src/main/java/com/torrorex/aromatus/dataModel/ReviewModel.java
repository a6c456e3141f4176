/*
 * Five string fields with plain getters and setters and no validation. The rating is text too, so
 * code that draws stars or sorts by rating must convert it first, and a field never set reads back
 * as null.
 */
package com.torrorex.aromatus.dataModel;

/**
 * One review of a vendor's perfume; the date is already formatted for display.
 */
public class ReviewModel {
    String perfumename,rating,username,review,date;

    public String getPerfumename() {
        return perfumename;
    }

    public void setPerfumename(String perfumename) {
        this.perfumename = perfumename;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
