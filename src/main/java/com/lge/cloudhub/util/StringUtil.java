package com.lge.cloudhub.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class StringUtil
{
  /**
   * Null or "".
   */
  public static boolean empty(String str)
  {
    return (str == null) || (str.length() == 0);
  }

  /**
   * String.format, or fmt itself when there are no args.
   */
  public static String format(String fmt, Object... args)
  {
    if ((args == null) || (args.length == 0)) {
      return fmt;
    }
    return String.format(fmt, args);
  }

  /**
   * The parts of str between the (literal) separators; a null str gives an empty list.
   */
  public static List<String> split(String str, String separator)
  {
    List<String> parts = new ArrayList<String>();
    if (str == null) {
      return parts;
    }
    int start = 0;
    int index;
    while ((index = str.indexOf(separator, start)) >= 0)
    {
      parts.add(str.substring(start, index));
      start = index + separator.length();
    }
    parts.add(str.substring(start));
    return parts;
  }

  /**
   * The intent's action and extras, one per line, for the log.
   */
  public static String toString(Intent intent)
  {
    if (intent == null) {
      return "null";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("action=").append(intent.getAction());
    Bundle extras = intent.getExtras();
    if (extras != null) {
      for (String key : extras.keySet()) {
        sb.append('\n').append(key).append('=').append(extras.get(key));
      }
    }
    return sb.toString();
  }
}
