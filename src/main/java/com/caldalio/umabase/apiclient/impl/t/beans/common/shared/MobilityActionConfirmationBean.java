/*
 * Text and icon for a confirmation popup that a mobility action holds in confirmationPopup.
 * toString quotes every field, so a null shows as 'null'.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class MobilityActionConfirmationBean {
    public String title;
    public String question;
    public String cancelText;
    public String continueText;
    public String iconUrl;

    @Override
    public String toString() {
        return "MobilityActionConfirmationBean{" +
                "title='" + title + '\'' +
                ", question='" + question + '\'' +
                ", cancelText='" + cancelText + '\'' +
                ", continueText='" + continueText + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
