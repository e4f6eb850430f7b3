package com.galdevan.ihp.model.firebase.chat_support;

import java.io.Serializable;

/**
 * A chat channel as stored under "channels"; its id is the key it is stored under. It travels in
 * the intent that opens its chat.
 */
public class Channel implements Serializable {
    private String id;
    private String name;
    private int type;
    private int totalMembers;
    private boolean adminRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A ChannelType value. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalMembers() {
        return totalMembers;
    }

    public void setTotalMembers(int totalMembers) {
        this.totalMembers = totalMembers;
    }

    public boolean isAdminRead() {
        return adminRead;
    }

    public void setAdminRead(boolean adminRead) {
        this.adminRead = adminRead;
    }
}
