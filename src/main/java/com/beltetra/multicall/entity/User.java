/*
 * Contact entity that extends the group-index library's BaseItem; it is built either empty and
 * then filled through setters, or in one step from a JSON object.
 */
package com.beltetra.multicall.entity;

import com.othershe.groupindexlib.bean.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact. User(JSONObject) reads one row of the get_contacts answer.
 */
public class User extends BaseItem {
    private String id;
    private String username;
    private String telephone;
    private String extra;

    public User() {
    }

    /**
     * All four keys must be present: getString throws JSONException on a missing key, so one
     * absent field fails the whole row instead of leaving that field null.
     */
    public User(JSONObject json) throws JSONException {
        id = json.getString("id");
        username = json.getString("contact_name");
        telephone = json.getString("phone_number");
        extra = json.getString("contact_extra");
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
