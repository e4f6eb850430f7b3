/*
 * Holds one job entry, a role and where it is held, with a sort order, built directly or from
 * JSON.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationInfo implements Serializable {
    public int id = -1;
    public String job;
    public String at;
    public int order = 0;

    public OrganizationInfo(int id, String job, String at, int order) {
        this.id = id;
        this.job = job;
        this.at = at;
        this.order = order;
    }

    public OrganizationInfo(JSONObject object) {
        // The first missing or mistyped key ends parsing, and fields after it keep id -1, null
        // text or order 0.
        try {
            this.id = object.getInt("id");
            this.job = object.getString("job");
            this.at = object.getString("at");
            this.order = object.getInt("order_index");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
