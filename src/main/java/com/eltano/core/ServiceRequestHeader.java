package com.eltano.core;

import org.json.JSONObject;

/**
 * The header fields are built into jsonData, which refers to mJSONObject, so toString
 * returns them.
 */
public class ServiceRequestHeader {

    private JSONObject mJSONObject = null;

    public ServiceRequestHeader() {
        mJSONObject = new JSONObject();
        // Always true, because the constructor result is never null.
        if (mJSONObject != null) {
            JSONObject jsonData = mJSONObject;
            try {
                jsonData.put("version", 1);
                jsonData.put("data_encryption_mode", 0);
            } catch (Exception e) {}
        }
    }

    @Override
    public String toString() {
        if (mJSONObject != null) {
            return mJSONObject.toString();
        }
        return null;
    }
}
