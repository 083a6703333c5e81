package com.caldalio.umabase.ui.scenes;

import android.location.Location;

/**
 * Escenas que desean ser notificadas de los cambios de localización
 */
public interface ILocationScene {

	/**
	 * Called with the new location each time it changes.
	 */
	public void locationChanged(Location location);
}
