/*
 * Adds bank cards from the payment settings and removes one. fillCard fills in and submits the
 * add-card form. The first try has no holder and must be caught by a toast. The second is refused
 * by billing until Stripe.issueTokensForTests is set, after which the form is resubmitted and a
 * second card is added. cardsShown counts the list's card rows, and the removal is checked both in
 * that list and in the current user's cards.
 */
package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import com.caldalio.umabase.R;
import com.caldalio.umabase.TestApp;
import com.stripe.android.Stripe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Payment settings: add bank cards (refused by the billing stand-in, then accepted), remove one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentCardsJobTest {

    private static void fillCard(TestApp app, String number, String holder) {
        app.type(R.id.addcard_et_card, number);
        app.type(R.id.addcard_et_holder, holder);
        app.type(R.id.addcard_et_month, "11");
        // The expiry year is written in two digits, three years ahead: a current year ending in 24
        // gives 27, so the card is not yet expired whenever the test runs.
        app.type(R.id.addcard_et_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3));
        app.type(R.id.addcard_et_cvc, "123");
        app.click(R.id.addcard_btn_addCard);
    }

    private static int cardsShown(TestApp app) {
        // The exact-equality filter keeps only labels that read Card alone, so texts such as Add
        // card are not counted, leaving one label per listed card.
        return (int) TestApp.withText(app.root(), "Card").stream().filter(t -> t.getText().toString().equals("Card")).count();
    }

    @Test
    public void cardsAreRefusedUnpaidThenAddedAndOneRemoved() throws Exception {
        TestApp app = TestApp.newUser("cards@example.com", c -> { });
        app.drawer("Payment");
        app.waitScene(StdPaymentConfigScene.class);
        app.click("Add card");
        app.waitScene(StdAddCardScene.class);

        fillCard(app, "4242424242424242", "");
        app.until("the missing holder", () -> TestApp.toast().contains("Enter the card holder's name"));
        fillCard(app, "4242424242424242", "Ana Test");
        app.until("the billing refusal", () -> TestApp.toast().contains("Your card was declined"));

        // The flag is static and stays set from here on, so both the resubmitted form and the
        // second card get tokens; the form still holds the earlier input, so only the button is
        // clicked again.
        Stripe.issueTokensForTests = true;
        app.click(R.id.addcard_btn_addCard);
        app.press("Your card has been added", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdPaymentConfigScene.class);
        app.click("Add card");
        app.waitScene(StdAddCardScene.class);
        fillCard(app, "5555555555554444", "Ana Test");
        app.press("Your card has been added", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdPaymentConfigScene.class);
        app.until("two cards listed", () -> cardsShown(app) == 2);

        // findViewById returns the first delete button it finds, so whichever card comes first in
        // the list is the one removed.
        View delete = app.root().findViewById(R.id.itemcard_delete);
        delete.performClick();
        app.dialog("Do you want to remove this card?");
        app.confirm();
        app.until("the card removed", () -> TestApp.toast().contains("Card removed"));
        app.until("one card left", () -> cardsShown(app) == 1);
        // The current user's card array must shrink to one as well, not just the list on screen.
        assertFalse(app.controller.getCurrentUser().getCards().length != 1);
    }
}
