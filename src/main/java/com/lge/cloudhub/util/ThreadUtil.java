package com.lge.cloudhub.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadUtil
{
  /**
   * A handler running on a new thread of the given name.
   */
  public static Handler createScheduler(String name)
  {
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    return new Handler(thread.getLooper());
  }

  /**
   * Ends the thread of a handler made by createScheduler (after the messages it is handling).
   */
  public static void destoryScheduler(Handler scheduler)
  {
    if (scheduler != null) {
      scheduler.getLooper().quitSafely();
    }
  }

  /**
   * Waits at most timeout ms for notify(thread); thread is normally the current thread.
   */
  public static void wait(Thread thread, long timeout)
  {
    synchronized (thread)
    {
      try
      {
        thread.wait(timeout);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Wakes a wait(thread, ...).
   */
  public static void notify(Thread thread)
  {
    synchronized (thread)
    {
      thread.notifyAll();
    }
  }
}
