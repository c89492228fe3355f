/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/** Hands the container to AppContext as soon as it is made, before the other beans start. */
@Component("cuba_AppContextHolder")
public class AppContextHolder implements ApplicationContextAware {
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        AppContext.setApplicationContext(applicationContext);
    }
}
