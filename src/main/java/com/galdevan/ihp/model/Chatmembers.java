/*
 * Holds one chat member's display data and passes it between Android components as a Parcelable. A
 * member is made either by the six-string constructor, which leaves both button visibilities at
 * their defaults, or through CREATOR, which rebuilds it from a Parcel written by writeToParcel.
 * The two visibility fields hold View constants for a follow and an unfollow button, and their
 * setters change them.
 */
package com.galdevan.ihp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class Chatmembers  implements Parcelable {
    String name;
    String img;
    String occupation;
    String lastActive;
    String distance;
    String userid;
    /**
     * Starts as View.VISIBLE while the unfollow button starts INVISIBLE, so a new member shows
     * only the follow button until the setters change this.
     */
    private int followButtonVisibility = View.VISIBLE;
    private int unfollowButtonVisibility = View.INVISIBLE;

    /**
     * Reads fields in exactly the order writeToParcel writes them: six strings, then the two
     * visibility ints. Changing the order or count on one side without the other shifts every
     * later value.
     */
    protected Chatmembers(Parcel in) {
        name = in.readString();
        img = in.readString();
        occupation = in.readString();
        lastActive = in.readString();
        distance = in.readString();
        userid = in.readString();
        followButtonVisibility = in.readInt();
        unfollowButtonVisibility = in.readInt();
    }

    /**
     * Parcelable factory that the platform uses to unparcel single members and to create arrays of
     * them.
     */
    public static final Creator<Chatmembers> CREATOR = new Creator<Chatmembers>() {
        @Override
        public Chatmembers createFromParcel(Parcel in) {
            return new Chatmembers(in);
        }

        @Override
        public Chatmembers[] newArray(int size) {
            return new Chatmembers[size];
        }
    };

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public Chatmembers(String name, String img, String occupation, String lastActive, String distance, String userid) {
        this.name = name;
        this.img = img;
        this.occupation = occupation;
        this.lastActive = lastActive;
        this.distance = distance;
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    public int getFollowButtonVisibility() {
        return followButtonVisibility;
    }

    public void setFollowButtonVisibility(int followButtonVisibility) {
        this.followButtonVisibility = followButtonVisibility;
    }

    public int getUnfollowButtonVisibility() {
        return unfollowButtonVisibility;
    }

    public void setUnfollowButtonVisibility(int unfollowButtonVisibility) {
        this.unfollowButtonVisibility = unfollowButtonVisibility;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(occupation);
        dest.writeString(lastActive);
        dest.writeString(distance);
        dest.writeString(userid);
        dest.writeInt(followButtonVisibility);
        dest.writeInt(unfollowButtonVisibility);
    }
}
