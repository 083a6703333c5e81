/*
 * Used by DefaultAppCustomization. It turns on the header returned by enablePPHeader and swaps the
 * splash for an image splash scene, inheriting everything else from CommonUICustomization.
 */
package com.caldalio.umabase.customization.ui;

import com.caldalio.umabase.R;
import com.caldalio.umabase.ui.UIController;
import com.caldalio.umabase.ui.scenes.Scene;
import com.caldalio.umabase.ui.scenes.common.CustomImageSplashScene;

public class DefaultUICustomization extends CommonUICustomization {

	@Override
	public boolean enablePPHeader() {
		return true;
	}
	
	@Override
	public Scene buildNewSplashScene(UIController UIC) {
		// The splash image is a fixed drawable resource.
		return new CustomImageSplashScene(UIC, R.drawable.deeplink_welcome);
	}
}
