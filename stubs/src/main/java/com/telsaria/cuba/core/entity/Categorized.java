/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.entity;

/** An entity that belongs to a category. */
public interface Categorized {
    Category getCategory();

    void setCategory(Category category);
}
