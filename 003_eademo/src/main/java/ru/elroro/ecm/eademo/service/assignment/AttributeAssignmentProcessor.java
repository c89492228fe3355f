/*
 * Runs queued attribute assignment tasks as a JMX component. process() claims every undeleted task
 * in WAIT or WORKING status by marking it WORKING in its own committed transaction, then handles
 * all claimed tasks in a second transaction. For each task, processAssignmentTask reloads its
 * document packages, and checkPackage rejects those not in DRAFT or of another type. The task's
 * attribute values and signer forms are copied onto the remaining packages, errors are collected
 * through appendErrorMessage, and the task ends as FINISHED or ERROR. cleanOldTasks separately
 * deletes finished tasks older than thirty days.
 */
package ru.elroro.ecm.eademo.service.assignment;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.global.GlobalConfig;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.AttributeAssignmentData;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentSignerForm;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentTask;
import ru.elroro.ecm.eademo.entity.AttributeAssignmentsState;
import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Signatory;
import ru.elroro.ecm.eademo.utils.CrockfordUuidEncoder;

@Component("eademo_AttributeAssignmentProcessorMBean")
public class AttributeAssignmentProcessor implements AttributeAssignmentProcessorMBean {
    private static final Logger log = LoggerFactory.getLogger(AttributeAssignmentProcessor.class);
    @Inject
    Persistence persistence;
    @Inject
    Messages messages;
    @Inject
    private GlobalConfig globalConfig;
    @Inject
    private TimeSource timeSource;
    @Inject
    Metadata metadata;
    /**
     * Transition name stored on a package when processing is requested and every signatory has an
     * employee.
     */
    private static final String FINISH_DRAFT_TRANSITION_NAME = "finishDraft";


    @Override
    public String process() {
        List<AttributeAssignmentTask> tasks;
        // The first transaction only claims tasks: marking them WORKING and committing before any
        // work means the status change survives even if processing later fails.
        try (Transaction tx = persistence.createTransaction()) {
            EntityManager em = persistence.getEntityManager();
            tasks = persistence.getEntityManager().createQuery("select e from eademo_AttributeAssignmentTask e " +
                    "where (e.status = 'WAIT' or e.status = 'WORKING') " +
                    "and e.deleteTs is NULL", AttributeAssignmentTask.class).setViewName("edit").getResultList();
            // With nothing queued the method returns before committing, since nothing has changed.
            if (tasks.size() == 0)
                return "Success";

            tasks.forEach(task -> {
                task.setStatus(AttributeAssignmentsState.WORKING);
                task.setLastStatusChange(timeSource.now().toLocalDateTime());
            });
            tasks.forEach(em::persist);
            tx.commit();
        }

        // All tasks share one transaction, so an exception in any task leaves the commit unreached
        // and none of this batch's package or task changes are committed; the tasks stay WORKING
        // and the next call selects them again, because the query accepts WORKING as well as WAIT.
        try {
            try (Transaction tx = persistence.createTransaction()) {
                tasks.forEach(this::processAssignmentTask);
                tx.commit();
            }
            return "Success";
        } catch (Throwable e) {
            log.error("Attribute assignment error: ", e);
            return "Error: " + e.getMessage();
        }
    }

    /**
     * Applies one task to its packages; it runs inside the caller's transaction and merges or
     * persists changes without committing them.
     */
    private void processAssignmentTask(AttributeAssignmentTask task) {
        EntityManager em = persistence.getEntityManager();
        List<DocPackageModel> packages = task.getPackages();
        AttributeAssignmentData data = task.getData();
        List<AttributeAssignmentSignerForm> signerForms = Optional.ofNullable(data.getSignerForms()).orElseGet(Collections::emptyList);
        boolean needReplace = task.getNeedReplace();
        boolean needAdd = task.getNeedAdd();
        boolean needProcessAfter = task.getNeedProcessAfter();
        // Each package is reloaded with the attribute-assignment view, and packages that reload as
        // null are skipped; every other package, passed or rejected, is merged at the end of the
        // stream.
        packages.stream()
                .map(pm -> em.reload(pm, "attribute-assignment"))
                .filter(Objects::nonNull)
                .peek(packageModel -> {
                    if (checkPackage(packageModel, task)) {

                        // A field is written when replacing is requested or the package field is
                        // still empty, but a null value in the task data never overwrites
                        // anything.
                        if (needReplace || packageModel.getOperationType() == null)
                            Optional.ofNullable(data.getOperationType()).ifPresent(packageModel::setOperationType);
                        if (needReplace || packageModel.getInitiator() == null)
                            Optional.ofNullable(data.getInitiator()).ifPresent(packageModel::setInitiator);
                        if (needReplace || packageModel.getContractor() == null)
                            Optional.ofNullable(data.getContractor()).ifPresent(packageModel::setContractor);
                        if (needReplace || packageModel.getSupplier() == null)
                            Optional.ofNullable(data.getSupplier()).ifPresent(packageModel::setSupplier);
                        if (needReplace || packageModel.getRecipient() == null)
                            Optional.ofNullable(data.getRecipient()).ifPresent(packageModel::setRecipient);
                        if (needReplace || packageModel.getCustom() == null)
                            Optional.ofNullable(data.getCustom()).ifPresent(packageModel::setCustom);

                        List<Signatory> signers = packageModel.getSignatories();
                        // True when some signer form has the same signer type; a form with a null
                        // signer type never matches.
                        Predicate<Signatory> signerTypeExists = s -> signerForms.stream().anyMatch(sf -> sf.getSignerType() != null && sf.getSignerType().equals(s.getSignerType()));
                        // With an initiator set, latest copyable signers whose type has no signer
                        // form get the initiator; latest copyable signers whose type does have a
                        // form get it only if they already hold an employee, and empty ones are
                        // left for the form loop below.
                        if (data.getInitiator() != null) {
                            signers.stream().filter(Signatory::getLatest)
                                    .filter(Signatory::getCanBeCopied)
                                    .filter(s -> !signerTypeExists.test(s))
                                    .peek(s -> s.setEmployee(data.getInitiator())).forEach(em::merge);
                            signers.stream().filter(Signatory::getLatest)
                                    .filter(Signatory::getCanBeCopied)
                                    .filter(signerTypeExists)
                                    .filter(s -> s.getEmployee() != null)
                                    .peek(s -> s.setEmployee(data.getInitiator())).forEach(em::merge);
                        }

                        // Forms without a signer type are ignored. For each typed form, signers of
                        // that type with no employee, latest or not, get the form's employee
                        // first.
                        signerForms.forEach(signerForm -> {
                            if (signerForm.getSignerType() == null)
                                return;

                            // Only latest signers count when deciding whether the type already
                            // exists, and that choice selects between adding a new signer and
                            // replacing existing ones.
                            boolean signerTypeAlreadyExist = signers.stream().filter(Signatory::getLatest)
                                    .anyMatch(s -> signerForm.getSignerType().equals(s.getSignerType()));

                            signers.stream()
                                    .filter(s -> s.getEmployee() == null && signerForm.getSignerType().equals(s.getSignerType()))
                                    .forEach(s -> {
                                        s.setEmployee(signerForm.getEmployee());
                                        em.merge(s);
                                    });

                            // Example: with needAdd true and no latest signer of type X, a new
                            // latest signatory of type X is attached to the package and persisted.
                            if (needAdd && !signerTypeAlreadyExist) {
                                Signatory signatory = metadata.create(Signatory.class);
                                signatory.setSignerType(signerForm.getSignerType());
                                signatory.setEmployee(signerForm.getEmployee());
                                signatory.setLatest(true);
                                signatory.setDocPackageModel(packageModel);
                                packageModel.getSignatories().add(signatory);
                                em.persist(signatory);
                            }
                            // Replacing overwrites the employee of every latest signer of this
                            // type, including ones just filled above.
                            if (needReplace && signerTypeAlreadyExist) {
                                signers.stream()
                                        .filter(s -> s.getLatest() && signerForm.getSignerType().equals(s.getSignerType()))
                                        .forEach(s -> {
                                            s.setEmployee(signerForm.getEmployee());
                                            em.merge(s);
                                        });
                            }
                        });

                        // The finishDraft transition is set only when processing is requested and
                        // no signatory lacks an employee; otherwise an error naming this package
                        // number is appended, which later marks the task ERROR.
                        if (needProcessAfter && packageModel.getSignatories().stream().allMatch(s -> s.getEmployee() != null)) {
                            packageModel.setProcessTransition(FINISH_DRAFT_TRANSITION_NAME);
                        } else if (needProcessAfter) {
                            appendErrorMessage(task, messages.formatMessage(getClass(), "emtyEmployee", packageModel.getPkgNum()));
                        }
                    } else if (needProcessAfter) {
                        appendErrorMessage(task, messages.formatMessage(getClass(), "notPassed", packageModel.getPkgNum()));
                    }
                })
                .forEach(em::merge);
        // Any appended message, including one for an ignored package, makes the task ERROR; a task
        // with no messages gets the text Ok and FINISHED.
        if (task.getErrors() == null) {
            task.setErrors("Ok");
            task.setStatus(AttributeAssignmentsState.FINISHED);
        } else {
            task.setStatus(AttributeAssignmentsState.ERROR);
        }
        task.setLastStatusChange(timeSource.now().toLocalDateTime());
        em.merge(task);
    }

    /**
     * Accepts a package only if it is in DRAFT and its type equals the task's package type; a
     * rejected package adds a message with its number, type name, status and edit link.
     */
    private boolean checkPackage(DocPackageModel packageModel, AttributeAssignmentTask task) {
        if (packageModel.getStatus() != DocPackageState.DRAFT || !task.getPackageType().equals(packageModel.getPkgType())) {
            appendErrorMessage(task, messages.formatMessage(AttributeAssignmentProcessor.class,
                    "packageIgnored",
                    packageModel.getPkgNum(),
                    packageModel.getPkgType().getName(),
                    packageModel.getStatus(),
                    createPkgLink(packageModel)));
            return false;
        }
        return true;
    }

    /**
     * Joins messages with an HTML break tag: with errors null, adding A gives A, then adding B
     * gives A, the tag, then B.
     */
    private void appendErrorMessage(AttributeAssignmentTask task, String str) {
        task.setErrors(Optional.ofNullable(task.getErrors()).map(s -> s + "</br>" + str).orElse(str));
    }

    /**
     * Builds the package edit link from the configured web app URL, adding a slash if it is
     * missing, then appends the edit path with the package id encoded by CrockfordUuidEncoder.
     */
    private String createPkgLink(DocPackageModel model) {
        String url = globalConfig.getWebAppUrl();
        if (!url.endsWith("/")) {
            url += "/";
        }
        url += "#main/0/package/edit?id=" + CrockfordUuidEncoder.encode(model.getId());
        return url;
    }

    @Override
    public String cleanOldTasks() {
        try {
            try (Transaction tx = persistence.createTransaction()) {
                EntityManager em = persistence.getEntityManager();
                // The cutoff is thirty days before the current time, converted to Date for the
                // query parameter; only FINISHED tasks created before it are removed, so ERROR,
                // WAIT or WORKING tasks are kept whatever their age.
                ZonedDateTime date = timeSource.now().minusDays(30);
                List<AttributeAssignmentTask> oldTasks = em.createQuery("select e from eademo_AttributeAssignmentTask e " +
                        "where e.createTs < :date and e.status = 'FINISHED'", AttributeAssignmentTask.class)
                        .setParameter("date", Date.from(date.toInstant())).getResultList();

                oldTasks.forEach(em::remove);

                tx.commit();
            }
            return "Success";
        } catch (Exception e) {
            log.error("Removing old assignment tasks error: ", e);
            return "Error: " + e.getMessage();
        }
    }

}
