/*
 * Drives the package-type editor's attribute-option table for two employees, a ProcessAdmin and an
 * Initiator, which people() creates once before the tests. Rows are KeyValueEntity values found by
 * their name value, and each flag cell is a CheckBox whose editability and value are inspected.
 * One test checks who may edit which flag on each row. The other clears one flag as the admin,
 * commits, and queries the stored type back by its random code to see all the options it saved.
 */
package ru.elroro.ecm.eademo.web.screens.packagetype;

import com.telsaria.cuba.core.entity.KeyValueEntity;
import com.telsaria.cuba.core.sys.Start;
import com.telsaria.cuba.gui.components.CheckBox;
import com.telsaria.cuba.gui.components.Table;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Employee;
import ru.elroro.ecm.eademo.entity.PackageType;
import ru.elroro.ecm.eademo.entity.beans.AttributeOption;

import static org.junit.jupiter.api.Assertions.*;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.as;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.department;
import static ru.elroro.ecm.eademo.service.process.PackageFixture.person;

/** The package-type editor's attribute flags, driven as the typed commands drive them. */
class PackageTypeEditTest {

    /**
     * Column ids of the flag cells read with getCellValue in every row.
     */
    private static final List<String> FLAGS = List.of("visible", "required", "plural", "enabled", "copied");

    private static Employee processAdmin;
    private static Employee initiator;

    @BeforeAll
    static void people() {
        Program.get();
        Program.inTransaction(em -> {
            processAdmin = person(em, department(em), "ProcessAdmin");
            initiator = person(em, department(em), "Initiator");
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static Table<KeyValueEntity> optionTable(Start start) {
        return (Table<KeyValueEntity>) start.getConsole().component("attributeOptionTable");
    }

    private static KeyValueEntity row(Table<KeyValueEntity> table, String name) {
        // Returns the first row whose name value equals the given name, with name as the receiver
        // so that a row without a name simply fails to match; orElseThrow fails the test when no
        // row matches.
        return table.getItems().stream().filter(kv -> name.equals(kv.getValue("name"))).findFirst().orElseThrow();
    }

    @Test
    void flagsAreEditableOnlyForProcessAdmin() {
        Start start = Program.get();
        as(initiator, () -> {
            start.execute("open eademo_PackageType.edit");
            Table<KeyValueEntity> table = optionTable(start);
            // Without rows the loop below would check nothing, so an empty table fails here first.
            assertFalse(table.getItems().isEmpty());
            for (KeyValueEntity kv : table.getItems()) {
                for (String flag : FLAGS) {
                    assertFalse(((CheckBox) table.getCellValue(kv, flag)).isEditable(), kv.getValue("name") + " " + flag);
                }
            }
            // On a new type operationType starts required, and this checkbox shows it to the
            // initiator.
            assertEquals(Boolean.TRUE, ((CheckBox) table.getCellValue(row(table, "operationType"), "required")).getValue());
            start.execute("click windowClose");
            return null;
        });
        as(processAdmin, () -> {
            start.execute("open eademo_PackageType.edit");
            Table<KeyValueEntity> table = optionTable(start);
            boolean sawTable = false;
            for (KeyValueEntity kv : table.getItems()) {
                boolean isTable = Boolean.TRUE.equals(kv.getValue("isTable"));
                sawTable |= isTable;
                for (String flag : FLAGS) {
                    // Plurality is editable only for table attributes.
                    boolean expected = !"plural".equals(flag) || isTable;
                    assertEquals(expected, ((CheckBox) table.getCellValue(kv, flag)).isEditable(), kv.getValue("name") + " " + flag);
                }
            }
            // At least one table row must occur, so the editable-plural case is actually tested.
            assertTrue(sawTable);
            start.execute("click windowClose");
            return null;
        });
    }

    @Test
    void flagChangedByProcessAdminIsStoredWithTheDefaultsOnCommit() {
        Start start = Program.get();
        String code = "PT-" + UUID.randomUUID();
        as(processAdmin, () -> {
            start.execute("open eademo_PackageType.edit");
            start.execute("set nameField Package type " + code);
            start.execute("set codeField " + code);
            Table<KeyValueEntity> table = optionTable(start);
            // The row is operationType's position in item order plus one; if it is the fourth
            // item, the command sets attributeOptionTable.4.required.
            int row = new ArrayList<>(table.getItems()).indexOf(row(table, "operationType")) + 1;
            String printed = start.execute("set attributeOptionTable." + row + ".required false");
            assertFalse(printed.contains("error:"), printed);
            printed = start.execute("click windowCommitAndClose");
            assertFalse(printed.contains("error:"), printed);
            return null;
        });

        // The random code picks out exactly the type committed above, so getSingleResult finds
        // one.
        PackageType stored = Program.inTransaction(em -> em.createQuery(
                "select t from eademo_PackageType t where t.code = :code", PackageType.class)
                .setParameter("code", code).getSingleResult());
        List<AttributeOption> options = stored.getAttributeOptions();
        assertNotNull(options);
        AttributeOption operationType = options.stream().filter(o -> "operationType".equals(o.getName())).findFirst().orElseThrow();
        // Only required was cleared; visible and copied must still hold, and pkgNum's presence
        // shows that untouched default options were stored along with it.
        assertFalse(operationType.isRequired());
        assertTrue(operationType.isVisible() && operationType.isCopied());
        assertTrue(options.stream().anyMatch(o -> "pkgNum".equals(o.getName())));
    }
}
