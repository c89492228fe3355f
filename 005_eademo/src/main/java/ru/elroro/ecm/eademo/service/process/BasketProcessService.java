/*
 * Declares basket operations for collecting package attachments. It covers editability flags
 * through BasketEditableInfo, building a zip from package attachments with a boolean outcome, and
 * returning attachment bytes. It also covers listing baskets, matching, comparing and adding
 * attachments, and notifying an employee or the initiator.
 */
package ru.elroro.ecm.eademo.service.process;

import java.util.List;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketAttachment;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageAttachment;

/**
 * Сервис для работы c процессами корзины (сборки вложений)
 */
public interface BasketProcessService {
    String NAME = "eademo_BasketProcessService";

    /**
     * Basket counterpart of DocPackageProcessService.getEditableInfo, answered with the three
     * flags of BasketEditableInfo.
     */
    BasketEditableInfo getEditableInfo(Basket basket);

    boolean prepareAttachmentsZip(Basket basket, List<PackageAttachment> packageAttachments);

    byte[] getAttachmentBytes();

    List<Basket> getBasketsForUser();

    BasketAttachment getBasketAttachment(PackageAttachment packageAttachment, Basket basket);

    boolean hasEqualFile(PackageAttachment packageAttachment, List<BasketAttachment> basketAttachments);

    void addAttachmentToBasket(PackageAttachment packageAttachment, Basket basket);

    void sendNotification(Basket basket, Employee employee, boolean toInitiator);

    Employee getInitiator();
}
