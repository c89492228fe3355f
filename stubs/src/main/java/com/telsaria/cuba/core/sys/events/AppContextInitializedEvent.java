/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys.events;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;

/** Published once the application's container is up and the database is ready. */
public class AppContextInitializedEvent extends ApplicationEvent {
    private static final long serialVersionUID = 1L;

    public AppContextInitializedEvent(ApplicationContext context) {
        super(context);
    }

    public ApplicationContext getApplicationContext() {
        return (ApplicationContext) getSource();
    }
}
