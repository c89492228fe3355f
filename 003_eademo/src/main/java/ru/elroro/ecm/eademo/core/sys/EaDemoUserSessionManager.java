/*
 * Adds department-based attributes to each user session after the base attributes are compiled.
 * The departments of the current or substituted user are fetched once through OrgStructureWorker.
 * That list is stored on the session and then reused for three lookups in link tables, giving the
 * package type, operation type and contract type IDs linked to those departments.
 * loadIdsByDepartmentRelation runs each lookup as a native SQL query. The user's own ID is stored
 * last.
 */
package ru.elroro.ecm.eademo.core.sys;

import com.telsaria.cuba.core.Persistence;
import com.telsaria.cuba.core.Query;
import com.telsaria.cuba.core.Transaction;
import com.telsaria.cuba.security.entity.Group;
import com.telsaria.cuba.security.global.UserSession;
import com.telsaria.cuba.security.sys.UserSessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.service.OrgStructureWorker;

public class EaDemoUserSessionManager extends UserSessionManager {

    @Inject
    protected OrgStructureWorker orgStructureWorker;

    @Inject
    protected Persistence persistence;

    @Override
    protected void compileSessionAttributes(UserSession session, Group group) {
        super.compileSessionAttributes(session, group);

        List<UUID> departmentIds = orgStructureWorker.getUserDepartmentIds(session.getCurrentOrSubstitutedUser());
        // The worker's list is copied into a new ArrayList, so the session holds its own list,
        // separate from the one used for the queries below.
        session.setAttribute("departmentIds", new ArrayList<UUID>(departmentIds));
        session.setAttribute("pkgTypeIds", loadIdsByDepartmentRelation(departmentIds, "EADEMO_DEPARTMENT_PACKAGE_TYPE_LINK", "PACKAGE_TYPE_ID"));
        session.setAttribute("operationTypeIds", loadIdsByDepartmentRelation(departmentIds, "EADEMO_DEPARTMENT_OPERATION_TYPE_LINK", "OPERATION_TYPE_ID"));
        session.setAttribute("contractTypeIds", loadIdsByDepartmentRelation(departmentIds, "EADEMO_DEPARTMENT_CONTRACT_TYPE_LINK", "CONTRACT_TYPE_ID"));

        session.setAttribute("userId", session.getCurrentOrSubstitutedUser().getId());
    }

    /**
     * Returns the distinct idColumn values in relationTable for any of the given departments. For
     * two departments and the package link table, the query is "select distinct PACKAGE_TYPE_ID
     * from EADEMO_DEPARTMENT_PACKAGE_TYPE_LINK where DEPARTMENT_ID::text in (?,?)".
     */
    private ArrayList<UUID> loadIdsByDepartmentRelation(List<UUID> departmentIds, String relationTable, String idColumn) {
        // With no departments there is nothing to look up. The check also matters below:
        // deleteCharAt(-1) on an empty builder would throw, and "in ()" is not a valid list.
        if (departmentIds.size() < 1) {
            return new ArrayList<>();
        }

        try (Transaction tx = persistence.createTransaction()) {
            // The PostgreSQL ::text cast turns DEPARTMENT_ID into text, so it can be compared with
            // the UUID strings bound below.
            String queryStr = "select distinct " + idColumn + " from " + relationTable + " where DEPARTMENT_ID::text in (";
            StringBuilder tmp = new StringBuilder();
            for (int i = 0; i < departmentIds.size(); i++) {
                tmp.append("?,");
            }
            // Drops the trailing comma, so three departments give "?,?,?".
            tmp.deleteCharAt(tmp.length()-1);
            queryStr = queryStr + tmp.toString() + ")";
            Query query = persistence.getEntityManager().createNativeQuery(queryStr);
            for (int i = 0; i < departmentIds.size(); i++) {
                // Positional parameters start at 1. Each UUID is bound as its string form to match
                // the text cast.
                query.setParameter(i+1, departmentIds.get(i).toString());
            }
            List list = query.getResultList();
            ArrayList<UUID> result = new ArrayList<>();
            for (Object o : list) {
                // Each row is cast straight to UUID, so the driver must return the id column as a
                // UUID object.
                result.add((UUID) o);
            }
            return result;
        }
    }

}
