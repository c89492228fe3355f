/*
 * Marker type for the per-file state a processor prepares and receives back.
 */
package ru.elroro.ecm.eademo.service.filepackdownload;

public interface IUploadInfo {
}
