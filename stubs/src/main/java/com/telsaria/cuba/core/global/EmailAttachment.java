/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import java.io.Serializable;

/** A file sent with an e-mail: its content and name. */
public class EmailAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    private final byte[] data;
    private final String name;

    public EmailAttachment(byte[] data, String name) {
        this.data = data;
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }
}
