/*
 * Feedback request data: client info, feedback text, a contact and attachments, set through
 * setters only. No getters are declared.
 */
package net.selvarel;

import java.util.Vector;

/** A feedback submission. */
public class ApiRequest extends StructBase {
    ClientInfo clientInfo;
    String feedbackData;
    String contact;
    Vector<Attachment> attachments;

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setFeedbackData(String feedbackData) {
        this.feedbackData = feedbackData;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setAttachments(Vector<Attachment> attachments) {
        this.attachments = attachments;
    }
}
