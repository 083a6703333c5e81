/*
 * Base for add-card scenes: subclasses collect the card and show or hide progress, while this
 * class handles the add-card result. On success it hides progress, then either opens web
 * authentication when the card has a validation URL or shows a confirmation alert. On error it
 * hides progress and shows a toast.
 */
package com.caldalio.umabase.ui.scenes.common;

import com.caldalio.umabase.R;
import com.caldalio.umabase.controller.callbacks.user.AddCardProcessCallback;
import com.caldalio.umabase.model.user.CreditCard;
import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.IBackCapableScene;
import com.caldalio.umabase.ui.scenes.INavigateUpCapableScene;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.util.StringUtils;

/**
 * Base abstracta para escenas de agregar una tarjeta.
 *
 */
public abstract class AbstractAddCardScene extends Scene implements INavigateUpCapableScene, IBackCapableScene, AddCardProcessCallback {

    /**
     * Payment profile the new card is being set as default in; when null, no incomplete profile is
     * removed from the card.
     */
    private final PaymentProfile setAsDefaultInProfile;

    protected AbstractAddCardScene(final TakseeUIController tuiController, PaymentProfile setAsDefaultInProfile, int layoutId) {
        super(tuiController,layoutId, R.string.addcard_title, Scene.PARENT_OVERRIDE, Scene.NO_MENU, true);
        this.setAsDefaultInProfile = setAsDefaultInProfile;

    }

    protected PaymentProfile getSetAsDefaultInProfile() {
        return setAsDefaultInProfile;
    }

    @Override
    public void onNavigateUp() {
        tuiController.backToPrevState();
    }

    public boolean onBack() {
        onNavigateUp();
        return true;
    }

	@Override
	public void onAddCardOk(final CreditCard newCard) {
		// The result is handled on the UI thread because handling it hides progress and navigates.
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
                _hideProgress();

                // If the card lists profiles 7 and 9 as incomplete and this profile is 7, only 9
                // remains afterwards.
                if(getSetAsDefaultInProfile()!=null && newCard!=null) {
                    newCard.removeIncompleteProfile(getSetAsDefaultInProfile().getId());
                }

				if(newCard!=null && StringUtils.isNoEmpty(newCard.getValidationURL())) {

                    // The cancel action exists only while the card still has incomplete profiles;
                    // it opens that flow and removes the web authorization state from the
                    // navigation stack, so going back does not return to it.
                    Runnable cancelCallback = newCard.hasIncompleteProfiles() ? new Runnable() {
                        @Override
                        public void run() {
                            tuiController.getNavigationController().gotoAddCardToIncompleteProfile(newCard);
                            tuiController.removeStateFromNavStack(TakseeUIController.STATE_WEB_AUTHORIZATION);
                        }
                    } : null;

					tuiController.getNavigationController().gotoWebAuthentication(newCard.getValidationURL(), cancelCallback, null, false);
                }
				else {
					tuiController.showAlert(R.string.addcard_msg_title, getString(R.string.addcard_msg_cardAddedOK), TakseeUIController.MSGTYPE_INFO_OK, new Runnable() {
						@Override
						public void run() {

							// Once the alert is dismissed, go on to the remaining incomplete
							// profiles if there are any, otherwise return to the previous state.
							if(newCard != null && newCard.hasIncompleteProfiles()) {
								tuiController.getNavigationController().gotoAddCardToIncompleteProfile(newCard);
							}
							else {
								tuiController.backToPrevState();
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onAddCardError(final String error) {
		tuiController.runOnUIThread(new Runnable() {
			@Override
			public void run() {
                _hideProgress();
				tuiController.showToast(error, true, TakseeUIController.MSGTYPE_ERROR);
			}
		});
	}

    /**
     * Subclasses show and hide their own progress indicator; both callbacks call the hide method
     * first.
     */
    protected abstract void _showProgress();

    protected abstract void _hideProgress();

}
