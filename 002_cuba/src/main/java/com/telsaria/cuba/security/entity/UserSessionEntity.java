/*
 * A non-persistent entity, registered in the metadata as "sec$UserSessionEntity", that holds a
 * snapshot of one user session: login, user name, address, client info, start time, last-use time
 * and a system flag. Each setter reads the old value through its getter, assigns the new one, and
 * calls the inherited propertyChanged with the old and new values only when ObjectUtils.equals
 * finds them different. Because that test treats two nulls as equal, writing null over null raises
 * no change either.
 */
package com.telsaria.cuba.security.entity;

import com.telsaria.chile.core.annotations.MetaClass;
import com.telsaria.chile.core.annotations.MetaProperty;
import com.telsaria.cuba.core.entity.AbstractNotPersistentEntity;
import com.telsaria.cuba.core.sys.CubaEnhanced;

import java.util.Date;

import org.apache.commons.lang.ObjectUtils;

@MetaClass(name = "sec$UserSessionEntity")
public class UserSessionEntity
        extends AbstractNotPersistentEntity
        implements CubaEnhanced {

    private static final long serialVersionUID = 7730031482721158275L;

    @MetaProperty
    private String login;

    @MetaProperty
    private String userName;

    @MetaProperty
    private String address;

    @MetaProperty
    private String clientInfo;

    @MetaProperty
    private Date since;

    @MetaProperty
    private Date lastUsedTs;

    @MetaProperty
    private Boolean system;

    public String getLogin() {
        return login;
    }

    /**
     * The old value must be read before the assignment, or the comparison would always see equal
     * values. For example, calling setLogin("admin") when login is already "admin" raises no
     * propertyChanged, while changing it to "root" raises one with old "admin" and new "root".
     */
    public void setLogin(String login) {
        String oldLogin = getLogin();
        this.login = login;
        if (!ObjectUtils.equals(oldLogin, login)) {
            propertyChanged("login", oldLogin, login);
        }
    }

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        Date oldSince = getSince();
        this.since = since;
        if (!ObjectUtils.equals(oldSince, since)) {
            propertyChanged("since", oldSince, since);
        }
    }

    public Date getLastUsedTs() {
        return lastUsedTs;
    }

    public void setLastUsedTs(Date lastUsedTs) {
        Date oldLastUsedTs = getLastUsedTs();
        this.lastUsedTs = lastUsedTs;
        if (!ObjectUtils.equals(oldLastUsedTs, lastUsedTs)) {
            propertyChanged("lastUsedTs", oldLastUsedTs, lastUsedTs);
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        String oldUserName = getUserName();
        this.userName = userName;
        if (!ObjectUtils.equals(oldUserName, userName)) {
            propertyChanged("userName", oldUserName, userName);
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        String oldAddress = getAddress();
        this.address = address;
        if (!ObjectUtils.equals(oldAddress, address)) {
            propertyChanged("address", oldAddress, address);
        }
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        String oldClientInfo = getClientInfo();
        this.clientInfo = clientInfo;
        if (!ObjectUtils.equals(oldClientInfo, clientInfo)) {
            propertyChanged("clientInfo", oldClientInfo, clientInfo);
        }
    }

    /**
     * Boxed Boolean, so the flag can be null as well as true or false.
     */
    public Boolean getSystem() {
        return system;
    }

    public void setSystem(Boolean system) {
        Boolean oldSystem = getSystem();
        this.system = system;
        if (!ObjectUtils.equals(oldSystem, system)) {
            propertyChanged("system", oldSystem, system);
        }
    }

    /**
     * Lists only id, login, user name, since and lastUsedTs; address, clientInfo and system are
     * left out, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "id=" + getId()
                + ", login=" + login
                + ", user=" + userName
                + ", since=" + since
                + ", last=" + lastUsedTs;
    }
}
