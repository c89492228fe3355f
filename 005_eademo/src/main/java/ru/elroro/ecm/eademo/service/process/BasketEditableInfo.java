/*
 * Holds three editability flags for a basket; Lombok @Data generates their accessors, equals,
 * hashCode and toString.
 */
package ru.elroro.ecm.eademo.service.process;

import java.io.Serializable;

import lombok.Data;

@Data
public class BasketEditableInfo implements Serializable {

    private static final long serialVersionUID = 1501627252620125574L;

    boolean attachmentsEnable;
    boolean formAttributesEnable;
    boolean exportFilesEnable;

}
