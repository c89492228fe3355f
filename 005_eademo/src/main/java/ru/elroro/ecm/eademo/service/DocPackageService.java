package ru.elroro.ecm.eademo.service;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocEntity;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessage;
import ru.elroro.ecm.eademo.entity.diadoc.DiadocMessageType;
import ru.elroro.ecm.eademo.service.diadoc.DiadocPackageAutoCreationResult;

public interface DocPackageService {
    String NAME = "eademo_DocPackageService";
    /**
     * Properties createCopyFrom leaves out of the copy, so the new package gets its own date,
     * number, initiator, signatories, attachments, history and links.
     */
    List<String> UNCOPYABLE_ATTRIBUTES = Collections.unmodifiableList(
            Lists.newArrayList("pkgDate", "pkgNum", "initiator", "attributes", "signatories", "attachments",
                    "statusHistory", "directLinks"));
    /**
     * Only these attachment properties are carried over by copyAttachment; any property not listed
     * starts empty on the copy.
     */
    List<String> COPYABLE_ATTACHMENT_ATTRIBUTES = Collections.unmodifiableList(
            Lists.newArrayList("amount", "number", "date", "barcode", "hasOriginal", "archivingStatus",
                    "status", "docPackageModel", "description"));

    /**
     * Builds a new package from the source, skipping UNCOPYABLE_ATTRIBUTES.
     */
    DocPackageModel createCopyFrom(DocPackageModel sourceDocPackage);

    List<AttributeOption> getDefaultAttributeOptions();

    List<AttributeOption> getAttributeOptions(DocPackageModel docPackage);

    /**
     * Translates a mapping code into the matching internal code.
     */
    String getCodeByMappingCode(String mappingCode);

    /**
     * Returns a new package draft for the given package type.
     */
    DocPackageModel prepareDocPackage(PackageType packageType);

    PackageAttachment loadPackageAttachmentByBarcode(String barcode);

    /**
     * Reports whether the barcode passes the attachment barcode check.
     */
    boolean checkPackageAttachmentBarcode(String barcode);

    PackageAttachment copyAttachment(PackageAttachment attachment);

    /**
     * Возвращает пакет - черновик, заполненный данными из Диадок. Выберет первый тип пакета с настроенной связью с данными Диадока.
     * Возвращает null если не удалось подобрать тип пакета.
     * <p>
     * Устанавливает автора из InlinedFile текста сообщения, если менеджер Диадок не автор и
     * не ответственный, создает нотариальный документ, дублируя шапку сопроводительного письма
     * формирует доп.реквизит "счет на оплату" если "Счет на оплату" выбран в шапке сопроводительного письма
     *
     * @param diadocEntities - список анализируемых сущностей
     * @return созданный, но не сохраненный пакет документов
     */
    DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> diadocEntities);

    /**
     * Так же как и предыдущий метод, но позволяет указать требуемый тип пакета.
     *
     * @param diadocEntities - список анализируемых сущностей
     * @param packageType    - тип пакета, в который требуется преобразовать сущность
     * @param messageType    - тип сообщения
     * @return созданный, но не сохраненный пакет документов
     */
    DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> diadocEntities, PackageType packageType, DiadocMessageType messageType);

    /**
     * Так же как и предыдущий метод, но позволяет указать комментарий к пакету
     *
     * @param diadocEntities список данных из Диадок для создания пакета
     * @param packageType    заранее выбранный тип пакета
     * @param messageType    тип сообщения данных заказчика
     * @param comment        комментарий к пакету
     */
    DocPackageModel prepareDocPackageFromDiadoc(List<DiadocEntity> diadocEntities,
                                                PackageType packageType,
                                                DiadocMessageType messageType,
                                                String comment);

    /**
     * Overload keyed by package type, for a type picked before any package exists.
     */
    List<AttributeOption> getAttributeOptions(PackageType selected);

    /**
     * Создается набор распределений по данным с ДИАДОК
     * <p>
     * По сообщению формируются сущности, из них отбираются основные документы 106.
     * По каждой строке документа с типом 106 проверяется новое условие(по Номер,дата,автору,подписанту),
     * если не найден пакет по этому условию, то создается новый пакет.
     *
     * @param message сообщение
     */
    DiadocPackageAutoCreationResult createDiadocPackagesFromDiadoc(DiadocMessage message);
}
