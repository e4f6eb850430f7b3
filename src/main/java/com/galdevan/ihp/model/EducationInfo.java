/*
 * Holds one education entry, a degree and a school with a sort order, built directly or from a
 * JSON object.
 */
package com.galdevan.ihp.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationInfo implements Serializable {
    public int id = -1;
    public String degree;
    public String school;
    public int order = 0;

    public EducationInfo(int id, String degree, String school, int order) {
        this.id = id;
        this.degree = degree;
        this.school = school;
        this.order = order;
    }

    public EducationInfo(JSONObject object) {
        // Keys are read in order, and the first missing or mistyped key ends parsing. Fields after
        // it keep their defaults: id -1, strings null, order 0.
        try {
            this.id = object.getInt("id");
            this.school = object.getString("school");
            this.degree = object.getString("degree");
            this.order = object.getInt("order_index");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
