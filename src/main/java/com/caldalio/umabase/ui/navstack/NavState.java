/*
 * Pairs a screen state id with an optional parameter map; the id is fixed, while __updateParams
 * can swap the whole map.
 */
package com.caldalio.umabase.ui.navstack;

import java.util.HashMap;

public class NavState {

    private final int state;

    private volatile HashMap<String, Object> params;


    public NavState(int state, HashMap<String, Object> params) {
        this.state = state;
        this.params = params;
    }



    public int getState() {
        return state;
    }


    public HashMap<String, Object> getParams() {
        return params;
    }


    @Override
    public boolean equals(Object obj) {
        if(obj==null)
            return false;

        if(this==obj)
            return true;

        // Equality uses only the state id and ignores params, which lets NavStack find entries by
        // id with a null-params probe.
        if((obj instanceof NavState) && ((NavState)obj).getState()==state)
            return true;

        return false;
    }


    @Override
    public String toString() {
        return "{"+state+" params="+params+"}";
    }


    /**
     * Used by NavStack.updateLastParams().
     */
    public void __updateParams(HashMap<String, Object> params) {
        this.params = params;
    }

}
