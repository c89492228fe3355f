package ru.elroro.ecm.eademo.service;

import java.util.Set;
import java.util.UUID;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerType;

/**
 * Сервис, отвечающий за нахождение ролей для пакетов и корзины
 */
public interface SecurityWarrantService {
    /**
     * Bean name under which the service implementation is registered and looked up.
     */
    String NAME = "eademo_SecurityWarrantService";

    /**
     * Возвращает код роли для доступа к пакету
     */
    Set<String> getUserRolesForPackage(DocPackageModel docPackage, Employee employee);

    /**
     * Возвращает ид сотрудников с указанным типом подписанта и состоящих в указанном типе
     */
    Set<UUID> getEmployeesForSignForPackage(DocPackageModel docPackage, SignerType signerType);

    /**
     * Возвращает userSignerTypeHolder с id типов подписанта, в которых состоит employee и флаг, что сотрудник
     * может отредактировать право на подпись в любом типе подписанта
     */
    UserSignerTypeHolder getUserSignerTypesForPackage(DocPackageModel docPackage, Employee employee);

    /**
     * Проверяет, что подписант Signatory может в рамках текущей схемы согласования подписать пакет
     * Для проверки используется текущий активный шаг пакета. Передается signatory, потому что schemaPart при вызове метода еще не
     * заполнена
     *
     * @param docPackage   проверяемый пакет
     * @param signatory    текущий подписант
     * @return результат проверки
     */
    boolean checkSignatory(DocPackageModel docPackage, Signatory signatory);

    /**
     * Проверяет, что employee имеет право подписать пакет с указанным signerType
     * @param docPackage пакет
     * @param employee сотрудник
     * @param signerType тип подписанта
     * @return результат проверки
     */
    boolean checkSignatory(DocPackageModel docPackage, Employee employee, SignerType signerType);

    /**
     * Возвращает коды ролей для доступа к корзине
     */
    Set<String> getUserRolesForBasket(Basket basket, Employee employee);
}
