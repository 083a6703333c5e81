/*
 * Carries the texts of a confirmation prompt: a title, the question, the labels of the continue
 * and cancel buttons and an icon URL. Each value is a plain string set through its setter and
 * stays null until then. Nothing here records which button was pressed.
 */
package com.caldalio.umabase.model.shared;

/**
 * The question asked before an action runs, with the texts of its two buttons.
 */
public class MobilityServiceActionConfirmation {

    private String title;
    private String question;
    private String continueText;
    private String cancelText;
    private String iconURL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getContinueText() {
        return continueText;
    }

    public void setContinueText(String continueText) {
        this.continueText = continueText;
    }

    public String getCancelText() {
        return cancelText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
}
