/*
 * Holds one inbox row: the other user's identity, occupation text, online state, interests and,
 * when present, the latest message with its flags. It is built either from a server JSON object or
 * field by field through the empty constructor, as ProfileInfo.toInboxInfo does.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxInfo implements Serializable {
    public int id = -1;
    public int userId = -1;
    public String name;
    public String occupation;
    public String profileImage;
    public String latestMessage;
    public boolean isRead;
    public boolean isFrom;
    public boolean isImage;
    public String time;
    public boolean isOnline;
    public String lastActive;
    public ArrayList<String> interests;
    public InboxInfo() {}

    public InboxInfo(JSONObject object) {
        try {
            // id is optional and stays -1 when absent. user_id, name, both occupation keys, image,
            // online and last_active are required, and a missing one ends parsing at that point,
            // leaving later fields unset.
            if (object.has("id")) {
                this.id = object.getInt("id");
            }
            this.userId = object.getInt("user_id");
            this.name = object.getString("name");

            String title = object.getString("occupation_title");
            String at = object.getString("occupation_at");
            // Joins the two parts only when both are non-blank. "Chef" and "Bistro" give "Chef at
            // Bistro", "" and "Bistro" give "Bistro", and two blanks give an empty string.
            if (title.trim().equals("")) {
                if (at.trim().equals("")) {
                    this.occupation = "";
                } else {
                    this.occupation = at;
                }
            } else {
                if (at.trim().equals("")) {
                    this.occupation = title;
                } else {
                    this.occupation = title + " at " + at;
                }
            }

            this.profileImage = object.getString("image");
            // The read, direction and image flags are read only together with a message, and each
            // counts as true only when it is 1.
            if (object.has("message")) {
                this.latestMessage = object.getString("message");
                this.isRead = object.getInt("displayed") == 1;
                this.isFrom = object.getInt("from") == 1;
                this.isImage = object.getInt("is_image") == 1;
            }
            if (object.has("time")) {
                this.time = object.getString("time");
            }

            this.isOnline = object.getInt("online") == 1;
            this.lastActive = object.getString("last_active");
            if (object.has("interests")) {
                String interests = object.getString("interests");
                this.interests = new ArrayList<>();
                // An empty string leaves an empty list rather than one blank entry, and
                // "golf,chess" gives two items.
                if (!interests.equals("")) {
                    String[] interestSplit = interests.split(",");
                    for (int i = 0 ; i < interestSplit.length ; i++) {
                        this.interests.add(interestSplit[i]);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
