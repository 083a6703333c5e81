/*
 * Wraps one UserProfileRequirement and opens the screen that satisfies it, chosen by the
 * requirement's type string. The wizard is passed to that screen so it can report back.
 */
package com.caldalio.umabase.ui.userrequirementswizard;

import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.ui.TakseeUIController;

public class UserProfileReqStep {
    
    private final UserProfileRequirement requirement;

    public UserProfileReqStep(UserProfileRequirement requirement) {
        this.requirement = requirement;
    }

    public UserProfileRequirement getRequirement() {
        return requirement;
    }

    /**
     * Each type is compared with the literal first, so a null type matches no branch. For a type
     * with no branch, no screen opens and the wizard does not move on by itself.
     */
    public void navigateTo(TakseeUIController tuiController, UserProfileReqWizard wizard) {
        
        if("terms".equals(requirement.getType())) {
            // Terms steps also pass the terms id, the flag for refreshing travel programs after
            // completion, and the callback URL.
            tuiController.getNavigationController().gotoTOS(requirement.getIdTerms(),
                                                            wizard,
                                                            requirement.isNeedsRefreshTravelProgramsAfterReqCompletion(),
                                                            requirement.getUrlCallback());
        }
        else if("identityCard".equals(requirement.getType())) {
            tuiController.getNavigationController().gotoUserIdCard(wizard, null);
        }
        else if("drivingLicense".equals(requirement.getType())) {
            tuiController.getNavigationController().gotoDriverLicense(wizard, null);
        }
        else if("addressField".equals(requirement.getType())) {
            tuiController.getNavigationController().gotoUserPostalAddress(wizard);
        }
        else if("birthDate".equals(requirement.getType())) {
            tuiController.getNavigationController().gotoUserBirthdate(wizard);
        }
        else if("identityCardNumber".equals(requirement.getType())) {
            tuiController.getNavigationController().gotoUserIdCardNumber(wizard);
        }
        else if("creditCard".equals(requirement.getType())) {
            // The payment profile may be one that buildReqSteps filled in from idCreditCard; it
            // may also be null.
            tuiController.getNavigationController().gotoEditPaymentProfile( requirement.getPaymentProfile(), wizard);
        }
    }

}
