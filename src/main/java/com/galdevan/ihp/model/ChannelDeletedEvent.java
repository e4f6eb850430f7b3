package com.galdevan.ihp.model;

/**
 * Posted on the app's bus when a channel is removed, so a chat open on it can close.
 */
public class ChannelDeletedEvent {
    private final String channelId;

    public ChannelDeletedEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
