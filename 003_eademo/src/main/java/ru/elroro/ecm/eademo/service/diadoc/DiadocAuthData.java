/*
 * Immutable holder for the Diadoc client id, API base URL, login, password and a logging switch.
 * DiadocClient reads it to build request URLs and authorization headers and to decide whether to
 * log requests.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.google.common.base.Strings;

public class DiadocAuthData {

    private final String clientId;
    private final String apiURL;
    private final String login;
    private final String password;
    private final boolean loggingOn;

    public DiadocAuthData(String clientId, String apiURL, String login, String password, boolean loggingOn) {
        this.clientId = clientId;
        this.apiURL = apiURL;
        this.login = login;
        this.password = password;
        this.loggingOn = loggingOn;
    }

    /**
     * True only when all four strings are null or empty, so a single filled field makes it false
     * and DiadocClient's constructor accepts partially filled data.
     */
    public boolean isNull() {
        return Strings.isNullOrEmpty(clientId) && Strings.isNullOrEmpty(apiURL) && Strings.isNullOrEmpty(login) && Strings.isNullOrEmpty(password);
    }

    public String getClientId() {
        return clientId;
    }

    public String getApiURL() {
        return apiURL;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public boolean isLoggingOn() {
        return loggingOn;
    }
}
