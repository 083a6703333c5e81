/*
 * Scenes implementing this receive incoming text messages as strings.
 */
package com.caldalio.umabase.ui.scenes;

public interface ITextMessageListenerScene {

    public void onTextMessageReceived(String message);
}
