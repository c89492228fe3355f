/* Stand-in for the platform: only what the application calls. */
package com.telsaria.cuba.core.sys;

import com.telsaria.chile.core.model.utils.InstanceUtils;
import com.telsaria.cuba.core.entity.SoftDelete;

import java.math.BigDecimal;
import java.util.UUID;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.databaseaccess.FieldTypeDefinition;
import org.eclipse.persistence.internal.helper.ConversionManager;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Stores UUID attributes in PostgreSQL uuid columns, as the application's native SQL expects, and amounts in
 * numeric columns without a fixed scale; leaves the rows marked deleted out of the queries.
 */
public class EntitySessionCustomizer implements SessionCustomizer {

    @Override
    public void customize(Session session) {
        session.getPlatform().getFieldTypes().put(UUID.class, new FieldTypeDefinition("UUID", false));
        // A UUID written as text in a query is read as the UUID.
        session.getPlatform().setConversionManager(new ConversionManager() {
            @Override
            public Object convertObject(Object sourceObject, Class javaClass) {
                return javaClass == UUID.class && sourceObject instanceof String
                        ? UUID.fromString((String) sourceObject) : super.convertObject(sourceObject, javaClass);
            }
        });
        // Amounts keep their fraction digits.
        session.getPlatform().getFieldTypes().put(BigDecimal.class, new FieldTypeDefinition("NUMERIC", false));
        for (ClassDescriptor descriptor : session.getDescriptors().values()) {
            if (SoftDelete.class.isAssignableFrom(descriptor.getJavaClass()) && !descriptor.isChildDescriptor()) {
                // Rows marked deleted are left out of every query, as the platform does.
                descriptor.getQueryManager().setAdditionalCriteria("this.deleteTs is null");
            }
            for (DatabaseMapping mapping : descriptor.getMappings()) {
                if (mapping instanceof DirectToFieldMapping && isUuid(descriptor.getJavaClass(), mapping.getAttributeName())) {
                    DirectToFieldMapping direct = (DirectToFieldMapping) mapping;
                    direct.setConverter(new UuidConverter());
                    direct.getField().setType(UUID.class);
                }
            }
        }
    }

    private static boolean isUuid(Class<?> entityClass, String attribute) {
        java.lang.reflect.Field field = InstanceUtils.findField(entityClass, attribute);
        return field != null && field.getType() == UUID.class;
    }

    /** Passes UUID values through unchanged; the driver binds and reads them as uuid. */
    static class UuidConverter implements Converter {
        @Override
        public Object convertObjectValueToDataValue(Object objectValue, Session session) {
            return objectValue;
        }

        @Override
        public Object convertDataValueToObjectValue(Object dataValue, Session session) {
            return dataValue instanceof String ? UUID.fromString((String) dataValue) : dataValue;
        }

        @Override
        public boolean isMutable() {
            return false;
        }

        @Override
        public void initialize(DatabaseMapping mapping, Session session) {
            ((DirectToFieldMapping) mapping).getField().setType(UUID.class);
        }
    }
}
