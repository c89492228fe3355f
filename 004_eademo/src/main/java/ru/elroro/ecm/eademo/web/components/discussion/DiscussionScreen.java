/*
 * A screen fragment that shows a document's comments as a tree and lets the user post new comments
 * or reply to existing ones. The host must call setDoc before its own after-show event, because
 * both loading and comment creation read the document id from that container. Comments are loaded
 * once the parent screen is shown. Sending builds a Comment from the text area and the optional
 * reply target, saves it through CommentService and appends it to the container. The per-row reply
 * buttons and the clear-reply button share the parentComment field, which decides whether the next
 * comment is a reply.
 */
package ru.elroro.ecm.eademo.web.components.discussion;

import com.telsaria.cuba.core.entity.StandardEntity;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.UiComponents;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.Component;
import com.telsaria.cuba.gui.components.HtmlBoxLayout;
import com.telsaria.cuba.gui.components.TextArea;
import com.telsaria.cuba.gui.components.TreeTable;
import com.telsaria.cuba.gui.model.CollectionContainer;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.model.InstanceContainer;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.User;

import java.util.Collections;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import ru.elroro.ecm.eademo.entity.Comment;
import ru.elroro.ecm.eademo.extensions.mentionjs.MentionJsExtension;
import ru.elroro.ecm.eademo.service.CommentService;
import ru.elroro.ecm.eademo.web.utils.UiUtils;

@UiController("eademo_DiscussionScreen")
@UiDescriptor("discussion-screen.xml")
public class DiscussionScreen extends ScreenFragment {

    @Inject
    private CollectionLoader<Comment> commentsDl;

    @Inject
    CollectionLoader<User> usersDl;

    @Inject
    CollectionContainer<User> usersDs;

    @Inject
    private Metadata metadata;

    @Inject
    private CollectionContainer<Comment> commentsDs;

    @Inject
    private TreeTable<Comment> commentTreeTable;

    @Inject
    protected TextArea<String> commentTextArea;

    @Inject
    private Button clearReplyButton;

    @Inject
    private CommentService commentService;

    @Inject
    private Dialogs dialogs;

    @Inject
    private Messages messages;

    @Inject
    private UiComponents uiComponents;

    @Inject
    private UiUtils uiUtils;

    /**
     * The comment being replied to, or null when the next sent comment is top-level. A row's reply
     * button sets it and shows the clear-reply button; sending or clearing the reply resets it and
     * hides that button.
     */
    private Comment parentComment;

    /**
     * The host document container. Both onAfterShowHost and createComment dereference it, so it
     * must be set before the host's after-show event.
     */
    private InstanceContainer<StandardEntity> doc;

    public void setDoc(InstanceContainer<StandardEntity> doc) {
        this.doc = doc;
    }

    @Subscribe
    protected void onInit(InitEvent event) {
        initVaadinAutocomplete();
        initCommentTree();
    }

    @Subscribe(target = Target.PARENT_CONTROLLER)
    private void onAfterShowHost(Screen.AfterShowEvent event) {
        // The doc_id parameter comes from the host document's id. expandAll runs after load so
        // that replies appear open.
        commentsDl.setParameter("doc_id", doc.getItem().getId());
        commentsDl.load();
        commentTreeTable.expandAll();
    }

    @Subscribe("sendButton")
    public void send(Button.ClickEvent event) {
        // Null, empty or whitespace-only text only shows a warning: nothing is saved and the reply
        // target is kept.
        if (StringUtils.isBlank(commentTextArea.getValue())) {
            dialogs.createMessageDialog()
                    .withMessage(messages.getMessage(getClass(), "commentTextArea.empty"))
                    .show();
        } else {
            Comment comment = createComment();
            commentService.saveComment(comment);
            // The saved comment is added to the container directly instead of reloading, so the
            // tree shows it at once. The text, reply target and clear-reply button are then reset.
            commentsDs.getMutableItems().add(comment);
            commentTextArea.setValue(null);
            parentComment = null;
            clearReplyButton.setVisible(false);
            commentTreeTable.expandAll();
        }
        // The selection is cleared in both branches, including after a rejected empty send.
        commentTreeTable.setSelected(Collections.emptyList());
    }

    @Subscribe("clearReplyButton")
    public void onClearReplyButtonClick(Button.ClickEvent event) {
        // Expects parentComment to be set; in this code only a reply click makes this button
        // visible.
        String replayLogin = parentComment.getSender().getLogin();
        // strips the leading "@login ...," reply mention from the text
        Pattern pattern = Pattern.compile("^@" + Pattern.quote(replayLogin) + "[\\s\\w[а-яА-Я]]*,", Pattern.CASE_INSENSITIVE);
        // Uses the raw text, so unconfirmed typing is matched too. Example with login "ivan":
        // "@Ivan Petrov, hello" becomes " hello", because the pattern ignores case and its class
        // accepts the space and the letters up to the comma.
        String updatedText = pattern.matcher(commentTextArea.getRawValue()).replaceFirst("");
        commentTextArea.setValue(updatedText);
        parentComment = null;
        clearReplyButton.setVisible(false);
    }

    /**
     * Builds the commentView cell: an htmlBox using the "comment" template, holding a sender label
     * formatted by the user's name and a label for the comment text.
     */
    private Component generateComment(Comment comment) {
        Function<User, String> userFormatter = User::getName;

        HtmlBoxLayout boxLayout = (HtmlBoxLayout) uiComponents.create("htmlBox");
        boxLayout.setTemplateName("comment");

        boxLayout.add(uiUtils.createLabel("sender", comment, userFormatter));
        boxLayout.add(uiUtils.createLabel("commentText", comment));

        return boxLayout;
    }

    /**
     * Each row gets its own button that captures that row's comment as the reply target.
     */
    private Component generateReplyButton(Comment comment) {
        Button button = (Button) uiComponents.create("button");
        button.setIcon("font-icon:REPLY");
        button.addStyleName("discussion-reply-button");
        button.addClickListener(event -> {
            parentComment = comment;
            clearReplyButton.setVisible(true);
            // Overwrites any text already typed with "@login, ", e.g. "@ivan, ", which is the
            // prefix the clear-reply pattern strips.
            commentTextArea.setValue("@" + parentComment.getSender().getLogin() + ", ");
            commentTextArea.focus();
        });

        return button;
    }

    /**
     * Turns off focus and text selection on the tree, then registers the two generated columns
     * that render each comment and its reply button.
     */
    protected void initCommentTree() {
        commentTreeTable.setFocusable(false);
        commentTreeTable.setTextSelectionEnabled(false);
        commentTreeTable.addGeneratedColumn("commentView", comment -> generateComment((Comment) comment));
        commentTreeTable.addGeneratedColumn("replyOnComment", comment -> generateReplyButton((Comment) comment));
    }

    protected void initVaadinAutocomplete() {
        // The mention extension attaches to the underlying Vaadin widget, so the text area is
        // unwrapped first. Suggestions are fetched once, at init, as "login name" strings such as
        // "ivan Ivan Petrov".
        com.vaadin.ui.TextArea vTextArea = commentTextArea.unwrap(com.vaadin.ui.TextArea.class);
        MentionJsExtension extension = new MentionJsExtension(vTextArea);
        extension.setUsers(commentService.getEmployeeForSuggestion().stream()
                .map(user -> user.getLogin() + " " + user.getName())
                .collect(Collectors.toList()));
    }

    /**
     * Recipients are computed only after the text, document id and parent are set on the comment,
     * so getRecipients sees them. parentComment may be null, which gives a top-level comment.
     */
    protected Comment createComment() {
        Comment comment = metadata.create(Comment.class);
        comment.setCommentText(commentTextArea.getRawValue());
        comment.setDocId(doc.getItem().getId());
        comment.setParent(parentComment);
        comment.setRecipients(commentService.getRecipients(comment));
        comment.setRelativeObjectName(doc.getItem().getMetaClass().getName());

        return comment;
    }

    void search() {

    }
}
