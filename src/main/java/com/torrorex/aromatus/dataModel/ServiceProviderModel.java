/*
 * Holds one service provider: name, rating, image, starting price, vendor id, the group it serves
 * and its mobile number.
 */
package com.torrorex.aromatus.dataModel;

public class ServiceProviderModel {
    /**
     * All fields are private Strings and null until set. The rating and starting price stay text,
     * so callers must parse them before doing any arithmetic.
     */
    private String itemName,rating,image_url,priceStartsFrom,vendorid,providedfor,vendor_mobileno;

    /**
     * Returned as stored. Null, blank or literal "null" values are not normalised in this class.
     */
    public String getVendor_mobileno() {
        return vendor_mobileno;
    }

    public void setVendor_mobileno(String vendor_mobileno) {
        this.vendor_mobileno = vendor_mobileno;
    }

    public String getProvidedfor() {
        return providedfor;
    }

    public void setProvidedfor(String providedfor) {
        this.providedfor = providedfor;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getPriceStartsFrom() {
        return priceStartsFrom;
    }

    public void setPriceStartsFrom(String priceStartsFrom) {
        this.priceStartsFrom = priceStartsFrom;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
