package com.galdevan.ihp.interfaces;

/**
 * An item that the details screens show: an event or an update.
 */
public interface Details {
    String getID();

    String getUserID();

    String getTitle();

    String getAuthor();

    String getContent();

    String getImage();

    String getLink();

    String getLabel();

    String getDate();

    String getVideo();

    String getThumb();
}
