/*
 * Holds a neighborhood's id, name, address and coordinates. The empty constructor gives an unset
 * placeholder with id -1 and zero coordinates.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NeighborhoodInfo implements Serializable {
    public int id = -1;
    public String name = "";
    public String address = "";
    public double lat = 0.0;
    public double lng = 0.0;

    public NeighborhoodInfo() {
        id = -1;
        name = "";
        address = "";
        lat = 0.0;
        lng = 0.0;
    }

    public NeighborhoodInfo(JSONObject object) {
        // A missing or mistyped key stops parsing there and leaves the remaining fields at their
        // defaults.
        try {
            this.id = object.getInt("id");
            this.name = object.getString("name");
            this.address = object.getString("address");
            this.lat = object.getDouble("lat");
            this.lng = object.getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
