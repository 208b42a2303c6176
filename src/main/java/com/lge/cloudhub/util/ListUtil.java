/*
 * List helpers that tolerate null: a null list has size -1 and counts as empty. get returns null
 * for a null list or an out-of-range index.
 */
package com.lge.cloudhub.util;

import java.util.List;

public class ListUtil
{
  public static boolean empty(List<?> list)
  {
    return size(list) < 1;
  }
  
  public static Object get(List<?> list, int index)
  {
    if ((list != null) && (index > -1) && (index < list.size())) {
      return list.get(index);
    }
    return null;
  }
  
  public static int size(List<?> list)
  {
    if (list != null) {
      return list.size();
    }
    return -1;
  }
}
