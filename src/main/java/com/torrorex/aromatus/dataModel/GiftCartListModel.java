/*
 * Holds one gift entry in the cart as mutable String fields.
 */
package com.torrorex.aromatus.dataModel;

public class GiftCartListModel {
    /**
     * All fields are package-private Strings, price and quantity included, and each is null until
     * set.
     */
    String giftName,giftPrice,giftcartid,bouquet_id,quantity,giftImageUrl;

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(String giftPrice) {
        this.giftPrice = giftPrice;
    }

    public String getGiftcartid() {
        return giftcartid;
    }

    public void setGiftcartid(String giftcartid) {
        this.giftcartid = giftcartid;
    }

    public String getBouquet_id() {
        return bouquet_id;
    }

    public void setBouquet_id(String bouquet_id) {
        this.bouquet_id = bouquet_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getGiftImageUrl() {
        return giftImageUrl;
    }

    public void setGiftImageUrl(String giftImageUrl) {
        this.giftImageUrl = giftImageUrl;
    }

    /**
     * Sets only giftName and giftPrice. giftcartid, bouquet_id, quantity and the image URL stay
     * null.
     */
    public GiftCartListModel (String name, String price ){
        this.giftName = name;
        this.giftPrice = price;
    }
    /**
     * Leaves every field null. Callers fill the entry through the setters afterwards.
     */
    public GiftCartListModel(){

    }
}
