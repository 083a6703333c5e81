package com.caldalio.umabase.ui.scenes;

/**
 * Interfaz para ser notificado de los cambios de datos y currentCustomer del app controller
 */
public interface IUserUpdateListenerScene {

    /**
     * El currentCustomer fue actualizado y hay una nueva instancia.
     */
    public void onUserUpdated();
}
