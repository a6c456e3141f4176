/*
 * Holds one past order: item and brand, delivery status and expected date, order time, ids,
 * average rating and whether a rating is shown.
 */
package com.torrorex.aromatus.dataModel;

public class OrderHistoryModel {
    /**
     * All fields are private Strings, the dates and the average rating included, so any parsing or
     * formatting happens in the code that reads them. Each field is null until it is set.
     */
    private String item_name, brandname, deliverystatus, expected_delivery, item_image, transationid,
            placed_On,userid,vendorid,productid,qtyid,perfume_avgrating;
    /**
     * Defaults to false, so the rating is hidden unless setShowrating(true) is called.
     */
    private boolean showrating;

    public boolean isShowrating() {
        return showrating;
    }

    /**
     * Returned as stored, with no conversion to a number and no range check here.
     */
    public String getPerfume_avgrating() {
        return perfume_avgrating;
    }

    public void setPerfume_avgrating(String perfume_avgrating) {
        this.perfume_avgrating = perfume_avgrating;
    }

    public void setShowrating(boolean showrating) {
        this.showrating = showrating;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    /**
     * productid and qtyid together identify the product and the quantity variant of this order
     * line.
     */
    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getQtyid() {
        return qtyid;
    }

    public void setQtyid(String qtyid) {
        this.qtyid = qtyid;
    }

    public String getPlaced_On() {
        return placed_On;
    }

    public void setPlaced_On(String placed_On) {
        this.placed_On = placed_On;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getDeliverystatus() {
        return deliverystatus;
    }

    public void setDeliverystatus(String deliverystatus) {
        this.deliverystatus = deliverystatus;
    }

    public String getExpected_delivery() {
        return expected_delivery;
    }

    public String getTransationid() {
        return transationid;
    }

    public void setTransationid(String transationid) {
        this.transationid = transationid;
    }

    /**
     * Writes the same field that getExpected_delivery reads, although the two methods sit apart in
     * the class.
     */
    public void setExpected_delivery(String expected_delivery) {
        this.expected_delivery = expected_delivery;
    }
}
