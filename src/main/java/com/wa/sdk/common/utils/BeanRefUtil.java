package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes a bean's fields by name through reflection.
 */
public final class BeanRefUtil {

    /**
     * The fields that the class declares itself, by name.
     */
    public static Map<String, Field> getFields(Class<?> clazz) {
        Map<String, Field> fields = new HashMap<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!field.isSynthetic()) {
                fields.put(field.getName(), field);
            }
        }
        return fields;
    }

    /**
     * The values of the bean's instance fields, by name.
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> values = new HashMap<>();
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                values.put(field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                LogUtil.e("BeanRefUtil", LogUtil.getStackTrace(e));
            }
        }
        return values;
    }

    /**
     * Sets each instance field that the map names. A number is converted to the field's number
     * type; a null is not put in a primitive field.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        for (Field field : getFields(bean.getClass()).values()) {
            if (Modifier.isStatic(field.getModifiers()) || !values.containsKey(field.getName())) {
                continue;
            }
            Object value = values.get(field.getName());
            Class<?> type = field.getType();
            if (value instanceof Number) {
                Number number = (Number) value;
                if (type == int.class || type == Integer.class) value = number.intValue();
                else if (type == long.class || type == Long.class) value = number.longValue();
                else if (type == float.class || type == Float.class) value = number.floatValue();
                else if (type == double.class || type == Double.class) value = number.doubleValue();
                else if (type == String.class) value = String.valueOf(number);
            }
            if (value == null && type.isPrimitive()) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                LogUtil.e("BeanRefUtil", "Field " + field.getName() + ": " + e);
            }
        }
    }
}
