package com.torrorex.aromatus.dataModel;

/**
 * One perfume category of a vendor: its name, image address and id.
 */
public class TypesOfModel {
    String type_name,type_img_url,typeid;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getType_img_url() {
        return type_img_url;
    }

    public void setType_img_url(String type_img_url) {
        this.type_img_url = type_img_url;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }
}
