package com.caldalio.umabase.ui.scenes;

import java.io.File;

/**
 * Interfaz para escenas que seleccionan imágenes.
 */
public interface IPickImageScene {

	/**
	 * Ofrecer la imagen seleccionada
	 *
	 * @param image
	 */
	public void onPickImage(File image);
}
