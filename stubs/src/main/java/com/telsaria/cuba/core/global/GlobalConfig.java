/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.global;

import com.telsaria.cuba.core.config.Config;
import com.telsaria.cuba.core.config.Property;
import com.telsaria.cuba.core.config.Source;
import com.telsaria.cuba.core.config.SourceType;
import com.telsaria.cuba.core.config.defaults.Default;

/** Settings common to the whole application. */
@Source(type = SourceType.APP)
public interface GlobalConfig extends Config {
    /** The address of the web client, without a trailing slash. */
    @Property("cuba.webAppUrl")
    @Default("http://localhost:8080/app")
    String getWebAppUrl();
}
