/*
 * Event carrying a tag and an optional string-to-string parameter map. The one-argument
 * constructor leaves params null. The three-argument one builds a map holding one pair. The map
 * constructor keeps the caller's map reference, so later changes to that map show through
 * getParams.
 */
package com.caldalio.umabase.usagestats;

import java.util.HashMap;

public class UsageEvent extends AbstractUsageEvent {

    private final String eventTag;
    private final HashMap<String,String> params;

    public UsageEvent(String eventTag) {
        this.eventTag = eventTag;
        this.params=null;
    }

    public UsageEvent(String eventTag, HashMap<String, String> params) {
        this.eventTag = eventTag;
        this.params = params;
    }

    public UsageEvent(String eventTag, String paramName, String paramValue) {
        this.eventTag = eventTag;
        this.params = new HashMap<String,String>(1);
        this.params.put(paramName, paramValue);
    }

    public String getEventTag() {
        return eventTag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
