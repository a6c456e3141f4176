/*
 * Holds one chat entry, with its sender side, message text, kind, time, image URL and a no-message
 * flag.
 */
package com.torrorex.aromatus.dataModel;

public class ChatModel {
    String user_or_client;
    String message;
    /**
     * Kept as a plain string. No values are checked or limited here.
     */
    String txt_or_image;
    /**
     * Stored as given, with no date parsing or formatting.
     */
    String dateAndTime;
    String imageUrl;
    /**
     * Defaults to false until setNomessage is called.
     */
    boolean nomessage;

    public boolean isNomessage() {
        return nomessage;
    }

    public void setNomessage(boolean nomessage) {
        this.nomessage = nomessage;
    }

    public String getTxt_or_image() {
        return txt_or_image;
    }

    public void setTxt_or_image(String txt_or_image) {
        this.txt_or_image = txt_or_image;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUser_or_client() {
        return user_or_client;
    }

    public void setUser_or_client(String user_or_client) {
        this.user_or_client = user_or_client;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
