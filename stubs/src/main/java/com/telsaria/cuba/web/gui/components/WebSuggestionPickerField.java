/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.web.gui.components;

import com.telsaria.cuba.core.entity.Entity;
import com.telsaria.cuba.gui.components.SuggestionPickerField;
import com.telsaria.cuba.gui.model.CollectionContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A picker field that suggests entities for a typed text: those its search executor finds, else the options
 * whose names contain the text; at most the suggestions limit of them (none when the limit is 0).
 */
public class WebSuggestionPickerField<V extends Entity> extends WebPickerField<V> implements SuggestionPickerField<V> {
    private SearchExecutor<V> searchExecutor;
    private int asyncSearchDelayMs = 300;
    private int suggestionsLimit = 10;
    private final OptionsSupport<V> options = new OptionsSupport<>();

    @Override
    public void setSearchExecutor(SearchExecutor<V> searchExecutor) {
        this.searchExecutor = searchExecutor;
    }

    @Override
    public SearchExecutor<V> getSearchExecutor() {
        return searchExecutor;
    }

    @Override
    public int getAsyncSearchDelayMs() {
        return asyncSearchDelayMs;
    }

    @Override
    public void setAsyncSearchDelayMs(int asyncSearchDelayMs) {
        this.asyncSearchDelayMs = asyncSearchDelayMs;
    }

    @Override
    public int getSuggestionsLimit() {
        return suggestionsLimit;
    }

    @Override
    public void setSuggestionsLimit(int suggestionsLimit) {
        this.suggestionsLimit = suggestionsLimit;
    }

    @Override
    public void setOptionsContainer(CollectionContainer<?> container) {
        options.setContainer(container);
    }

    @Override
    public List<V> getSuggestions(String searchString) {
        if (suggestionsLimit <= 0) {
            return Collections.emptyList();
        }
        List<V> found = new ArrayList<>();
        if (searchExecutor != null) {
            found.addAll(searchExecutor.search(searchString, Collections.emptyMap()));
        } else {
            String text = searchString.toLowerCase(Locale.ROOT);
            for (V option : options.getOptions()) {
                if (options.getCaption(option).toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(option);
                }
            }
        }
        return found.size() > suggestionsLimit ? new ArrayList<>(found.subList(0, suggestionsLimit)) : found;
    }
}
