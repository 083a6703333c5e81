/*
 * Builds a screen listing the payment profile's travel programs that can appear on the home map,
 * one checkable row per program, and saves the checked states when the user leaves. The
 * constructor inflates a row holder for each parking, mobility or transit program into the content
 * panel and keeps the holders in items. Both back and navigate-up write an id-to-checked map to
 * the UI config manager before returning to the previous state.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldalio.umabase.R;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.TravelProgram;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.MapFilterTPItemHolder;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.RemoteFilesCache;

import java.util.ArrayList;

public class HomeMapConfigScene extends Scene implements INavigateUpCapableScene, IBackCapableScene {
    /**
     * Holds one holder per inflated row, in display order; updateUserPrefs reads the checked
     * states back from them.
     */
    private ArrayList<MapFilterTPItemHolder> items;

    public HomeMapConfigScene(final TakseeUIController tuiController,
                              final PaymentProfile pp) {
        super(tuiController, R.layout.scn_homemapconfig, R.string.homemapconfig_title, 1);

        items = new ArrayList<>(8);

        LinearLayout panelContent =
                (LinearLayout) findViewById(R.id.homemapconfig_panel_content);

        RemoteFilesCache filesCache =
                RemoteFilesCache.getInstance(getContext());

        // With a null profile or no programs, no rows or separators are added, and an empty map is
        // persisted on exit.
        if (pp != null) {
            TravelProgram[] tps = pp.getSupportedTravelPrograms();
            if (tps != null && tps.length > 0) {
                for (int i=0;i<tps.length;i++) {
                    TravelProgram tp = tps[i];

                    boolean showInMap =
                            tp.isParkingBookingType() ||
                            tp.isMobilityType() ||
                            tp.isTransitType()
                    ;

                    if (showInMap) {
                        // A separator goes before each shown program whose index is above zero,
                        // plus one after the loop. Example: programs [transit, other, parking]
                        // give row, separator, row, separator.
                        if (i > 0) {
                            _addSeparator(panelContent);
                        }

                        _addTP(tp, panelContent, filesCache);
                    }
                }

                _addSeparator(panelContent);
            }
        }
    }

    private void _addTP(final TravelProgram tp,
                        final LinearLayout panelContent,
                        final RemoteFilesCache filesCache) {
        ViewGroup vgTPItem = (ViewGroup)tuiController
                .inflateView(R.layout.item_homemaptpfilter, panelContent, false);
        panelContent.addView(vgTPItem);

        MapFilterTPItemHolder item = new MapFilterTPItemHolder(tuiController, vgTPItem, filesCache, tp);
        items.add(item);
    }

    private void _addSeparator(final LinearLayout panelContent) {
        View vSep =  tuiController
                .inflateView(R.layout.item_homemaptpfilterseparator, panelContent, false);
        panelContent.addView(vSep);
    }

    @Override
    public  boolean onBack() {
        onNavigateUp();
        return true;
    }

    @Override
    public void onNavigateUp() {
        updateUserPrefs();
        tuiController.backToPrevState();
    }

    /**
     * Keys are program ids. If two holders share an id, the later holder's state is kept, because
     * LongSparseArray.put replaces an existing entry.
     */
    private void updateUserPrefs() {
        if (items != null) {
            LongSparseArray<Boolean>
                    toPersist = new LongSparseArray(items.size());

            for (MapFilterTPItemHolder item : items) {
                toPersist.put(item.getTPId(), item.isChecked());
            }

            tuiController.getUiConfigManager().updateHomeMapVisibleTPs(toPersist);
        }
    }
}
