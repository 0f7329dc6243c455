package com.beltetra.multicall.entity;

import com.othershe.groupindexlib.bean.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host and port are kept as strings, both in memory and in JSON.
 */
public class ServerAddress extends BaseItem {

    private String ID;

    private String IPADDRESS;
    private String extra;

    private String PORT;
    private boolean SELECTED;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getIPADDRESS() {
        return IPADDRESS;
    }

    public void setIPADDRESS(String IPADDRESS) {
        this.IPADDRESS = IPADDRESS;
    }

    public String getPORT() {
        return PORT;
    }

    public void setPORT(String PORT) {
        this.PORT = PORT;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isSELECTED() {
        return SELECTED;
    }

    public void setSELECTED(boolean SELECTED) {
        this.SELECTED = SELECTED;
    }

    /**
     * Keys must match fromJSON. Putting a null value removes the key, so an unset field leaves no
     * entry.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("id", getID());
            json.put("ip", getIPADDRESS());
            json.put("port", getPORT());
            json.put("extra",getExtra());
            json.put("selected", isSELECTED());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fields are read in order. The first missing or mistyped key stops the rest, so fields before
     * it take new values and later ones keep their old values. The exception is only printed.
     * "extra" may be missing, as toJSON leaves it out when unset; it then reads as null.
     */
    public void fromJSON(JSONObject json) {
        try {
            ID = json.getString("id");
            IPADDRESS = json.getString("ip");
            PORT = json.getString("port");
            extra = json.optString("extra", null);
            SELECTED = json.getBoolean("selected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
