/*
 * Converts between Bitmap objects and encoded image bytes: getByteArray encodes to PNG and decode
 * rebuilds a Bitmap, and both return null instead of throwing when they fail.
 */
package com.lge.cloudhub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil
{
  public static byte[] getByteArray(Bitmap bitmap)
  {
    ByteArrayOutputStream outstream = null;
    try
    {
      outstream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument 100 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, outstream);
      return outstream.toByteArray();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (outstream != null) {
        try
        {
          outstream.close();
        }
        catch (Exception e) {}
      }
    }
  }
  
  public static Bitmap decode(byte[] bytes)
  {
    Bitmap bitmap = null;
    if (bytes != null)
    {
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      if (bitmap != null) {
        // Density 0 is Bitmap.DENSITY_NONE, so drawing does not rescale the bitmap by screen
        // density.
        bitmap.setDensity(0);
      }
    }
    return bitmap;
  }
}
