/*
 * Holds one update parsed from JSON and exposes it through Details, so the details screens can
 * show it the same way as an event; each getter returns one public field exactly as stored.
 */
package com.galdevan.ihp.model;

import com.galdevan.ihp.interfaces.Details;

import java.io.Serializable;

/**
 * An update from the getUpdates call, filled by Gson; fields map to JSON keys of the same name.
 */
public class Update implements Details, Serializable {
    public String id;
    /**
     * Named in snake case to match its JSON key; getUserID returns it.
     */
    public String user_id;
    public String title;
    public String author;
    public String content;
    public String image;
    /**
     * Any key missing from the JSON leaves its field null, and the matching getter returns that
     * null unchanged.
     */
    public String thumb;
    public String link;
    public String label;
    public String date;
    public String video;

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getUserID() {
        return user_id;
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

    @Override
    public String getVideo() {
        return video;
    }

    @Override
    public String getThumb() {
        return thumb;
    }
}
