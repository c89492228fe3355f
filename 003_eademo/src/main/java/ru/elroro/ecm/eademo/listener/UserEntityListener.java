/*
 * Carries a user's name over to the employee linked to that user. Before each User update, the
 * first employee whose user id matches is looked up, given the user's name, and merged. Only the
 * name is copied, not the login, and a user with no employee is left alone.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;
import com.telsaria.cuba.core.listener.BeforeUpdateEntityListener;
import com.telsaria.cuba.security.entity.User;

import org.springframework.stereotype.Component;

import ru.elroro.ecm.eademo.entity.Employee;

@Component(UserEntityListener.NAME)
public class UserEntityListener implements BeforeUpdateEntityListener<User> {

    public static final String NAME = "eademo_UserEntityListener";

    @Override
    public void onBeforeUpdate(User entity, EntityManager entityManager) {
        Employee employee = entityManager.createQuery(
            "select e from eademo_Employee e where e.user.id = :userId", Employee.class)
            .setParameter("userId", entity.getId())
            .getFirstResult();
        if (employee != null) {
            employee.setName(entity.getName());
            entityManager.merge(employee);
        }
    }
}
