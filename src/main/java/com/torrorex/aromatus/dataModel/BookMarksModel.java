/*
 * A plain holder of two strings with getters and setters. Nothing is checked, and a field never
 * set reads back as null.
 */
package com.torrorex.aromatus.dataModel;

/**
 * One bookmarked vendor: its id and name.
 */
public class BookMarksModel {
    String vendor_id,vendorname;

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }
}
