/*
 * Holds one cart entry for a perfume as mutable fields, which callers fill through the setters or
 * the name-and-category constructor.
 */
package com.torrorex.aromatus.dataModel;

public class CartListModel {
    /**
     * Every field is a String, price and quantity count included, so any arithmetic is left to
     * callers. The fields are package-private, so other classes in this package can read them
     * directly. Each field is null until it is set.
     */
    String category,perfumeName,perfumePrice,perfumeWeight,qtycount,providedfor,vendorid,cartid,productid,qtyid,perfumeImageUrl;

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getCartid() {
        return cartid;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

    public String getProductid() {
        return productid;
    }

    public String getProvidedfor() {
        return providedfor;
    }

    public void setProvidedfor(String providedfor) {
        this.providedfor = providedfor;
    }

    /**
     * This setter sits apart from getProductid but writes the same productid field.
     */
    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getQtyid() {
        return qtyid;
    }

    public void setQtyid(String qtyid) {
        this.qtyid = qtyid;
    }

    public String getPerfumeName() {
        return perfumeName;
    }

    public void setPerfumeName(String perfumeName) {
        this.perfumeName = perfumeName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPerfumeWeight() {
        return perfumeWeight;
    }

    public void setPerfumeWeight(String perfumeWeight) {
        this.perfumeWeight = perfumeWeight;
    }

    public String getQtycount() {
        return qtycount;
    }

    public void setQtycount(String qtycount) {
        this.qtycount = qtycount;
    }

    public String getPerfumePrice() {
        return perfumePrice;
    }

    public void setPerfumePrice(String perfumePrice) {
        this.perfumePrice = perfumePrice;
    }

    public String getPerfumeImageUrl() {
        return perfumeImageUrl;
    }

    public void setPerfumeImageUrl(String perfumeImageUrl) {
        this.perfumeImageUrl = perfumeImageUrl;
    }


    /**
     * Leaves every field null. Callers are expected to fill the entry through the setters
     * afterwards.
     */
    public CartListModel(){

    }
    /**
     * Sets only perfumeName and category. All other fields stay null.
     */
    public CartListModel (String name, String category ){
        this.perfumeName = name;
        this.category = category;
    }
}
