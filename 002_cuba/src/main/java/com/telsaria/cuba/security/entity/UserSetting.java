package com.telsaria.cuba.security.entity;

import com.telsaria.cuba.core.entity.BaseUuidEntity;
import com.telsaria.cuba.core.entity.annotation.SystemLevel;
import com.telsaria.cuba.core.global.ClientType;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.apache.commons.lang.ObjectUtils;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;

@Table(name = "SEC_USER_SETTING")
@SystemLevel
@Entity(name = "sec$UserSetting")
public class UserSetting
        extends BaseUuidEntity
        implements PersistenceCapable, Externalizable, CubaEnhanced {

    private static final long serialVersionUID = -4324101071593066529L;

    /**
     * Lazily fetched owner of the setting, joined through the USER_ID column.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID")
    private User user;

    /**
     * Holds the one-character id of a ClientType, not the enum itself; the accessors convert in
     * both directions.
     */
    @Column(name = "CLIENT_TYPE", length = 1)
    private String clientType;

    @Column(name = "NAME", length = 255)
    private String name;

    /**
     * Mapped as a large object, so a value is not limited by the 255 length used for name.
     */
    @Column(name = "VALUE")
    @Lob
    private String value;

    // Managed field indices are relative to pcInheritedFieldCount:
    // 0 - clientType, 1 - name, 2 - user, 3 - value
    private static int pcInheritedFieldCount = BaseUuidEntity.pcGetManagedFieldCount();
    /**
     * These arrays are filled in the static block, and their order (clientType, name, user, value)
     * must stay in line with the relative indices used in every switch below.
     */
    private static String[] pcFieldNames;
    private static Class[] pcFieldTypes;
    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass = BaseUuidEntity.class;

    static {
        pcFieldNames = new String[]{"clientType", "name", "user", "value"};
        pcFieldTypes = new Class[]{String.class, String.class, User.class, String.class};
        pcFieldFlags = new byte[]{26, 26, 21, 26};
        // Passes a prototype instance so the registry has an object for the class that it can call
        // pcNewInstance on.
        PCRegistry.register(UserSetting.class,
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "sec$UserSetting", new UserSetting());
    }

    public User getUser() {
        return pcGetuser(this);
    }

    /**
     * propertyChanging gets the absolute index pcInheritedFieldCount + 2 before the old value is
     * read; propertyChanged follows only when the user really differs.
     */
    public void setUser(User user) {
        propertyChanging("user", pcInheritedFieldCount + 2, user);
        User oldUser = getUser();
        pcSetuser(this, user);
        if (!ObjectUtils.equals(oldUser, user)) {
            propertyChanged("user", oldUser, user);
        }
    }

    /**
     * The stored id is turned back into a ClientType with ClientType.fromId on every read.
     */
    public ClientType getClientType() {
        return ClientType.fromId(pcGetclientType(this));
    }

    /**
     * A null clientType is stored as null, any other as its getId(); old and new are compared as
     * ClientType values, not as ids.
     */
    public void setClientType(ClientType clientType) {
        propertyChanging("clientType", pcInheritedFieldCount + 0, clientType);
        ClientType oldClientType = getClientType();
        pcSetclientType(this, clientType == null ? null : clientType.getId());
        if (!ObjectUtils.equals(oldClientType, clientType)) {
            propertyChanged("clientType", oldClientType, clientType);
        }
    }

    public String getName() {
        return pcGetname(this);
    }

    public void setName(String name) {
        propertyChanging("name", pcInheritedFieldCount + 1, name);
        String oldName = getName();
        pcSetname(this, name);
        if (!ObjectUtils.equals(oldName, name)) {
            propertyChanged("name", oldName, name);
        }
    }

    public String getValue() {
        return pcGetvalue(this);
    }

    public void setValue(String value) {
        propertyChanging("value", pcInheritedFieldCount + 3, value);
        String oldValue = getValue();
        pcSetvalue(this, value);
        if (!ObjectUtils.equals(oldValue, value)) {
            propertyChanged("value", oldValue, value);
        }
    }

    @Override
    public int pcGetEnhancementContractVersion() {
        return 1504673;
    }

    /**
     * Clears the superclass fields first and then the four own fields, bypassing the state
     * manager.
     */
    @Override
    protected void pcClearFields() {
        super.pcClearFields();
        clientType = null;
        name = null;
        user = null;
        value = null;
    }

    /**
     * Builds a fresh instance, optionally clears it, attaches the given state manager, and then
     * fills its key fields from objectId.
     */
    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object objectId, boolean clearFields) {
        UserSetting setting = new UserSetting();
        if (clearFields) {
            setting.pcClearFields();
        }
        setting.pcStateManager = pcStateManager;
        setting.pcCopyKeyFieldsFromObjectId(objectId);
        return setting;
    }

    @Override
    public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean clearFields) {
        UserSetting setting = new UserSetting();
        if (clearFields) {
            setting.pcClearFields();
        }
        setting.pcStateManager = pcStateManager;
        return setting;
    }

    /**
     * Own four fields on top of the superclass count, in the same way pcInheritedFieldCount is
     * derived from BaseUuidEntity.
     */
    protected static int pcGetManagedFieldCount() {
        return 4 + BaseUuidEntity.pcGetManagedFieldCount();
    }

    @Override
    public void pcReplaceField(int fieldIndex) {
        // Turns the absolute index into one relative to this class. For example, if the superclass
        // managed 3 fields, index 5 gives 2 and replaces user, while index 1 gives -2 and goes to
        // the superclass.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcReplaceField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                clientType = (String) pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 1:
                name = (String) pcStateManager.replaceStringField(this, fieldIndex);
                return;
            case 2:
                user = (User) pcStateManager.replaceObjectField(this, fieldIndex);
                return;
            case 3:
                value = (String) pcStateManager.replaceStringField(this, fieldIndex);
                return;
            // Any index past the four own fields is rejected.
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldIndices) {
        // Handles indices one by one in array order, so mixed superclass and own indices are each
        // routed by pcReplaceField.
        for (int i = 0; i < fieldIndices.length; i++) {
            pcReplaceField(fieldIndices[i]);
        }
    }

    @Override
    public void pcProvideField(int fieldIndex) {
        // Same index routing as pcReplaceField, but here the current field value is handed to the
        // state manager instead of being replaced.
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcProvideField(fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                pcStateManager.providedStringField(this, fieldIndex, clientType);
                return;
            case 1:
                pcStateManager.providedStringField(this, fieldIndex, name);
                return;
            case 2:
                pcStateManager.providedObjectField(this, fieldIndex, user);
                return;
            case 3:
                pcStateManager.providedStringField(this, fieldIndex, value);
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldIndices) {
        for (int i = 0; i < fieldIndices.length; i++) {
            pcProvideField(fieldIndices[i]);
        }
    }

    /**
     * Copies the raw field from another instance without notifying the state manager; the callers
     * check that both share the same one.
     */
    protected void pcCopyField(UserSetting setting, int fieldIndex) {
        int relativeIndex = fieldIndex - pcInheritedFieldCount;
        if (relativeIndex < 0) {
            super.pcCopyField(setting, fieldIndex);
            return;
        }
        switch (relativeIndex) {
            case 0:
                clientType = setting.clientType;
                return;
            case 1:
                name = setting.name;
                return;
            case 2:
                user = setting.user;
                return;
            case 3:
                value = setting.value;
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object source, int[] fieldIndices) {
        UserSetting setting = (UserSetting) source;
        // Both instances must have the same state manager; two unmanaged instances pass this test
        // and then fail the null check below with IllegalStateException.
        if (setting.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < fieldIndices.length; i++) {
            pcCopyField(setting, fieldIndices[i]);
        }
    }

    @Override
    public Class pcGetIDOwningClass() {
        return UserSetting.class;
    }

    /**
     * When unmanaged, the field is returned directly. When managed, accessingField is called first
     * so the state manager can act on the read (such as loading the field) before it is returned.
     */
    private static final String pcGetclientType(UserSetting setting) {
        if (setting.pcStateManager == null) {
            return setting.clientType;
        }
        int fieldIndex = pcInheritedFieldCount + 0;
        setting.pcStateManager.accessingField(fieldIndex);
        return setting.clientType;
    }

    /**
     * When managed, the field is not assigned here: the state manager gets the current and the new
     * value together with the absolute index.
     */
    private static final void pcSetclientType(UserSetting setting, String clientType) {
        if (setting.pcStateManager == null) {
            setting.clientType = clientType;
            return;
        }
        setting.pcStateManager.settingStringField(setting, pcInheritedFieldCount + 0, setting.clientType, clientType, 0);
    }

    private static final String pcGetname(UserSetting setting) {
        if (setting.pcStateManager == null) {
            return setting.name;
        }
        int fieldIndex = pcInheritedFieldCount + 1;
        setting.pcStateManager.accessingField(fieldIndex);
        return setting.name;
    }

    private static final void pcSetname(UserSetting setting, String name) {
        if (setting.pcStateManager == null) {
            setting.name = name;
            return;
        }
        setting.pcStateManager.settingStringField(setting, pcInheritedFieldCount + 1, setting.name, name, 0);
    }

    /**
     * Goes through the state manager when one is attached, which matters for this lazily fetched
     * relation.
     */
    private static final User pcGetuser(UserSetting setting) {
        if (setting.pcStateManager == null) {
            return setting.user;
        }
        int fieldIndex = pcInheritedFieldCount + 2;
        setting.pcStateManager.accessingField(fieldIndex);
        return setting.user;
    }

    private static final void pcSetuser(UserSetting setting, User user) {
        if (setting.pcStateManager == null) {
            setting.user = user;
            return;
        }
        setting.pcStateManager.settingObjectField(setting, pcInheritedFieldCount + 2, setting.user, user, 0);
    }

    private static final String pcGetvalue(UserSetting setting) {
        if (setting.pcStateManager == null) {
            return setting.value;
        }
        int fieldIndex = pcInheritedFieldCount + 3;
        setting.pcStateManager.accessingField(fieldIndex);
        return setting.value;
    }

    private static final void pcSetvalue(UserSetting setting, String value) {
        if (setting.pcStateManager == null) {
            setting.value = value;
            return;
        }
        setting.pcStateManager.settingStringField(setting, pcInheritedFieldCount + 3, setting.value, value, 0);
    }

    /**
     * The read order must match writeExternal exactly: unmanaged data, detached state, state
     * manager, then fields.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        pcReadUnmanaged(input);
        pcSetDetachedState(input.readObject());
        pcReplaceStateManager((StateManager) input.readObject());
        readExternalFields(input);
    }

    /**
     * Superclass fields come first, then clientType, name, user and value, in the order
     * writeExternalFields writes them.
     */
    @Override
    protected void readExternalFields(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternalFields(input);
        clientType = (String) input.readObject();
        name = (String) input.readObject();
        user = (User) input.readObject();
        value = (String) input.readObject();
    }

    /**
     * Adds nothing of its own: all unmanaged data belongs to the superclass.
     */
    @Override
    protected void pcReadUnmanaged(ObjectInput input) throws IOException, ClassNotFoundException {
        super.pcReadUnmanaged(input);
    }

    /**
     * When a state manager is attached and writeDetached returns true, it has written the rest
     * itself and the fields are skipped. Without one, the detached state and a null state manager
     * are written, and readExternal later passes that null to pcReplaceStateManager.
     */
    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        pcWriteUnmanaged(output);
        if (pcStateManager != null) {
            if (pcStateManager.writeDetached(output)) {
                return;
            }
        } else {
            output.writeObject(pcGetDetachedState());
            output.writeObject(null);
        }
        writeExternalFields(output);
    }

    /**
     * Any new field must be added here and in readExternalFields at the same position, or
     * deserialization will read values into the wrong fields.
     */
    @Override
    protected void writeExternalFields(ObjectOutput output) throws IOException {
        super.writeExternalFields(output);
        output.writeObject(clientType);
        output.writeObject(name);
        output.writeObject(user);
        output.writeObject(value);
    }

    @Override
    protected void pcWriteUnmanaged(ObjectOutput output) throws IOException {
        super.pcWriteUnmanaged(output);
    }
}
