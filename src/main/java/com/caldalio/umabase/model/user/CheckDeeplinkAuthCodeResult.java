/*
 * Immutable outcome of checking a deeplink auth code: an error, a fresh link, or an existing link,
 * each with its user payment profile id. The constructor is private and each factory passes one of
 * the three codes, so exactly one of the three predicates is true for any instance.
 */
package com.caldalio.umabase.model.user;

public class CheckDeeplinkAuthCodeResult {

    private static final int CODE_ERR = 0;
    private static final int CODE_LINK = 1;
    private static final int CODE_ALREADYLINKED = 2;

    private final int code;
    private final long idUserPaymentProfile;

    private CheckDeeplinkAuthCodeResult(int code, long idUserPaymentProfile) {
        this.code = code;
        this.idUserPaymentProfile = idUserPaymentProfile;
    }

    public static CheckDeeplinkAuthCodeResult buildAuthLinkError() {
        // An error carries no profile, so the id is 0.
        return new CheckDeeplinkAuthCodeResult(CODE_ERR, 0);
    }

    public static CheckDeeplinkAuthCodeResult buildAuthAlreadyLinked(long idUpp) {
        return new CheckDeeplinkAuthCodeResult(CODE_ALREADYLINKED, idUpp);
    }

    public static CheckDeeplinkAuthCodeResult buildAuthLinkOk(long idUpp) {
        return new CheckDeeplinkAuthCodeResult(CODE_LINK, idUpp);
    }

    public boolean isError() {
        return (code == CODE_ERR);
    }

    public boolean isJustLinked() {
        return (code == CODE_LINK);
    }

    public boolean isAlreadyLinked() {
        return (code == CODE_ALREADYLINKED);
    }

    public long getIdUserPaymentProfile() {
        return idUserPaymentProfile;
    }
}
