/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.security.sys;

import com.telsaria.cuba.core.sys.AppContext;
import com.telsaria.cuba.security.app.Authenticated;

import java.lang.reflect.Method;

import javax.inject.Inject;

import org.aopalliance.intercept.MethodInterceptor;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Runs the @Authenticated methods of a bean under the system session (the user of the setting
 * cuba.jmxUserLogin, admin by default) when the calling thread has no session of its own.
 */
@Component("cuba_AuthenticatedBeanPostProcessor")
public class AuthenticatedBeanPostProcessor implements BeanPostProcessor {
    @Inject
    @Lazy
    private UserSessionSourceImpl userSessionSource;

    @Inject
    @Lazy
    private UserSessionManager userSessionManager;

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        if (!hasAuthenticated(bean.getClass())) {
            return bean;
        }
        ProxyFactory factory = new ProxyFactory(bean);
        factory.setProxyTargetClass(true);
        factory.addAdvice((MethodInterceptor) invocation -> {
            Method method = invocation.getMethod();
            Method target = bean.getClass().getMethod(method.getName(), method.getParameterTypes());
            if (!target.isAnnotationPresent(Authenticated.class) || userSessionSource.getUserSession() != null) {
                return invocation.proceed();
            }
            String login = AppContext.getProperty("cuba.jmxUserLogin");
            // The session is built straight from the login, with no password or trusted sign-in
            // step, whereas the platform signs the system user in through its authentication
            // service.
            userSessionSource.setThreadSession(userSessionManager.createSession(login == null ? "admin" : login));
            try {
                return invocation.proceed();
            } finally {
                userSessionSource.setThreadSession(null);
            }
        });
        return factory.getProxy();
    }

    private static boolean hasAuthenticated(Class<?> type) {
        for (Method method : type.getMethods()) {
            if (method.isAnnotationPresent(Authenticated.class)) {
                return true;
            }
        }
        return false;
    }
}
