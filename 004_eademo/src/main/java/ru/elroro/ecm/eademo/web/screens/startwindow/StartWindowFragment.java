/*
 * Start-page fragment that greets the current user and shows three grids: packages awaiting the
 * user's signature, the user's own packages (both filtered by a chosen date) and notifications.
 * All three loaders are first loaded in the host screen's before-show event. After that, a
 * repeating 10-second timer reloads them; changing the date reloads only the two package grids.
 * Double-clicking a row opens an editor, and for notifications the target entity is resolved from
 * a stored entity name and id. A button deletes notifications after a yes/no confirmation and
 * reloads the grid.
 */
package ru.elroro.ecm.eademo.web.screens.startwindow;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.core.entity.contracts.Id;
import com.telsaria.cuba.core.global.DataManager;
import com.telsaria.cuba.core.global.Messages;
import com.telsaria.cuba.core.global.Metadata;
import com.telsaria.cuba.core.global.TimeSource;
import com.telsaria.cuba.core.global.UserSessionSource;
import com.telsaria.cuba.gui.Dialogs;
import com.telsaria.cuba.gui.Facets;
import com.telsaria.cuba.gui.ScreenBuilders;
import com.telsaria.cuba.gui.components.Action;
import com.telsaria.cuba.gui.components.Button;
import com.telsaria.cuba.gui.components.DataGrid;
import com.telsaria.cuba.gui.components.DatePicker;
import com.telsaria.cuba.gui.components.DialogAction;
import com.telsaria.cuba.gui.components.HasValue;
import com.telsaria.cuba.gui.components.Label;
import com.telsaria.cuba.gui.components.Timer;
import com.telsaria.cuba.gui.model.CollectionLoader;
import com.telsaria.cuba.gui.screen.Screen;
import com.telsaria.cuba.gui.screen.ScreenFragment;
import com.telsaria.cuba.gui.screen.Subscribe;
import com.telsaria.cuba.gui.screen.Target;
import com.telsaria.cuba.gui.screen.UiController;
import com.telsaria.cuba.gui.screen.UiDescriptor;
import com.telsaria.cuba.security.entity.User;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javax.inject.Inject;

import ru.elroro.ecm.eademo.entity.DocPackageModel;
import ru.elroro.ecm.eademo.entity.DocPackageState;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.Notification;
import ru.elroro.ecm.eademo.entity.SignerStatus;
import ru.elroro.ecm.eademo.service.notification.NotificationService;
import ru.elroro.ecm.eademo.web.utils.CommonUtils;

@UiController("eademo_StartWindowFragment")
@UiDescriptor("start-window-fragment.xml")
public class StartWindowFragment extends ScreenFragment {
    @Inject
    private Label<String> startGreetingLabel;
    @Inject
    private Messages messages;
    @Inject
    private UserSessionSource userSessionSource;
    @Inject
    private CollectionLoader<DocPackageModel> forSigningDl;
    @Inject
    private CollectionLoader<DocPackageModel> myPackagesDl;
    @Inject
    private ScreenBuilders screenBuilders;
    @Inject
    private DatePicker<Date> datePicker;
    @Inject
    private TimeSource timeSource;
    @Inject
    private DataGrid<DocPackageModel> myPackagesDg;
    @Inject
    private DataGrid<DocPackageModel> forSigningDg;
    @Inject
    private Facets facets;
    @Inject
    private CollectionLoader<Notification> notificationsDl;
    @Inject
    private Dialogs dialogs;
    @Inject
    private NotificationService notificationService;
    @Inject
    private Metadata metadata;
    @Inject
    private DataManager dataManager;

    /**
     * Everything here only configures components. The first loads run later in onBeforeShow, so
     * the row caps set below already apply to them.
     */
    @Subscribe
    protected void onInit(InitEvent event) {
        startGreetingLabel.setValue(getGreeting());
        // Each package list fetches at most 5 rows. Because the cap is set once on the loader,
        // every later reload from the timer or the date picker keeps it.
        forSigningDl.setMaxResults(5);
        myPackagesDl.setMaxResults(5);
        initUserPackagesTables();
        initReloadTimer();
    }

    private void initReloadTimer() {
        Timer reloadTimer = facets.create(Timer.class);
        // The timer is added as a facet of the host screen's window, since the fragment itself
        // holds no facets. It repeats for as long as that window exists.
        getHostScreen().getWindow().addFacet(reloadTimer);
        reloadTimer.setId("reloadTimer");
        reloadTimer.setRepeating(true);
        reloadTimer.addTimerActionListener(action -> {
           reloadUserPackages();
           reloadUserNotifications();
        });
        // The delay is 10000 ms, so both package lists and the notifications are reloaded every 10
        // seconds, in addition to the load before show.
        reloadTimer.setDelay(10000); //10 sec
        reloadTimer.start();
    }

    /**
     * One generator object per column is shared by both grids, so any change to them affects both.
     */
    private void initUserPackagesTables() {
        DataGrid.ColumnGenerator<DocPackageModel, String> dataColumn = new DataGrid.ColumnGenerator<DocPackageModel, String>() {

            @Override
            public String getValue(DataGrid.ColumnGeneratorEvent<DocPackageModel> event) {
                StringBuilder sb = new StringBuilder();
                DocPackageModel model = event.getItem();
                sb.append("Пакет № ");
                // For pkgNum 42 the cell text is "Пакет № <b>42</b>". The markup is displayed as
                // bold only because of the HTML renderer set at the end of this method. A null
                // pkgNum shows the word null in bold.
                sb.append("<b>" + model.getPkgNum() + "</b>");
                return sb.toString();
            }

            @Override
            public Class<String> getType() {
                return String.class;
            }
        };

        DataGrid.ColumnGenerator<DocPackageModel, DocPackageState> stateColumn = new DataGrid.ColumnGenerator<DocPackageModel, DocPackageState>() {
            @Override
            public DocPackageState getValue(DataGrid.ColumnGeneratorEvent<DocPackageModel> event) {
                return event.getItem().getStatus();
            }

            @Override
            public Class<DocPackageState> getType() {
                return DocPackageState.class;
            }
        };

        myPackagesDg.addGeneratedColumn("data", dataColumn);
        myPackagesDg.addGeneratedColumn("status", stateColumn);
        // Status cells are capped at 120 pixels wide in both grids, leaving the rest of the row to
        // the package text.
        myPackagesDg.getColumn("status").setMaximumWidth(120);

        forSigningDg.addGeneratedColumn("data", dataColumn);
        forSigningDg.addGeneratedColumn("status", stateColumn);
        forSigningDg.getColumn("status").setMaximumWidth(120);

        myPackagesDg.getColumnNN("data").setRenderer(myPackagesDg.createRenderer(DataGrid.HtmlRenderer.class));
        forSigningDg.getColumnNN("data").setRenderer(myPackagesDg.createRenderer(DataGrid.HtmlRenderer.class));
    }

    /**
     * A fragment does not get its own before-show event, so it subscribes to the parent
     * controller's event to do the first load of all three grids.
     */
    @Subscribe(target = Target.PARENT_CONTROLLER)
    private void onBeforeShow(Screen.BeforeShowEvent event) {
        reloadUserPackages();
        reloadUserNotifications();
    }

    @Subscribe("packageButton")
    private void onPackageButtonClick(Button.ClickEvent event) {
        // No entity is passed, so the editor opens on a new DocPackageModel.
        screenBuilders.editor(DocPackageModel.class, this).show();
    }

    @Subscribe("datePicker")
    private void onDatePickerValueChange(HasValue.ValueChangeEvent<Date> event) {
        reloadUserPackages();
    }

    private void reloadUserPackages() {
        Date selectedDate = datePicker.getValue();
        // With no date picked, the current time from TimeSource is used, so the lists show today's
        // packages.
        if (selectedDate == null) {
            selectedDate = new Date(timeSource.currentTimeMillis());
        }
        // The instant is turned into a calendar date in the JVM's default zone. Both loaders then
        // filter by this LocalDate rather than by a timestamp.
        LocalDate localDate = selectedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        // Signing packages are filtered by the session's getUser() id and the UNSIGNED status id.
        // The user's own packages receive only the date here.
        forSigningDl.setParameter("userId", userSessionSource.getUserSession().getUser().getId());
        forSigningDl.setParameter("status", SignerStatus.UNSIGNED.getId());
        forSigningDl.setParameter("date", localDate);
        myPackagesDl.setParameter("date", localDate);
        myPackagesDl.load();
        forSigningDl.load();
    }

    private void reloadUserNotifications() {
        // Notifications use getCurrentOrSubstitutedUser(), as the greeting does, not the getUser()
        // id used for signing packages.
        notificationsDl.setParameter("userId", userSessionSource.getUserSession().getCurrentOrSubstitutedUser().getId());
        notificationsDl.load();
    }

    @Subscribe("forSigningDg")
    private void onForSigningDgItemClick(DataGrid.ItemClickEvent<DocPackageModel> event) {
        // Single clicks are ignored; a double-click opens the clicked package in an editor opened
        // from this fragment.
        if (event.isDoubleClick()) {
            screenBuilders.editor(DocPackageModel.class, this).editEntity(event.getItem()).show();
        }
    }

    @Subscribe("myPackagesDg")
    private void onMyPackagesDgItemClick(DataGrid.ItemClickEvent<DocPackageModel> event) {
        if (event.isDoubleClick()) {
            screenBuilders.editor(DocPackageModel.class, this).editEntity(event.getItem()).show();
        }
    }

    private String getGreeting() {
        // The result is "<greeting> <user name>", followed by " (<department name>)" only when an
        // employee is found for the user and it has a main department.
        String result = messages.getMessage(getClass(), "greeting");
        User user = userSessionSource.getUserSession().getCurrentOrSubstitutedUser();
        result += " " + user.getName();
        Employee employee = CommonUtils.getEmployeeByUser(user);
        if (employee != null && employee.getMainDepartment() != null) {
            result = result + " (";
            result = result + employee.getMainDepartment().getName();
            result = result + ")";
        }
        return result;
    }

    @Subscribe("removeAllNotificationsButton")
    public void onRemoveAllNotificationsButtonClick(Button.ClickEvent event) {
        // Only the YES action deletes, then reloads the grid so removed rows disappear at once. NO
        // just closes the dialog.
        dialogs.createOptionDialog()
                .withCaption(messages.getMainMessage("Dialog.attention"))
                .withMessage(messages.getMessage(NotificationService.class, "Dialog.confirmDeleting"))
                .withActions(new DialogAction(DialogAction.Type.YES, Action.Status.PRIMARY).withHandler(e -> {
                            notificationService.deleteAllNotifications();
                            reloadUserNotifications();
                        }),
                        new DialogAction(DialogAction.Type.NO)
                        )
                .show();
    }

    @Subscribe("notificationDg")
    public void onNotificationDgItemClick(DataGrid.ItemClickEvent<Notification> event) {
        if (event.isDoubleClick()) {
            Notification notification = event.getItem();
            // The notification stores an entity name and id; an instance is created only to
            // resolve the Java class, and the real entity is then loaded by id. If the entity is
            // no longer there, a message is shown instead.
            Entity entityObj = metadata.create(notification.getRelatedObjectName());
            Entity target = dataManager.load(Id.of(notification.getRelatedObjectId(), entityObj.getMetaClass().getJavaClass())).optional().orElse(null);
            if (target == null) {
                dialogs.createMessageDialog()
                        .withCaption(messages.getMainMessage("Dialog.attention"))
                        .withMessage(messages.getMessage(getClass(), "objectNotFound"))
                        .show();
                return;
            }
            // The editor is opened for the Java class taken from the created instance, but it
            // edits the loaded target, not that empty instance.
            screenBuilders.editor(entityObj.getMetaClass().getJavaClass(),this)
                    .editEntity(target)
                    .build().show();
        }
    }
}
