/*
 * Stars addresses in the standard address selector, which asks for an alias in a dialog, and
 * checks them both through the backend's user record and through the selector's own rows. An empty
 * alias is refused. Two favourites are then saved and listed again after going home and reopening
 * the selector. One is removed after a confirmation. Finally, a partial search still marks the
 * remaining one. starred rebuilds each adapter row to see which carry the remove-favourite star,
 * and favs reads the favourites array from the API.
 */
package com.caldalio.umabase.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.caldalio.umabase.activities.MainActivity;
import com.caldalio.umabase.controller.AppController;
import com.caldalio.umabase.stubserver.BackendStub;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.adapters.common.AddressSelectionAdapter2;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Favourite addresses: starred in the address selector (two), listed there, one removed. */
@RunWith(RobolectricTestRunner.class)
public class FavAddressJobTest {

    @After
    public void tearDown() {
        TestApp.close();
        BackendStub.stop();
    }

    @Test
    public void addListAndRemoveFavourites() {
        AppController c = TestApp.start();
        TestApp.login(c);
        MainActivity a = TestApp.open();
        TakseeUIController tuic = TestApp.ui(a);
        assertTrue(TestApp.waitFor(20000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.tapText(a, "Taxi");
        // Tapping the "Taxi" text on home opens the standard address selector.
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_STD_ADDRESSSELECTOR));

        // an alias is needed: an empty one is refused
        search(a, "Central Station", "Central Station Parking");
        star(a, "Central Station Parking");
        // The first star opens the alias dialog; accepting it with the field left empty gives the
        // no-alias toast.
        AlertDialog d = Ui.dialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(100, () -> false);
        assertEquals(a.getString(R.string.favaddress_error_noAlias), Ui.toast());

        // Starring the same row again reopens the alias dialog, this time filled in by alias.
        star(a, "Central Station Parking");
        alias(Ui.dialog(), "Work");
        search(a, "University", "University Campus Parking");
        star(a, "University Campus Parking");
        alias(Ui.dialog(), "Campus");
        // Saving goes through the backend, so the favourites count is polled until both are there.
        assertTrue(TestApp.waitFor(5000, () -> favs(c).size() == 2));

        // the selector lists both favourites when opened again
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestApp.waitFor(5000, () -> tuic.getCurrentStateId() == TakseeUIController.STATE_HOME));
        Ui.tapText(a, "Taxi");
        // List.equals compares in order, so Work must come before Campus.
        assertTrue(TestApp.waitFor(5000, () -> starred(a).equals(List.of("Work", "Campus"))));

        // unstarring one, after confirming, removes it
        star(a, "Work");
        Ui.accept(Ui.dialog());
        assertTrue(TestApp.waitFor(5000, () -> favs(c).size() == 1));
        // After the removal, the only entry left, at index 0, is Campus.
        assertEquals("Campus", favs(c).get(0).path("alias").asText());
        assertTrue(TestApp.waitFor(5000, () -> starred(a).equals(List.of("Campus"))));

        // a search lists the favourite it matches
        EditText et = a.findViewById(R.id.addresssel_et_search);
        et.setText("Camp");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = a.findViewById(R.id.addresssel_list);
        // isStaticList false shows that the adapter now holds search results, and Campus still
        // carries the remove star among them.
        assertTrue(TestApp.waitFor(10000, () -> !((AddressSelectionAdapter2) list.getAdapter()).isStaticList() && starred(a).equals(List.of("Campus"))));
    }

    /** The rows the selector shows with the remove-favourite star. */
    private static List<String> starred(MainActivity a) {
        ListView list = a.findViewById(R.id.addresssel_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, so rows are
            // read from the adapter, including any not on screen.
            View row = list.getAdapter().getView(i, null, list);
            ImageView star = row.findViewById(R.id.addressselitem_img_fav);
            // A row counts only when its star drawable was made from ic_addresssel_delfav; a null
            // drawable or any other resource skips it.
            if (star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_addresssel_delfav)
                rows.add(((TextView) row.findViewById(R.id.addressselitem_txt_title)).getText().toString());
        }
        return rows;
    }

    private static JsonNode favs(AppController c) {
        // path never returns null: a missing key gives a node whose size is 0, so the count checks
        // simply keep polling.
        return TestApp.api(c, "GET", "api/v1/user", null).path("user").path("favourites");
    }

    /**
     * Unlike the search in the planner test, this helper does not tap the row; star does that work
     * on the row's icon.
     */
    private static void search(MainActivity a, String text, String row) {
        EditText et = a.findViewById(R.id.addresssel_et_search);
        et.setText(text);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestApp.waitFor(10000, () -> Ui.find(a.findViewById(R.id.addresssel_list), row) != null));
    }

    private static void star(MainActivity a, String row) {
        // Starts from the matched text view, so the row must be present; the loop climbs to the
        // first ancestor that holds the star image.
        View v = Ui.find(a.findViewById(R.id.addresssel_list), row);
        while (v.findViewById(R.id.addressselitem_img_fav) == null) v = (View) v.getParent();
        v.findViewById(R.id.addressselitem_img_fav).performClick();
        TestApp.waitFor(100, () -> false);
    }

    /**
     * Sets the alias in the dialog's field, then accepts with the positive button and pauses for
     * 100 ms.
     */
    private static void alias(AlertDialog d, String alias) {
        ((EditText) d.findViewById(R.id.favaddress_et_alias)).setText(alias);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(100, () -> false);
    }
}
