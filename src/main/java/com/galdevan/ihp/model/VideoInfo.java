/*
 * Holds a video's id with its video and preview image URLs, either empty or read from JSON.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo implements Serializable {
    public int id = -1;
    public String videoUrl = "";
    public String imageUrl = "";
    public float order = 0;

    public VideoInfo() {
        id = -1;
        this.videoUrl = "";
        this.imageUrl = "";
    }

    public VideoInfo(JSONObject object) {
        // A missing or mistyped key stops parsing there, and the URLs after it stay empty strings.
        try {
            this.id = object.getInt("id");
            this.videoUrl = object.getString("video");
            this.imageUrl = object.getString("photo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
