package com.caldalio.umabase.ui.scenes.common;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import com.caldalio.umabase.R;
import com.stripe.android.Stripe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** Payment settings: add bank cards (refused by the billing stand-in, then accepted), remove one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PaymentCardsJobTest {

    @After
    public void unpaidAgain() { Stripe.issueTokensForTests = false; }

    private static void fillCard(AppBehindCheck app, String number, String holder) {
        app.type(R.id.addcard_et_card, number);
        app.type(R.id.addcard_et_holder, holder);
        app.type(R.id.addcard_et_month, "11");
        app.type(R.id.addcard_et_year, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 3));
        app.type(R.id.addcard_et_cvc, "123");
        app.click(R.id.addcard_btn_addCard);
    }

    private static int cardsShown(AppBehindCheck app) {
        return AppBehindCheck.texts(app.root(), new StringBuilder()).toString().split("\\[Card\\]", -1).length - 1;
    }

    @Test
    public void cardsAreRefusedUnpaidThenAddedAndOneRemoved() throws Exception {
        AppBehindCheck app = AppBehindCheck.start("cards@example.com");
        app.drawer(true);
        app.drawerClick("Payment");
        app.waitScene(StdPaymentConfigScene.class);
        app.click("Add card");
        app.waitScene(StdAddCardScene.class);

        fillCard(app, "4242424242424242", "");
        app.until("the missing holder", () -> AppBehindCheck.toast().contains("Enter the card holder's name"));
        fillCard(app, "4242424242424242", "Ana Test");
        app.until("the billing refusal", () -> AppBehindCheck.toast().contains("Your card was declined"));

        Stripe.issueTokensForTests = true;
        app.click(R.id.addcard_btn_addCard);
        app.dialogButton("Your card has been added", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdPaymentConfigScene.class);
        app.click("Add card");
        app.waitScene(StdAddCardScene.class);
        fillCard(app, "5555555555554444", "Ana Test");
        app.dialogButton("Your card has been added", DialogInterface.BUTTON_POSITIVE);
        app.waitScene(StdPaymentConfigScene.class);
        app.until("two cards listed", () -> cardsShown(app) == 2);

        View delete = app.root().findViewById(R.id.itemcard_delete);
        delete.performClick();
        Thread.sleep(1100); // the confirmation ignores taps in its first second
        app.dialogButton("Do you want to remove this card?", DialogInterface.BUTTON_POSITIVE);
        app.until("the card removed", () -> AppBehindCheck.toast().contains("Card removed"));
        app.until("one card left", () -> cardsShown(app) == 1);
        assertFalse(app.ac.getCurrentUser().getCards().length != 1);
    }
}
