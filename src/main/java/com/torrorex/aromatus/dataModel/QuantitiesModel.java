/*
 * Holds one quantity variant of a perfume, with its own image, name, weight, cost, product id and
 * quantity id.
 */
package com.torrorex.aromatus.dataModel;

public class QuantitiesModel {
    /**
     * All fields are package-private Strings and null until set. Cost and weight are kept as
     * received text.
     */
    String imageUrl,pfname,pfweight,pfcost,product_id,qtyid;

    public String getQtyid() {
        return qtyid;
    }

    public void setQtyid(String qtyid) {
        this.qtyid = qtyid;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPfname() {
        return pfname;
    }

    public void setPfname(String pfname) {
        this.pfname = pfname;
    }

    public String getPfweight() {
        return pfweight;
    }

    public void setPfweight(String pfweight) {
        this.pfweight = pfweight;
    }

    public String getPfcost() {
        return pfcost;
    }

    public void setPfcost(String pfcost) {
        this.pfcost = pfcost;
    }
}
