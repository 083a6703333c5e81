package com.caldalio.umabase.ui.scenes;

/**
 * Escenas para capturar mensajes de validación
 */
public interface IVerificationSMSScene {

	/**
	 * Se acaba de recibir el código de verificación
	 */
	public void onVerificationSMSReceived(String code);
}
