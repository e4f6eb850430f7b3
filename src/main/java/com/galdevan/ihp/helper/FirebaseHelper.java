/*
 * Builds Firebase Realtime Database references from the default database root for users,
 * onlineReport, channels and submissions. Channel paths nest under channels/{channelId}, with
 * messages, members and adminRead children, and a submission's checked flag lives at
 * submissions/{submissionId}/checked. Each call creates a new reference, and nothing is cached.
 */
package com.galdevan.ihp.helper;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseHelper {

    /**
     * Holds the same key that getAdminReadRefOfChannel passes to child, so code that reads that
     * node by this name matches the stored path.
     */
    public static final String ADMIN_READ = "adminRead";

    public static DatabaseReference getUsersRef() {
        return FirebaseDatabase.getInstance().getReference().child("users");
    }

    public static DatabaseReference getOnlineReportRef() {
        return FirebaseDatabase.getInstance().getReference().child("onlineReport");
    }

    public static DatabaseReference getChannelsRef() {
        return FirebaseDatabase.getInstance().getReference().child("channels");
    }

    public static DatabaseReference getChannelRef(String channelId) {
        return getChannelsRef().child(channelId);
    }

    public static DatabaseReference getMessagesRef(String channelId) {
        return getChannelRef(channelId).child("messages");
    }

    public static DatabaseReference getMembersRefOfChannel(String channelId) {
        return getChannelRef(channelId).child("members");
    }

    public static DatabaseReference getAdminReadRefOfChannel(String channelId) {
        return getChannelRef(channelId).child("adminRead");
    }

    public static DatabaseReference getSubmissionsRef() {
        return FirebaseDatabase.getInstance().getReference().child("submissions");
    }

    public static DatabaseReference getSubmissionCheckedRef(String submissionId) {
        // The submission id becomes a path segment, so it must be a valid Firebase key, without
        // '.', '#', '$', '[' or ']'.
        return getSubmissionsRef().child(submissionId).child("checked");
    }
}
