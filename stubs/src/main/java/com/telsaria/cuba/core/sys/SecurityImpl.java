/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.cuba.core.global.Security;

import org.springframework.stereotype.Component;

/** Permission checks; the permissions themselves are not rebuilt. */
@Component(Security.NAME)
public class SecurityImpl implements Security {
}
