/*
 * Reads Android system properties by reflection on android.os.SystemProperties.get(String),
 * caching the class and method in static fields after the first lookup. The typed getters parse
 * the returned string, and return their default when the lookup or the parse fails.
 */
package com.lge.cloudhub.util;

import java.lang.reflect.Method;

public class PropertyUtil
{
  private static Method getMethod = null;
  private static Class<?> systemProperties = null;
  
  private static Object getProperty(String key)
  {
    Object property = null;
    try {
        if ((systemProperties == null) || (getMethod == null)) {
            systemProperties = Class.forName("android.os.SystemProperties");
            getMethod = systemProperties.getMethod("get", new Class[] { String.class });
        }
        if ((systemProperties != null) && (getMethod != null)) {
            // The method is static, so invoke ignores the receiver argument.
            property = getMethod.invoke(systemProperties, new Object[] { key });
        }
    } catch (Exception e) {
        // Clearing the cache makes the next call retry the reflective lookup.
        systemProperties = null;
        getMethod = null;
    }
    return property;
  }
  
  public static int getAsInteger(String name, int defaultValue)
  {
    try
    {
      return Integer.parseInt(getAsString(name));
    }
    catch (Exception e) {}
    return defaultValue;
  }
  
  public static String getAsString(String name)
  {
    return (String)getProperty(name);
  }
  
  public static String getAsString(String name, String defaultValue)
  {
    String value = getAsString(name);
    if (value != null) {
      return value;
    }
    return defaultValue;
  }
  
  public static boolean getAsBoolean(String name)
  {
    try
    {
      // parseBoolean never throws: it returns true only for the text true, ignoring case, and
      // false for null.
      return Boolean.parseBoolean(getAsString(name));
    }
    catch (Exception e) {}
    return false;
  }
}
