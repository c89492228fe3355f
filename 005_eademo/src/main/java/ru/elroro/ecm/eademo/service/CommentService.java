/*
 * Declares the comment service looked up by NAME: employee suggestions, saving a comment and
 * returning the result, and resolving a comment's recipient users.
 */
package ru.elroro.ecm.eademo.service;

import com.telsaria.cuba.security.entity.User;

import java.util.List;

import ru.elroro.ecm.eademo.entity.Comment;
import ru.elroro.ecm.eademo.entity.Employee;

public interface CommentService {
    String NAME = "eademo_CommentService";

    List<Employee> getEmployeeForSuggestion();

    Comment saveComment(Comment comment);

    List<User> getRecipients(Comment comment);
}
