package com.raltabex.bluetooth;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parsed form of one JSON message; the original text is kept alongside the parsed fields.
 */
public class BtMessage implements Serializable {
    private static final long serialVersionUID = -7534687094462326549L;
    public static final java.lang.String METHOD_JOURNEY = "journey";
    public static final java.lang.String METHOD_TIMER = "timer";
    public static final java.lang.String METHOD_STARTED = "started";
    public static final java.lang.String METHOD_STOPPING = "stopping";

    private int version;
    private String method;
    private String id;
    private String uniqueTimeStamp;
    private String power;
    private String duration;
    private String raw;

    /**
     * Throws JSONException if the text is malformed or lacks a key; a top-level value that is not
     * an object fails the cast with ClassCastException.
     */
    public BtMessage(String raw) throws JSONException {
        this.raw = raw;
        JSONTokener jsonTokener = new JSONTokener(raw);
        JSONObject json = (JSONObject) jsonTokener.nextValue();
        readJSON(json);
    }

    /**
     * All six keys are required; getInt and getString throw when one is missing.
     */
    private void readJSON(JSONObject json) throws JSONException {
        version = json.getInt("V");
        method = json.getString("M");
        id = json.getString("ID");
        uniqueTimeStamp = json.getString("U");
        power = json.getString("P");
        duration = json.getString("D");

    }

    public int getVersion() {
        return version;
    }

    public String getMethod() {
        return method;
    }

    public String getId() {
        return id;
    }

    public String getUniqueTimeStamp() {
        return uniqueTimeStamp;
    }

    public String getPower() {
        return power;
    }

    public String getDuration() {
        return duration;
    }

    public String getRaw() {
        return raw;
    }
}
