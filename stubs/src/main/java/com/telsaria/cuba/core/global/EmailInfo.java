/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.io.Serializable;
import java.util.Map;

/**
 * An e-mail to send: the addresses (separated by commas or semicolons), the caption, the sender (null for
 * the default), the class path of the body template with its parameters, and the attachments.
 */
public class EmailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String addresses;
    private final String caption;
    private final String from;
    private final String templatePath;
    private final Map<String, Serializable> templateParameters;
    private final EmailAttachment[] attachments;

    public EmailInfo(String addresses, String caption, String from, String templatePath,
                     Map<String, Serializable> templateParameters, EmailAttachment... attachments) {
        this.addresses = addresses;
        this.caption = caption;
        this.from = from;
        this.templatePath = templatePath;
        this.templateParameters = templateParameters;
        this.attachments = attachments == null ? new EmailAttachment[0] : attachments;
    }

    public String getAddresses() {
        return addresses;
    }

    public String getCaption() {
        return caption;
    }

    public String getFrom() {
        return from;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public Map<String, Serializable> getTemplateParameters() {
        return templateParameters;
    }

    public EmailAttachment[] getAttachments() {
        return attachments;
    }
}
