/*
 * Pairs a file name with its raw content as one serializable value.
 */
package ru.elroro.ecm.eademo.service.upload;

import java.io.Serializable;

public class FileEntry implements Serializable {

    private final String name;
    /**
     * Stored and returned as the same array reference, never copied.
     */
    private final byte[] bytes;

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public FileEntry(String name, byte[] bytes) {
        this.name = name;
        this.bytes = bytes;
    }


}
