/*
 * Builds a three-level department tree, committing each department separately. It checks that each
 * department records the root as its top department and that OrgStructureService returns every
 * descendant, not only direct children. Moving a branch to another root must carry its subtree
 * along. Setting a parent inside a department's own subtree must fail with "Cyclic parent
 * relationship!" and leave the tree unchanged.
 */
package ru.elroro.ecm.eademo.listener;

import com.telsaria.cuba.core.EntityManager;

import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import ru.elroro.ecm.eademo.Program;
import ru.elroro.ecm.eademo.entity.Department;
import ru.elroro.ecm.eademo.service.OrgStructureService;

import static org.junit.jupiter.api.Assertions.*;

/** The department tree as the department card's saves build it: the top department and the children. */
class DepartmentEntityListenerTest {

    private static Department department(EntityManager em, String name, Department parent) {
        Department department = new Department();
        department.setName(name);
        // The random suffix keeps codes unique across tests that reuse the same names.
        department.setCode(name + "-" + UUID.randomUUID());
        department.setParent(parent);
        em.persist(department);
        return department;
    }

    private static Department load(UUID id) {
        return Program.inTransaction(em -> em.find(Department.class, id));
    }

    /**
     * Returns null when the department has no top department, which is the case for a root.
     */
    private static UUID topOf(UUID id) {
        return Program.inTransaction(em -> {
            Department top = em.find(Department.class, id).getTopDepartment();
            return top == null ? null : top.getId();
        });
    }

    private static Set<UUID> children(UUID id) {
        OrgStructureService service = Program.get().getContext().getBean(OrgStructureService.NAME, OrgStructureService.class);
        return service.getChildren(load(id)).stream().map(Department::getId).collect(Collectors.toSet());
    }

    /**
     * Runs in its own transaction, so a refused parent surfaces as an exception thrown from this
     * call.
     */
    private static void setParent(UUID id, UUID parentId) {
        Program.inTransaction(em -> {
            em.find(Department.class, id).setParent(em.find(Department.class, parentId));
            return null;
        });
    }

    @Test
    void treeKeepsItsTopDepartment() {
        Program.get();
        UUID root = Program.inTransaction(em -> department(em, "Root", null).getId());
        UUID branch = Program.inTransaction(em -> department(em, "Branch", em.find(Department.class, root)).getId());
        UUID office = Program.inTransaction(em -> department(em, "Office", em.find(Department.class, branch)).getId());

        assertNull(topOf(root));
        assertEquals(root, topOf(branch));
        assertEquals(root, topOf(office));
        // office is a grandchild of root, yet it appears among root's children.
        assertEquals(Set.of(branch, office), children(root));
        assertEquals(Set.of(office), children(branch));
        assertEquals(Set.of(), children(office));

        // The branch moves under another tree: it and its office get the new top.
        UUID otherRoot = Program.inTransaction(em -> department(em, "OtherRoot", null).getId());
        // Only branch's parent is set here, yet office must also get the new top.
        setParent(branch, otherRoot);
        assertEquals(otherRoot, topOf(branch));
        assertEquals(otherRoot, topOf(office));
        assertEquals(Set.of(), children(root));
        assertEquals(Set.of(branch, office), children(otherRoot));
    }

    @Test
    void parentInsideItsOwnSubtreeIsRefused() {
        Program.get();
        UUID root = Program.inTransaction(em -> department(em, "Root", null).getId());
        UUID branch = Program.inTransaction(em -> department(em, "Branch", em.find(Department.class, root)).getId());
        UUID office = Program.inTransaction(em -> department(em, "Office", em.find(Department.class, branch)).getId());

        // root would become a child of its own grandchild.
        assertEquals("Cyclic parent relationship!",
                assertThrows(RuntimeException.class, () -> setParent(root, office)).getMessage());
        // A department set as its own parent is refused too.
        assertEquals("Cyclic parent relationship!",
                assertThrows(RuntimeException.class, () -> setParent(branch, branch)).getMessage());
        // After both refusals the tree is as it was before.
        assertNull(load(root).getParent());
        assertEquals(root, topOf(office));
    }
}
