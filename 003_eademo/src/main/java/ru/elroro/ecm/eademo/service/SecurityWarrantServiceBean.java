/*
 * Service facade for warrant-based access checks on document packages and baskets. Every method,
 * including both checkSignatory overloads, passes its arguments straight to SecurityWarrantWorker
 * and returns the result unchanged.
 */
package ru.elroro.ecm.eademo.service;

import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.entity.SignerType;

@Service("eademo_SecurityWarrantService")
public class SecurityWarrantServiceBean implements SecurityWarrantService {
    @Inject
    private SecurityWarrantWorker securityWarrantWorker;

    @Override
    public Set<String> getUserRolesForPackage(DocPackageModel model, Employee employee) {
        return securityWarrantWorker.getUserRolesForPackage(model, employee);
    }

    @Override
    public UserSignerTypeHolder getUserSignerTypesForPackage(DocPackageModel model, Employee employee) {
        // The worker builds the holder either from true and null, meaning any signer type, or from
        // false and the set of allowed signer type ids.
        return securityWarrantWorker.getUserSignerTypesForPackage(model, employee);
    }

    @Override
    public boolean checkSignatory(DocPackageModel entity, Signatory signatory) {
        // Both overloads run the same worker rule; this one takes the employee and signer type
        // from the Signatory.
        return securityWarrantWorker.checkSignatory(entity, signatory);
    }

    @Override
    public boolean checkSignatory(DocPackageModel entity, Employee employee, SignerType signerType) {
        return securityWarrantWorker.checkSignatory(entity, employee, signerType);
    }

    @Override
    public Set<String> getUserRolesForBasket(Basket basket, Employee employee) {
        return securityWarrantWorker.getUserRolesForBasket(basket, employee);
    }

    @Override
    public Set<UUID> getEmployeesForSignForPackage(DocPackageModel model, SignerType signerType) {
        // Yields ids of employees whose current warrants for this package cover the signer type.
        return securityWarrantWorker.getEmployeesForSignForPackage(model, signerType);
    }
}
