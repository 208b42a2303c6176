package com.lge.cloudhub.util;

import android.os.SystemClock;

/**
 * Measures elapsed time: StopWatch.start() ... stop() gives the milliseconds between.
 */
public class StopWatch
{
  private final long startTime;

  private StopWatch()
  {
    this.startTime = SystemClock.elapsedRealtime();
  }

  public static StopWatch start()
  {
    return new StopWatch();
  }

  public long stop()
  {
    return SystemClock.elapsedRealtime() - this.startTime;
  }
}
