/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.List;
import java.util.Map;

/**
 * A picker field that suggests entities while the user types: its search executor finds them for the typed
 * text, at most the suggestions limit of them.
 */
public interface SuggestionPickerField<V extends Entity> extends PickerField<V> {
    String NAME = "suggestionPickerField";

    void setSearchExecutor(SearchExecutor<V> searchExecutor);

    SearchExecutor<V> getSearchExecutor();

    int getAsyncSearchDelayMs();

    void setAsyncSearchDelayMs(int asyncSearchDelayMs);

    int getSuggestionsLimit();

    void setSuggestionsLimit(int suggestionsLimit);

    void setOptionsContainer(CollectionContainer<?> container);

    /** The suggestions for a typed text, as the user would see them. */
    List<V> getSuggestions(String searchString);

    /** Finds the entities for a typed text. */
    @FunctionalInterface
    interface SearchExecutor<E extends Entity> {
        List<E> search(String searchString, Map<String, Object> searchParams);
    }
}
