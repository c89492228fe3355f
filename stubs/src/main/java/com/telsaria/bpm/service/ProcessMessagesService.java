/* Stand-in for the platform: only what the application calls. */
package com.telsaria.bpm.service;

/** Localized captions of a process definition's elements. */
public interface ProcessMessagesService {
    String NAME = "bpm_ProcessMessagesService";

    String findMessage(String actId, String key);
}
