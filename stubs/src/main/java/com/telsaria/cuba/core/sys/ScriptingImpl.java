/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.global.Scripting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.Script;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.springframework.stereotype.Component;

/** Groovy scripts, each text compiled once, run with the caller's binding. */
@Component(Scripting.NAME)
public class ScriptingImpl implements Scripting {
    private final GroovyClassLoader classLoader = new GroovyClassLoader(ScriptingImpl.class.getClassLoader());
    private final Map<String, Class<? extends Script>> compiled = new ConcurrentHashMap<>();

    @Override
    public <T> T evaluateGroovy(String text, Binding binding) {
        if (text == null) {
            throw new IllegalArgumentException("script text is null");
        }
        Class<? extends Script> scriptClass = compiled.computeIfAbsent(text, t -> (Class<? extends Script>) classLoader.parseClass(t));
        Script script = InvokerHelper.createScript(scriptClass, binding == null ? new Binding() : binding);
        return (T) script.run();
    }
}
