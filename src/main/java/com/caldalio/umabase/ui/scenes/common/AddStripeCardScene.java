/*
 * Collects a card through the Stripe card widget, turns it into a token off the calling thread,
 * and then hands that token to the common booking manager to register the card. The steps run in a
 * fixed order. A click reaches _validateAndAddCard, which calls StripeManager.createCardToken with
 * this scene as the callback. On success, onStripeCardCreatedOk builds a NewBankCardData and calls
 * processAddCard, again with this scene as the callback. A tokenization failure goes to the same
 * onAddCardError handler used for add-card failures.
 */
package com.caldalio.umabase.ui.scenes.common;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.AddCardProcessCallback;
import com.caldalio.umabase.controller.callbacks.user.CreateStripeCardCallback;
import com.caldalio.umabase.controller.managers.StripeManager;
import com.caldalio.umabase.model.user.NewBankCardData;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.util.AsyncUtils;
import com.stripe.android.model.CardParams;
import com.stripe.android.view.CardInputWidget;

public class AddStripeCardScene extends AbstractAddCardScene implements View.OnClickListener, IBackCapableScene, INavigateUpCapableScene, CreateStripeCardCallback, AddCardProcessCallback {

    private final EditText etHolder;
    private final CardInputWidget cardInputWidget;


    public AddStripeCardScene(TakseeUIController tui, PaymentProfile paymentProfile) {
        super(tui, paymentProfile, R.layout.scn_addstripecard);

        cardInputWidget = (CardInputWidget) findViewById(R.id.addstripecard_cardinput);
        // The postal code field is switched off, so the widget neither shows nor asks for one.
        cardInputWidget.setPostalCodeEnabled(false);
        etHolder = (EditText) findViewById(R.id.addstripecard_et_holder);

        Button v=(Button) findViewById(R.id.addstripecard_btn_addCard);
        v.setOnClickListener(this);
    }

   @Override
    public void onClick(View v) {
        tuiController.hideSWKeyboard();
        if (v.getId() == R.id.addstripecard_btn_addCard) {
            _validateAndAddCard();
        }
    }

    private void _validateAndAddCard() {
        // getCardParams gives null when the widget does not hold a usable card. That case shows
        // the bad-card-number toast, returns focus to the widget and sends no request.
        final CardParams cardParams=cardInputWidget.getCardParams();
        if ( cardParams == null ) {
            tuiController.showToast(R.string.addcard_error_badCardNumber, true, TakseeUIController.MSGTYPE_ERROR);
            cardInputWidget.requestFocus();
            return;
        }
        _showProgress();
        // The scene is kept in a local variable because inside the anonymous Runnable below,
        // "this" would be the Runnable.
        final CreateStripeCardCallback callback = this;
        // The token request runs through AsyncUtils.execute. Its outcome arrives later in
        // onStripeCardCreatedOk or onStripeCardCreatedError.
        AsyncUtils.execute(new Runnable() {
            @Override
            public void run() {
                StripeManager.createCardToken(getContext(), cardParams, callback);
            }
        });
    }

    /**
     * Shows one message in two places: as the field's inline error and as an error toast.
     */
    private void _showTextFieldError(int messageResId, EditText et) {
        final String msg = getString(messageResId);
        et.setError(msg);
        tuiController.showToast(msg, true, TakseeUIController.MSGTYPE_ERROR);
    }


    @Override
    public void onStripeCardCreatedOk(CardParams cardParams, String token, String idempotencyKey) {

        // The card itself is not stored, only the token and idempotency key. The set-as-default
        // choice comes from the base scene.
        NewBankCardData newCardData = new NewBankCardData(token, idempotencyKey);
        tuiController.getAppController().getCommonBookingManager().processAddCard(this, getContext(), newCardData, getSetAsDefaultInProfile());
    }

    @Override
    public void onStripeCardCreatedError(CardParams cardParams, int errorCode, String errorMessage) {
        // Only the message is forwarded. The errorCode is not passed on.
        onAddCardError(errorMessage);
    }

    @Override
    protected void _showProgress() {
    }

    @Override
    protected void _hideProgress() {

    }


}
