/*
 * Decides which parts of a basket the current user may edit and lists the draft baskets the user
 * works on. It also finds, compares and adds basket attachments, and sends add or remove
 * notifications that link to the basket's edit screen. Attachments are exported in two steps:
 * prepareAttachmentsZip packs the files into a zip and stores the bytes in the user session, and
 * getAttachmentBytes reads them back later, so the prepare call must come first in the same
 * session. Most methods run inside a transaction that is ended in finally, and they rethrow any
 * failure as a RuntimeException carrying the original exception's text.
 */
package ru.elroro.ecm.eademo.service.process;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.core.app.FileStorageAPI;
import com.telsaria.cuba.core.entity.FileDescriptor;
import com.telsaria.cuba.core.global.FileStorageException;
import com.telsaria.cuba.core.global.GlobalConfig;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.User;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Service;

import ru.elroro.ecm.eademo.entity.Basket;
import ru.elroro.ecm.eademo.entity.BasketAttachment;
import ru.elroro.ecm.eademo.entity.BasketState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Notification;
import ru.elroro.ecm.eademo.entity.PackageAttachment;
import ru.elroro.ecm.eademo.service.OrgStructureWorker;
import ru.elroro.ecm.eademo.service.SecurityWarrantWorker;
import ru.elroro.ecm.eademo.service.notification.NotificationService;
import ru.elroro.ecm.eademo.service.upload.processors.zip.ZipFileProcessor;
import ru.elroro.ecm.eademo.utils.CrockfordUuidEncoder;

@Service("eademo_BasketProcessService")
public class BasketProcessServiceBean implements BasketProcessService {

    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private OrgStructureWorker orgStructureWorker;
    @Inject
    private SecurityWarrantWorker securityWarrantWorker;
    @Inject
    private Persistence persistence;
    @Inject
    private ZipFileProcessor zipFileProcessor;
    @Inject
    private Metadata metadata;
    @Inject
    private NotificationService notificationService;
    @Inject
    private Messages messages;
    @Inject
    private GlobalConfig globalConfig;
    @Inject
    private FileStorageAPI fileStorageAPI;

    /**
     * The archive built by prepareAttachmentsZip is kept in the current user session under this
     * name until getAttachmentBytes reads it; each prepare call replaces it.
     */
    private static final String ARCHIVE_ATTRIBUTE = "eademo_basketAttachmentsArchive";

    /**
     * Combines the basket status with the user's per-basket roles; for example, a DRAFT basket
     * viewed by a dispatcher only gives form attributes off, attachments on and export on, while
     * any non-draft status leaves only export, which still follows the dispatcher role. A basket
     * without a status is rejected with an exception.
     */
    @Override
    public BasketEditableInfo getEditableInfo(Basket basket) {
        if (basket.getStatus() == null)
            throw new RuntimeException("No status in basket");
        BasketState state = basket.getStatus();
        boolean stateIsDraft = state.getId().equals("DRAFT");
        BasketEditableInfo basketEditableInfo = new BasketEditableInfo();

        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        Employee employee = orgStructureWorker.getEmployeeByUser(user);
        Set<String> userRolesForBasket = securityWarrantWorker.getUserRolesForBasket(basket, employee);
        boolean userIsInitiator = userRolesForBasket.contains("BasketInitiator");
        boolean userIsDispatcher = userRolesForBasket.contains("BasketDispatcher");
        boolean userIsInWorkGroup = userRolesForBasket.contains("BasketWorkGroup");

        basketEditableInfo.setFormAttributesEnable(stateIsDraft && userIsInitiator);
        basketEditableInfo.setAttachmentsEnable(stateIsDraft && (userIsDispatcher || userIsInWorkGroup));
        basketEditableInfo.setExportFilesEnable(userIsDispatcher);

        return basketEditableInfo;
    }

    /**
     * Reloads each attachment with the "edit" view to reach its file descriptor, skipping
     * attachments without a file and descriptors already collected, so two attachments sharing one
     * file add it to the zip once. Returns true on success; every failure is thrown, so false is
     * never returned.
     */
    @Override
    public boolean prepareAttachmentsZip(Basket basket, List<PackageAttachment> attachmentList) {
        Transaction tx = persistence.createTransaction();
        try {
            EntityManager em = persistence.getEntityManager();

            List<FileDescriptor> fileDescriptors = new ArrayList<>();
            attachmentList.forEach(packageAttachment -> {
                FileDescriptor fd = em.reload(packageAttachment, "edit").getFile();
                if (fd != null && !fileDescriptors.contains(fd))
                    fileDescriptors.add(fd);
            });

            ByteArrayOutputStream zip = zipFileProcessor.compressData(fileDescriptors);
            // The array is stored under a fixed attribute name, so a later call overwrites the
            // archive from an earlier one.
            userSessionSource.getUserSession().setAttribute(ARCHIVE_ATTRIBUTE, zip.toByteArray());

            return true;
        } catch (Exception e) {
            throw new RuntimeException("Exception during exporting files: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * Hands out a copy, so a caller that changes the returned array leaves the session's archive
     * unchanged.
     */
    @Override
    public byte[] getAttachmentBytes() {
        byte[] bytes = userSessionSource.getUserSession().getAttribute(ARCHIVE_ATTRIBUTE);
        return bytes.clone();
    }

    @Override
    public List<Basket> getBasketsForUser() {
        User user =  userSessionSource.getUserSession().getCurrentOrSubstitutedUser();

        Transaction tx = persistence.getTransaction();
        try {
            EntityManager em = persistence.getEntityManager();
            // The left join keeps baskets that have no working group, so they still match when the
            // user is their dispatcher; only DRAFT baskets are returned.
            List<Basket> result = em.createQuery("select b from eademo_Basket b left join b.workingGroup wg " +
                "where b.status='DRAFT' " +
                "and (b.dispatcher.user.id=:userId or wg.user.id=:userId)", Basket.class)
                    .setParameter("userId", user.getId())
                    .getResultList();
            tx.commit();

            return result;
        } catch (Exception e) {
            throw new RuntimeException("Error during getting baskets for user: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * Matches on the id of the underlying package attachment. It returns null both when the basket
     * has no attachment list and when no entry matches; if several entries match, the first one in
     * list order wins.
     */
    @Override
    public BasketAttachment getBasketAttachment(PackageAttachment attachment, Basket basket) {
        Transaction tx = persistence.getTransaction();
        try {
            List<BasketAttachment> attachments = basket.getAttachments();
            if (attachments == null)
                return null;

            Optional<BasketAttachment> optional = attachments.stream()
                    .filter(ba -> attachment.getId().equals(ba.getAttachment().getId()))
                    .findFirst();

            return optional.orElse(null);
        } catch (Exception e) {
            throw new RuntimeException("Exception during getting attachment from basket: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * Compares stored file contents byte for byte, not descriptor identity, so two different
     * uploads of the same bytes count as equal. The search stops at the first match, and a null
     * list gives false without opening a transaction.
     */
    @Override
    public boolean hasEqualFile(PackageAttachment attachment, List<BasketAttachment> basketAttachments) {
        if (basketAttachments == null)
            return false;

        Transaction tx = persistence.getTransaction();
        try {
            return basketAttachments.stream().anyMatch(basketAttachment -> {
                try {
                    byte[] baFile = fileStorageAPI.loadFile(basketAttachment.getAttachment().getFile());
                    byte[] paFile = fileStorageAPI.loadFile(attachment.getFile());
                    return Arrays.equals(baFile, paFile);
                } catch (FileStorageException fileStorageException) {
                    // This wrapper is caught by the outer catch below and wrapped once more before
                    // it leaves the method.
                    throw new RuntimeException("FileStorageException in comparing attachments: " + fileStorageException);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException("Exception during comparing attachments in basket: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * Reloads the basket with the "edit" view so its attachment collection is loaded before the
     * new entry is added to it. The new entry records the login of the current or substituted
     * user, and it is persisted before the transaction commits.
     */
    @Override
    public void addAttachmentToBasket(PackageAttachment attachment, Basket targetBasket) {
        Transaction tx = persistence.getTransaction();
        try {
            EntityManager em = persistence.getEntityManager();

            Basket basket = em.reload(targetBasket, "edit");

            List<BasketAttachment> attachments = basket.getAttachments();
            BasketAttachment ba = metadata.create(BasketAttachment.class);
            ba.setBasket(targetBasket);
            ba.setAttachment(attachment);
            ba.setAddedBy(userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getLogin());

            em.persist(ba);
            attachments.add(ba);
            tx.commit();
        } catch (Exception e) {
            throw new RuntimeException("Exception during adding attachment to basket: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * The employee is reloaded to reach its user, and that user is reloaded with the "_local" view
     * to read the email. When the email is null or empty, nothing is sent and no error is raised.
     */
    @Override
    public void sendNotification(Basket basket, Employee employee, boolean isAddingNotification) {
        Transaction tx = persistence.createTransaction();
        try {
            EntityManager em = persistence.getEntityManager();

            User user = em.reload(employee, "edit").getUser();
            User reloadedUser = em.reload(user, "_local");

            if (reloadedUser.getEmail() != null && !reloadedUser.getEmail().isEmpty()) {
                // The title comes from the message keys "addedToBasket" or "removedFromBasket" in
                // NotificationService's message pack, chosen by the flag.
                String title = messages.getMessage(NotificationService.class,
                        isAddingNotification ? "addedToBasket" : "removedFromBasket");

                Notification notification = metadata.create(Notification.class);
                notification.setTitle(title);
                notification.setBody(getBasketUrl(basket));
                notification.setRecipient(reloadedUser);

                notificationService.sendBasketNotification(notification, isAddingNotification, basket.getNumber());
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception during sending notification: " + e);
        } finally {
            tx.end();
        }
    }

    /**
     * Unlike getEditableInfo, which asks for the user's roles on one basket, this checks the
     * user's own role list for a role named "BasketInitiator". It returns null when the user has
     * no such role.
     */
    @Override
    public Employee getInitiator() {
        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        boolean userHasInitiatorRole = user.getUserRoles().stream()
                .anyMatch(userRole -> userRole.getRole().getName().equals("BasketInitiator"));
        if (!userHasInitiatorRole) {
            return null;
        }
        return orgStructureWorker.getEmployeeByUser(user);
    }

    /**
     * Adds a slash to the base URL when it lacks one, so the fragment "#main/0/basket/edit?id="
     * always follows a single slash. The basket UUID is appended in Crockford encoding.
     */
    private String getBasketUrl(Basket basket){
        String url = globalConfig.getWebAppUrl();
        if (!url.endsWith("/"))
            url += "/";
        url += "#main/0/basket/edit?id=" + CrockfordUuidEncoder.encode(basket.getId());
        return url;
    }
}
