/*
 * Builds and stores a platform User from one uploaded record. The login attribute is required, the
 * password is a hash of a random value, and the user must change it at next logon. Group and roles
 * are resolved through AttributeCreator. The display name and the language are derived from the
 * name and language attributes. Role links are persisted together with the user in the surrounding
 * transaction, and any failure becomes an UploadException.
 */
package ru.elroro.ecm.eademo.service.filepackdownload.processors;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.PasswordEncryption;
import com.telsaria.cuba.security.entity.User;

import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.service.filepackdownload.IUploadInfo;
import ru.elroro.ecm.eademo.service.filepackdownload.IUploadProcessor;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadException;
import ru.elroro.ecm.eademo.service.filepackdownload.UploadUtils;

@Component
public class UserProcessor implements IUploadProcessor {

    private static final String RUSSIAN_LANGUAGE = "Russian";
    private static final String ENGLISH_LANGUAGE = "English";

    @Inject
    protected Metadata metadata;
    @Inject
    protected Persistence persistence;
    @Inject
    protected AttributeCreator attributeCreator;
    @Inject
    protected PasswordEncryption passwordEncryption;

    @Override
    public IUploadInfo prepareUploadInfo(Map<String, String> attributeValues) {
        return null;
    }

    @Override
    public int process(Map<String, String> attributeValues, String rootFolder, boolean deepSearch, IUploadInfo info) throws UploadException {
        try {
            User user = metadata.create(User.class);
            String login = UploadUtils.getRequiredField(attributeValues, "login");
            user.setLogin(login);
            // The hash is salted with the user's id, so metadata.create must come first to supply
            // it; the random plain value is not kept anywhere, so the account starts without any
            // known password.
            user.setPassword(passwordEncryption.getPasswordHash(user.getId(), UUID.randomUUID().toString()));
            user.setChangePasswordAtNextLogon(true);
            // Group and roles are read straight from the map rather than through UploadUtils, so
            // how an absent or unknown name is handled is decided by AttributeCreator.
            user.setGroup(attributeCreator.getUserGroupByName(attributeValues.get("group")));
            attributeCreator.setupUserRoles(user, attributeValues.get("userRoles"));
            user.setPosition(UploadUtils.getNonRequiredField(attributeValues, "position"));
            user.setFirstName(UploadUtils.getNonRequiredField(attributeValues, "firstName"));
            user.setMiddleName(UploadUtils.getNonRequiredField(attributeValues, "middleName"));
            user.setLastName(UploadUtils.getNonRequiredField(attributeValues, "lastName"));
            user.setName(getFullName(attributeValues));
            user.setEmail(UploadUtils.getNonRequiredField(attributeValues, "email"));
            user.setLanguage(getLanguage(UploadUtils.getNonRequiredField(attributeValues, "language")));
            EntityManager em = persistence.getEntityManager();
            // Role links attached by setupUserRoles are persisted one by one through the same
            // entity manager as the user.
            user.getUserRoles().forEach(em::persist);
            em.persist(user);
            return 1;
        } catch (Exception e) {
            throw new UploadException(e.getMessage(), e);
        }
    }

    /**
     * Maps a case-insensitive language name to a locale code: null or empty gives null, "russian"
     * gives "ru", "ENGLISH" gives "en" from Locale.ENGLISH; any other name throws, and process
     * rethrows that as UploadException.
     */
    private String getLanguage(String attr) {
        if (StringUtils.isEmpty(attr)) {
            return null;
        } else if (RUSSIAN_LANGUAGE.equalsIgnoreCase(attr)) {
            return "ru";
        } else if (ENGLISH_LANGUAGE.equalsIgnoreCase(attr)) {
            return Locale.ENGLISH.getLanguage();
        } else {
            throw new RuntimeException(String.format("Language %s is not found", attr));
        }
    }

    /**
     * Joins first, middle and last name in that order with single spaces, skipping null or empty
     * parts: firstName "Anna", no middleName, lastName "Lee" gives "Anna Lee"; all three missing
     * gives "".
     */
    private String getFullName(Map<String, String> attributeValues) {
        StringJoiner sj = new StringJoiner(" ");
        String lastName = attributeValues.get("lastName");
        String firstName = attributeValues.get("firstName");
        String middleName = attributeValues.get("middleName");
        if (StringUtils.isNotEmpty(firstName)) {
            sj.add(firstName);
        }
        if (StringUtils.isNotEmpty(middleName)) {
            sj.add(middleName);
        }
        if (StringUtils.isNotEmpty(lastName)) {
            sj.add(lastName);
        }

        return sj.toString();
    }
}
