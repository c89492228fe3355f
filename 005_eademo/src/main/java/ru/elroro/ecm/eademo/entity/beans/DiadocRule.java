/*
 * Plain data holder for a rule, with public fields and no behaviour.
 */
package ru.elroro.ecm.eademo.entity.beans;

public class DiadocRule {
    public String code;
    public String name;
    public int order;
    public String criterion;
    public String script;
    public boolean disabled;
    public boolean systemRule;
}
