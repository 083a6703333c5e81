/*
 * Holds the reply to a ticket-pass validation: the pass id, a timestamp, a beacon id, a line
 * number, a result code and a signature, plus a raw byte body. Callers fill it through setters and
 * then ask isOk, which is true only when the result code equals RESP_CODE_OK.
 */
package com.caldalio.umabase.model.transit;

public class BTValidationTicketPassResponse {

    public static final int RESP_CODE_OK = 0;
    public static final int RESP_CODE_DUPLICATED_TICKET = 1;
    public static final int RESP_CODE_BAD_TIME = 2;

    private long idTicketPass;
    private long ts;
    private String idBeacon;
    private int line;
    /**
     * Starts at -1, which matches none of the RESP_CODE constants, so isOk stays false until a
     * result code has been set.
     */
    private int resultCode = -1;
    private byte[] signature;

    private byte[] rawBody;

    public void setRawBody(byte[] rawBody) {
        this.rawBody = rawBody;
    }

    public byte[] getRawBody() {
        return rawBody;
    }

    public long getIdTicketPass() {
        return idTicketPass;
    }

    public void setIdTicketPass(long idTicketPass) {
        this.idTicketPass = idTicketPass;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getIdBeacon() {
        return idBeacon;
    }

    public void setIdBeacon(String idBeacon) {
        this.idBeacon = idBeacon;
    }

    public int getLine() {
        return line;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public boolean isOk() {
        return resultCode == RESP_CODE_OK;
    }

    /**
     * The signature and rawBody byte arrays are left out of the text.
     */
    @Override
    public String toString() {
        return "BTValidationTicketPassResponse{" +
                "idTicketPass=" + idTicketPass +
                ", ts=" + ts +
                ", idBeacon='" + idBeacon + '\'' +
                ", line=" + line +
                ", resultCode=" + resultCode +
                '}';
    }
}
