/*
 * Checks whether a user holds at least one of the given role names, matching each role name
 * exactly.
 */
package ru.elroro.ecm.eademo.utils;

import com.telsaria.cuba.security.entity.User;

import java.util.Collection;
import java.util.List;

public class UserUtils {
    /**
     * Returns true at the first listed name found among the user's roles, so an empty roles
     * argument gives false.
     */
    public static boolean hasRoles(User user, String... roles) {
        for (String roleName : roles) {
            if (user.getUserRoles().stream().anyMatch(userRole -> userRole.getRole().getName().equals(roleName))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasRoles(User user, List<String> roles) {
        for (String roleName : roles) {
            if (user.getUserRoles().stream().anyMatch(userRole -> userRole.getRole().getName().equals(roleName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same any-of check, but against plain role name strings instead of a user's role entities.
     */
    public static boolean hasRoles(Collection<String> userRoles, List<String> roles) {
        for (String roleName : roles) {
            if (userRoles.stream().anyMatch(userRole -> userRole.equals(roleName))) {
                return true;
            }
        }
        return false;
    }
}
