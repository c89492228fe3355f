/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.app;

import com.telsaria.cuba.core.global.EmailInfo;

/** Sends e-mails. */
public interface EmailerAPI {
    /** Makes the message now and hands it on for sending; sending failures do not reach the caller. */
    void sendEmailAsync(EmailInfo info);
}
