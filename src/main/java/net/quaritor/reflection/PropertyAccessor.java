/*
 * Reads and writes object properties by reflection, preferring bean-style public accessors and
 * falling back to a public field of the same name. Accessor names capitalize the first character
 * with the English locale: "name" gives getName, isName and setName. getMethod and getField find
 * only public members, including inherited ones. Failures are rethrown as
 * IllegalArgumentException, except in getValue, which returns null when neither a getter nor a
 * readable field exists.
 */
package net.quaritor.reflection;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Utility class for property access via getters and setters.
 * 
 */
public final class PropertyAccessor {
  private PropertyAccessor() {
  }

  public static String getterName(final String propertyName) {
    // An empty name throws StringIndexOutOfBoundsException from substring.
    return "get" + propertyName.substring(0, 1).toUpperCase(Locale.ENGLISH) + propertyName.substring(1);
  }

  public static String booleanGetterName(final String propertyName) {
    return "is" + propertyName.substring(0, 1).toUpperCase(Locale.ENGLISH) + propertyName.substring(1);
  }

  public static String setterName(final String propertyName) {
    return "set" + propertyName.substring(0, 1).toUpperCase(Locale.ENGLISH) + propertyName.substring(1);
  }

  // Does not handle boolean properties correctly. For boolean properties, use findBooleanGetter() instead.
  public static Method findGetter(final Object object, final String propertyName) throws NoSuchMethodException {
    return object.getClass().getMethod(getterName(propertyName));
  }

  public static Method findBooleanGetter(final Object object, final String propertyName) throws NoSuchMethodException {
    return object.getClass().getMethod(booleanGetterName(propertyName));
  }

  public static Method findSetter(final Object object, final String propertyName, final Class<?> valueClass) throws NoSuchMethodException {
    return object.getClass().getMethod(setterName(propertyName), valueClass);
  }

  /**
   * The parameterTypes are tried in order and the first matching setter wins: setValue(o, "count",
   * 5, int.class, Integer.class) calls setCount(int) if it exists. With no types, or no match, the
   * public field is assigned directly.
   */
  public static void setValue(final Object object, final String propertyName, final Object value, final Class<?>... parameterTypes) {
    Method setter = findSetterAmong(object, propertyName, parameterTypes);
    try {
      if (setter == null) {
        setFieldValue(object, propertyName, value);
      } else {
        setter.invoke(object, value);
      }
    } catch (Exception e) {
      // Any failure, including a missing field or a value of the wrong type, becomes an
      // IllegalArgumentException that keeps the cause.
      throw new IllegalArgumentException("Cannot set field " + propertyName + " = " + value, e);
    }
  }

  public static Object getValue(final Object object, final String propertyName) {
    Method getter = null;
    try {
      getter = findGetter(object, propertyName);
    } catch (NoSuchMethodException e) {
      // A missing getter is not an error here: the public field is read instead, and getFieldValue
      // returns null if that also fails.
      return getFieldValue(object, propertyName);
    }
    try {
      return getter.invoke(object);
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot get field " + propertyName, e);
    }
  }

  public static boolean getBooleanValue(final Object object, final String propertyName) {
    Method getter = null;
    try {
      getter = findBooleanGetter(object, propertyName);
    } catch (NoSuchMethodException e) {
      // Ignore
    }
    try {
      // A null or non-Boolean field value fails the cast or the unboxing and is reported as an
      // IllegalArgumentException, like other failures.
      return getter == null ? ((Boolean) getFieldValue(object, propertyName)).booleanValue() : (Boolean) getter.invoke(object);
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot get boolean field " + propertyName, e);
    }
  }

  private static Object getFieldValue(final Object object, final String propertyName) {
    Object value = null;
    try {
      value = object.getClass().getField(propertyName).get(object);
    } catch (Exception e) { // NOSONAR
    }
    return value;
  }

  private static void setFieldValue(final Object object, final String propertyName, final Object value) throws NoSuchFieldException, IllegalAccessException {
      object.getClass().getField(propertyName).set(object, value);
  }

  /**
   * Returns null rather than throwing, so setValue can fall back to the field.
   */
  private static Method findSetterAmong(final Object object, final String propertyName, final Class<?>... parameterTypes) {
    for (Class<?> parameterType : parameterTypes) {
      try {
        return findSetter(object, propertyName, parameterType);
      } catch (NoSuchMethodException e) {
        // Ignore and continue
      }
    }
    return null;
  }
}
