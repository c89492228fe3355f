/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.config;

import com.telsaria.cuba.core.Persistence;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;

/** Makes a bean of every config interface of the application and the platform, answered by ConfigProvider. */
@Component("cuba_ConfigRegistrar")
public class ConfigRegistrar implements BeanDefinitionRegistryPostProcessor {

    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(org.springframework.beans.factory.annotation.AnnotatedBeanDefinition definition) {
                return definition.getMetadata().isInterface();
            }
        };
        scanner.addIncludeFilter(new AssignableTypeFilter(Config.class));
        for (String basePackage : new String[]{"ru.elroro.ecm.eademo", "com.telsaria"}) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                String className = candidate.getBeanClassName();
                if (Config.class.getName().equals(className)) {
                    continue;
                }
                GenericBeanDefinition definition = new GenericBeanDefinition();
                definition.setBeanClassName(className);
                definition.setInstanceSupplier(() -> {
                    try {
                        return new ConfigProvider(new Persistence()).getConfig((Class) Class.forName(className));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
                registry.registerBeanDefinition("cuba_config_" + className, definition);
            }
        }
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }
}
