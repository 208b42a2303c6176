package com.lge.cloudhub.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil
{
  /**
   * A null or empty path does not exist.
   */
  public static boolean exist(String path)
  {
    return (path != null) && (path.length() > 0) && new File(path).exists();
  }

  /**
   * Creates the directory and its missing parents; true if it exists afterwards.
   */
  public static boolean mkdir(String path)
  {
    File dir = new File(path);
    return dir.mkdirs() || dir.isDirectory();
  }

  /**
   * The whole file as UTF-8 text.
   */
  public static String read(String path) throws IOException
  {
    InputStream in = new FileInputStream(path);
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
    finally
    {
      in.close();
    }
  }
}
