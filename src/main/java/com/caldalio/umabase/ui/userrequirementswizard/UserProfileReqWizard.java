/*
 * Takes the user through a fixed array of requirement steps, one screen at a time. buildReqSteps
 * wraps the requirements into steps. start saves the NavStack that must be restored and opens the
 * first step. Each requirement screen then calls nextStep. After the last step, the saved
 * navigation state is restored and onFinishTask runs. cancelWizard restores the state without
 * running the task. start must come before nextStep or cancelWizard, because stateStack is only
 * set there.
 */
package com.caldalio.umabase.ui.userrequirementswizard;

import com.caldalio.umabase.model.user.PaymentProfile;
import com.caldalio.umabase.model.user.User;
import com.caldalio.umabase.model.user.UserProfileRequirement;
import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.navstack.NavStack;

public class UserProfileReqWizard {

    private TakseeUIController  tuiController;
    private NavStack            stateStack;
    private UserProfileReqStep[]   steps;
    private int                 currentStepIndex;
    private UserProfileReqStep     currentStep;
    private Runnable onFinishTask;

    public UserProfileReqWizard(TakseeUIController tuiController, UserProfileReqStep[] steps, Runnable onFinishTask) {
        this.tuiController = tuiController;
        this.steps         = steps;
        this.onFinishTask  = onFinishTask;
    }

    /**
     * If idCreditCard is 0 or less, or there is no current user, the profile stays null. The
     * profile is written only into requirements that have none, which changes the caller's
     * requirement objects.
     */
    public static UserProfileReqStep[] buildReqSteps(TakseeUIController tuiController, UserProfileRequirement[] userProfileRequirements, long idCreditCard) {
        PaymentProfile paymentProfile = null;
        if(idCreditCard > 0) {
            User user = tuiController.getCurrentUser();
            if(user != null) {
                paymentProfile = user.getPaymentProfile( idCreditCard );
            }
        }
        UserProfileReqStep[] steps = new UserProfileReqStep[ userProfileRequirements.length ];
        for(int i=0; i<steps.length; i++) {
            UserProfileRequirement requirement = userProfileRequirements[i];
            if(requirement.getPaymentProfile() == null) {
                requirement.setPaymentProfile( paymentProfile );
            }
            steps[i] = new UserProfileReqStep( requirement );
        }
        return steps;
    }

    public void start(NavStack stateStack) {
        this.stateStack = stateStack;
        // With no steps, the wizard cancels at once: navigation is restored and onFinishTask does
        // not run.
        if(this.steps.length > 0) {
            this.currentStepIndex = 0;
            this.currentStep      = this.steps[ this.currentStepIndex ];
            this.currentStep.navigateTo(this.tuiController, this);
        }
        else {
            cancelWizard();
        }
    }

    public void cancelWizard() {
        this.tuiController._restoreNavigationStackState( stateStack );
    }

    public void nextStep() {
        // With 3 steps and currentStepIndex 2, the test 3 > 3 fails, so the wizard finishes
        // instead of advancing.
        if(this.steps.length > (this.currentStepIndex+1)) {
            this.currentStepIndex++;
            this.currentStep = this.steps[ this.currentStepIndex ];
            this.currentStep.navigateTo(this.tuiController, this);
        }
        else {
            // Navigation is restored before the finish task runs, so the task runs with the saved
            // stack already back in place.
            this.tuiController._restoreNavigationStackState( stateStack );
            if(onFinishTask != null) {
                onFinishTask.run();
            }
        }
    }
}
