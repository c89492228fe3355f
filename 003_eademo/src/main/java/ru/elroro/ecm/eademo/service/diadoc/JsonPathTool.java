/*
 * Evaluates JsonPath expressions against an already parsed JSON object, with a configuration that
 * gives null for a missing leaf instead of throwing.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.Predicate;

import org.springframework.stereotype.Component;

@Component
public class JsonPathTool {

    private Configuration conf = Configuration
            .defaultConfiguration()
            .addOptions(Option.DEFAULT_PATH_LEAF_TO_NULL);

    public <T> T read(Object json, String jsonPath, Predicate... filters) {
        return JsonPath.using(conf).parse(json).read(jsonPath, filters);
    }
}
