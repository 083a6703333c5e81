/*
 * Base class for scenes that serve as a wizard step. Both constructors pass their arguments to
 * Scene and then store the wizard, which subclasses reach through the protected field or
 * getUserReqWizard.
 */
package com.caldalio.umabase.ui.userrequirementswizard;

import com.caldalio.umabase.ui.TakseeUIController;
import com.caldalio.umabase.ui.scenes.Scene;

public abstract class UserProfileRequirementScene extends Scene {

    protected UserProfileReqWizard  uprWizard;

    public UserProfileRequirementScene(TakseeUIController tuiController, int type, int templateId, int loggedArea, UserProfileReqWizard uprWizard) {
        super(tuiController, type, templateId, loggedArea);
        _init(uprWizard);
    }

    public UserProfileRequirementScene(TakseeUIController tuiController, final int type, final int templateId, final int loggedArea, int modalContainerId, boolean modal, UserProfileReqWizard uprWizard) {
        super(tuiController, type, templateId, loggedArea, modalContainerId, modal);
        _init(uprWizard);
    }

    /**
     * Shared by both constructors, so the wizard is stored the same way whichever constructor is
     * used.
     */
    private void _init(UserProfileReqWizard uprWizard) {
        this.uprWizard = uprWizard;
    }

    public UserProfileReqWizard getUserReqWizard() {
        return uprWizard;
    }


}
