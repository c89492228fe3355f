package ru.elroro.ecm.eademo.entity;

/**
 * An entity that offers its own title for lists of entities of mixed types, such as the list of
 * entities a user marked as important. Entities without it are shown by their instance name.
 */
public interface ITitledEntity {

    String getTitle();
}
