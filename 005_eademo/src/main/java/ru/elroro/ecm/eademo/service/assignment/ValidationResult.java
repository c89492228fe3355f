package ru.elroro.ecm.eademo.service.assignment;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

/**
 * Why packages cannot form an attribute assignment request: one message per package id. It
 * travels from the service to the client, so it is serializable.
 */
public class ValidationResult implements Serializable {

    private static final long serialVersionUID = 4818304718273265290L;

    private Map<UUID, String> result;

    public Map<UUID, String> getResult() {
        return result;
    }

    public void setResult(Map<UUID, String> result) {
        this.result = result;
    }

    /**
     * True when no package has a message, including when no map was set.
     */
    public boolean isEmpty() {
        return result == null || result.isEmpty();
    }
}
