/*
 * Keeps UI settings in a private SharedPreferences file and mirrors them in fields: the last
 * validation-code request time, whether the basic terms were accepted, and which transport
 * provider ids are hidden on the home map. init must run before any setter, because the setters
 * write through prefs. Hidden ids are stored as one string built with StringUtils.encodeArray and
 * turned back into the visibility map on load. The map is guarded by synchronizing on the map
 * itself, and logout wipes the file and reloads the defaults.
 */
package com.caldalio.umabase.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LongSparseArray;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.util.ParserUtils;
import com.caldalio.umabase.util.StringUtils;

import java.util.ArrayList;

// Gestor de las configuraciones del usuario/ui, que quedan almacenadas localmente en el dispositivo
public class UIConfigManager {

    private static final String UI_PREFS = "uiconfig";
    private static final String KEY_UI_LAST_VAL_CODE_REQUEST_TS = "ui.lastValCodeReqTS";
    private static final String KEY_UI_BASIC_TERMS_ACCEPTED = "ui.basicTermsAccepted";
    private static final String KEY_UI_HOMEMAP_DISABLED_TP_IDS = "ui.homemapservices.hiddenTPs";

    /**
     * These fields are volatile so that reads on other threads see the latest value written.
     */
    private volatile boolean basicTermsAccepted;
    private volatile TakseeUIController tuiController;
    private volatile SharedPreferences prefs;
    private volatile long lastValidationCodeRequestTS;
    /**
     * Maps a provider id to its visibility, and an id with no entry counts as visible. After
     * loading, the map holds only false entries, but updates can also store true.
     */
    private final LongSparseArray<Boolean> visibleTPOnMap;

    public UIConfigManager() {
        visibleTPOnMap = new LongSparseArray<>();
    }

    public void init(TakseeUIController tuiController) {
        this.tuiController = tuiController;
        prefs = tuiController.getContext().getSharedPreferences(UI_PREFS, Context.MODE_PRIVATE);
        _init(prefs);
    }
    /**
     * Reads the stored values into the fields but does not clear visibleTPOnMap first;
     * onUserLogout clears the map before it calls this.
     */
    private void _init(SharedPreferences prefs) {
        lastValidationCodeRequestTS = prefs.getLong(KEY_UI_LAST_VAL_CODE_REQUEST_TS, 0L);
        basicTermsAccepted = prefs.getBoolean(KEY_UI_BASIC_TERMS_ACCEPTED, false);
        String hiddenServicesKey = prefs.getString(KEY_UI_HOMEMAP_DISABLED_TP_IDS, null);
        String[] hiddenServicesIds = StringUtils.decodeArray(hiddenServicesKey);
        if (hiddenServicesIds != null && hiddenServicesIds.length > 0) {
            for (int i = 0; i < hiddenServicesIds.length; i++) {
                // Entries that do not parse fall back to -1 and are skipped, as are zero and
                // negative ids: "12" is kept and "abc" is dropped.
                long tpId = ParserUtils.parseLong(hiddenServicesIds[i], -1);
                if (tpId > 0)
                    visibleTPOnMap.put(tpId, false);
            }
        }
    }

    public void setLastValidationCodeRequestTS() {
        lastValidationCodeRequestTS = System.currentTimeMillis();
        // The field is set before apply() writes to disk in the background, so the getter sees the
        // new time at once.
        prefs.edit().putLong(KEY_UI_LAST_VAL_CODE_REQUEST_TS, lastValidationCodeRequestTS).apply();
    }

    public void resetLastValidationCodeRequestTS() {
        lastValidationCodeRequestTS = 0;
        prefs.edit().putLong(KEY_UI_LAST_VAL_CODE_REQUEST_TS, lastValidationCodeRequestTS).apply();
    }

    public long getLastValidationCodeRequestTS() {
        return lastValidationCodeRequestTS;
    }

    public boolean isAnyServiceFilteredOnHomeMap() {
        synchronized (visibleTPOnMap) {
            boolean anyinvisibleTP = false;
            int c = visibleTPOnMap.size();
            // Stops at the first entry that is false; entries that are true or null do not count
            // as filtered.
            for (int i = 0; !anyinvisibleTP && i < c; i++) {
                Boolean visibleTP = visibleTPOnMap.valueAt(i);
                anyinvisibleTP = visibleTP != null && !visibleTP;
            }
            return anyinvisibleTP;
        }
    }

    public boolean isBasicTermsAccepted() {
        return basicTermsAccepted;
    }

    public void setBasicTermsAccepted(boolean accepted) {
        this.basicTermsAccepted = accepted;
        prefs.edit().putBoolean(KEY_UI_BASIC_TERMS_ACCEPTED, accepted).apply();
    }

    public void onUserLogout() {
        if (prefs != null) {
            // clear() removes every key in this file, so the terms flag and the request time are
            // lost along with the hidden ids.
            prefs.edit().clear().apply();
        }
        synchronized (visibleTPOnMap) {
            visibleTPOnMap.clear();
        }
        // After the clear, reloading puts the fields back to their defaults: time 0 and terms not
        // accepted.
        _init(prefs);
    }

    public boolean isEnableTPOnHomeMap(long transportProviderId) {
        synchronized (visibleTPOnMap) {
            Boolean isVisible = visibleTPOnMap.get(transportProviderId);
            // Ids never stored default to visible.
            return isVisible != null ? isVisible : true;
        }
    }

    /**
     * Merges the changes into the map, then rewrites the whole hidden list. Example: map {5:false}
     * with changes {5:true, 9:false} becomes {5:true, 9:false}, and only "9" is stored. A null
     * value is kept in the map but is not stored as hidden.
     */
    public void updateHomeMapVisibleTPs(LongSparseArray<Boolean> modifiedTPVisibility) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        final ArrayList<String> hiddenTPs = new ArrayList<>();
        synchronized (visibleTPOnMap) {
            int c = modifiedTPVisibility.size();
            for (int i = 0; i < c; i++) {
                long tpId = modifiedTPVisibility.keyAt(i);
                Boolean visible = modifiedTPVisibility.valueAt(i);
                visibleTPOnMap.put(tpId, visible);
            }
            c = visibleTPOnMap.size();
            for (int i = 0; i < c; i++) {
                long tpId = visibleTPOnMap.keyAt(i);
                Boolean visible = visibleTPOnMap.valueAt(i);
                if (visible != null && !visible) {
                    hiddenTPs.add(Long.toString(tpId));
                }
            }
        }
        // Encoding and writing happen outside the lock, working on the local copy of the ids.
        String encodedIds = StringUtils.encodeArray(hiddenTPs.toArray(new String[0]));
        prefsEditor.putString(KEY_UI_HOMEMAP_DISABLED_TP_IDS, encodedIds);
        prefsEditor.apply();
    }

}
