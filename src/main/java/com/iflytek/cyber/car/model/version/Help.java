/*
 * Read-only Gson model of a help type. Gson fills the private fields, with type_name and image_url
 * mapped through SerializedName, and only getters are exposed.
 */
package com.iflytek.cyber.car.model.version;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One help type: its name, a sample sentence, a picture and the example sentences.
 */
public class Help {
    private int id;
    @SerializedName("type_name")
    private String typeName;
    private String example;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Each item wraps one example sentence; the list is null when the JSON has no items.
     */
    private List<ItemsBean> items;

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getExample() {
        return example;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String item;

        public String getItem() {
            return item;
        }
    }
}
