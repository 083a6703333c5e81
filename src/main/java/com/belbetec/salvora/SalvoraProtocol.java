package com.belbetec.salvora;

/**
 * The one-argument send broadcasts; SalvoraProtocolImp treats the timeout as milliseconds.
 */
public interface SalvoraProtocol {

    interface SendMessageCallback {
        void sendMessageOk(SalvoraMessage reply);
        void sendMessageError(SalvoraProtocolError error);
    }

    void sendMessage(byte[] payload, SendMessageCallback callback);
    void sendMessage(byte[] to, byte[] payload, SendMessageCallback callback);
    void setTimeout(int timeout);

}
