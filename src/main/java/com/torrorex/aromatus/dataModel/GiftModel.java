/*
 * Holds the four fields of a gift as strings, with getters and setters and no checks. The price
 * stays text, so any sum or comparison must parse it first, and a field never set reads back as
 * null.
 */
package com.torrorex.aromatus.dataModel;

/**
 * One gift bouquet: id, name, price and image address, kept as given.
 */
public class GiftModel {
    String gf_id,gf_name,gf_price,gf_image;

    public String getGf_id() {
        return gf_id;
    }

    public void setGf_id(String gf_id) {
        this.gf_id = gf_id;
    }

    public String getGf_name() {
        return gf_name;
    }

    public void setGf_name(String gf_name) {
        this.gf_name = gf_name;
    }

    public String getGf_price() {
        return gf_price;
    }

    public void setGf_price(String gf_price) {
        this.gf_price = gf_price;
    }

    public String getGf_image() {
        return gf_image;
    }

    public void setGf_image(String gf_image) {
        this.gf_image = gf_image;
    }
}
