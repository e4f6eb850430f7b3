package com.galdevan.ihp.model.firebase.chat_support;

/**
 * Kinds of channel: stored as their value, shown by their label. A user's thread is a private one
 * with the admin; the admin's threads are public.
 */
public enum ChannelType {
    PUBLIC(0, "Public"),
    PRIVATE_ADMIN(1, "Private");

    private final int value;
    private final String type;

    ChannelType(int value, String type) {
        this.value = value;
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
