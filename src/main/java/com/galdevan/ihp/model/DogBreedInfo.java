/*
 * Holds a breed's id, name and image, read from JSON with lenient opt calls.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DogBreedInfo implements Serializable {
    public int id = -1;
    public String name;
    public String image;
    public DogBreedInfo(){}

    public DogBreedInfo(JSONObject obj) {
        id = obj.optInt("id");
        name = obj.optString("name");
        // optString renders a JSON null as the text "null", and that case becomes an empty name.
        if (name.equals("null")) {
            name = "";
        }
        image = obj.optString("image");
    }

}
