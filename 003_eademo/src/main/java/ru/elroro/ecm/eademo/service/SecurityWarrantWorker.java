package ru.elroro.ecm.eademo.service;

/**
 * Names the bean implementing the warrant service contract.
 */
public interface SecurityWarrantWorker extends SecurityWarrantService {
    String NAME = "eademo_SecurityWarrantWorker";
}
