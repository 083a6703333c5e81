package com.belbetec.salvora;

/**
 * Unchecked; callers tell failures apart by Kind, and the first constructor also keeps the
 * underlying exception as cause.
 */
public class SalvoraProtocolError extends RuntimeException {

    public enum Kind {
        UNKNOWN, BLUETOOTH_NOT_ACTIVE, BLUETOOTH_NOT_SUPPORTED, BLUETOOTH_LOCATION_PERMISSION_REQUIRED,
        BLUETOOTH_LOCATION_SERVICE_DISABLED, NO_RESPONSE
    }

    private Kind kind;

    public SalvoraProtocolError(Exception e, Kind kind) {
        super(e);
        this.kind = kind;
    }

    public SalvoraProtocolError(Kind kind) {
        super("Salvora Protocol error");
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
