/*
 * Holds one perfume listing with its name, weight, cost, genders, image and ids, plus the list of
 * quantity variants.
 */
package com.torrorex.aromatus.dataModel;

import java.util.ArrayList;

public class PerfumesDataModel {
    /**
     * Price and weight are Strings, kept as received. Each field is null until set.
     */
    String imageUrl,pfName,pfWeight,pfCost,genders,vendorid,productid;
    /**
     * Holds QuantitiesModel entries, one per quantity variant. It is null until setQty_model_List
     * is called.
     */
    ArrayList<QuantitiesModel> qty_model_List;

    public ArrayList<QuantitiesModel> getQty_model_List() {
        // Returns the stored list itself, so changes the caller makes show up in this model.
        return qty_model_List;
    }

    public void setQty_model_List(ArrayList<QuantitiesModel> qty_model_List) {
        this.qty_model_List = qty_model_List;
    }


    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getVendorid() {
        return vendorid;
    }

    public void setVendorid(String vendorid) {
        this.vendorid = vendorid;
    }

    public String getPfName() {
        return pfName;
    }

    /**
     * The parameter is named perfumeName but is stored in pfName.
     */
    public void setPfName(String perfumeName) {
        this.pfName = perfumeName;
    }

    public String getPfWeight() {
        return pfWeight;
    }

    public void setPfWeight(String pfWeight) {
        this.pfWeight = pfWeight;
    }

    public String getPfCost() {
        return pfCost;
    }

    public void setPfCost(String pfCost) {
        this.pfCost = pfCost;
    }

    public String getGenders() {
        return genders;
    }

    public void setGenders(String genders) {
        this.genders = genders;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
