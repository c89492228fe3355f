/*
 * JPA entity for a comment attached to a document by its UUID, stored in EADEMO_COMMENT with a
 * required sender, an optional parent comment and a list of recipient users kept in the
 * EADEMO_COMMENT_USER_LINK join table. When the container creates an instance, init fills the
 * sender from the user session, so callers set only the text, document id and links. Two regex
 * constants let other code find @-mentions in the comment text.
 */
package ru.elroro.ecm.eademo.entity;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.AppBeans;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.security.entity.User;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Table(name = "EADEMO_COMMENT")
@Entity(name = "eademo_Comment")
public class Comment extends StandardEntity {
    private static final long serialVersionUID = 3729546995758690030L;

    public static final Pattern USER_NAME_IN_COMMENT_PATTERN =
            Pattern.compile("([@]\\w+)", Pattern.CASE_INSENSITIVE);
    public static final Pattern MENTIONS_IN_COMMENT_PATTERN =
            Pattern.compile("([@]\\w+)[,]*\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Mandatory and lazily loaded; init fills it, so a new comment passes the not-null check
     * without an explicit setter call.
     */
    @NotNull
    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "SENDER_ID")
    protected User sender;

    @JoinTable(name = "EADEMO_COMMENT_USER_LINK",
            joinColumns = @JoinColumn(name = "COMMENT_ID"),
            inverseJoinColumns = @JoinColumn(name = "USER_ID"))
    @ManyToMany
    protected List<com.telsaria.cuba.security.entity.User> recipients;

    /**
     * Optional link to another comment of the same type; null marks a top-level comment.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "PARENT_ID")
    protected Comment parent;

    @NotNull
    @Column(name = "COMMENT_TEXT", nullable = false, length = 10000)
    protected String commentText;

    /**
     * Holds only the document's UUID, not a mapped relation, so no foreign key ties a comment to a
     * document row.
     */
    @NotNull
    @Column(name = "DOC_ID", nullable = false)
    protected UUID docId;

    @Column(name = "RELATIVE_OBJECT_NAME")
    protected String relativeObjectName;

    public String getRelativeObjectName() {
        return relativeObjectName;
    }

    public void setRelativeObjectName(String relativeObjectName) {
        this.relativeObjectName = relativeObjectName;
    }


    public List<com.telsaria.cuba.security.entity.User> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<com.telsaria.cuba.security.entity.User> recipients) {
        this.recipients = recipients;
    }


    /**
     * Runs once after construction and takes the substituted user when one is active, otherwise
     * the current one; a later setSender call replaces it.
     */
    @PostConstruct
    protected void init() {
        setSender(AppBeans.get(UserSessionSource.class).getUserSession().getCurrentOrSubstitutedUser());
    }

    public UUID getDocId() {
        return docId;
    }

    public void setDocId(UUID docId) {
        this.docId = docId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public Comment getParent() {
        return parent;
    }

    public void setParent(Comment parent) {
        this.parent = parent;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }



}
