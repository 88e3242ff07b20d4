/*
 * Lazily created, unsynchronized singleton that keeps the external storage root with a trailing
 * slash and checks whether a given file exists.
 */
package com.obnolio.controller.utils.download;

import android.os.Environment;

import java.io.File;

public class StorageHelper
{
  private static StorageHelper instance;
  private String rootDir = null;
  
  public StorageHelper()
  {
    this.rootDir = (Environment.getExternalStorageDirectory() + "/");
  }
  
  public static StorageHelper getInstance()
  {
    if (instance == null) {
      instance = new StorageHelper();
    }
    return instance;
  }
  
  public boolean fileExists(File path)
  {
    return path.exists();
  }
}
