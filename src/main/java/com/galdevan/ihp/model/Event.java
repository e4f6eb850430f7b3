/*
 * Plain data holder for an event, filled by Gson field mapping and exposed through the Details
 * getters, with no parsing or logic of its own.
 */
package com.galdevan.ihp.model;

import com.google.gson.annotations.SerializedName;
import com.galdevan.ihp.interfaces.Details;

import java.io.Serializable;

public class Event implements Details, Serializable {
    public String id;
    public String title;
    public String content;
    public String image;
    public String link;
    public String date;
    /**
     * Gson maps the JSON key "short" here, since short is a Java keyword. The lowercase shortdate
     * field below is matched by its own name.
     */
    @SerializedName("short")
    public String shortDate;
    public String label;
    public String shortdate;
    public String author;
    public String DD;
    public String MM;
    public String DAY;
    public String custom;

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getUserID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getDate() {
        return date;
    }

    /**
     * Events carry no video or thumbnail, so both getters always return null.
     */
    @Override
    public String getVideo() {
        return null;
    }

	@Override
	public String getThumb() {
		return null;
	}
}
