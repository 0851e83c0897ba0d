/*
 * isPassed checks seven absolute paths in order with File.exists on every call. It returns true at
 * the first path that exists and false only after all seven miss. Nothing is cached, so each call
 * reads the file system again.
 */
package security;

import android.content.Context;

import java.io.File;

/**
 * The launcher's root check: it passes (finds the device rooted, so the launcher warns) when an
 * su binary is on one of the usual paths.
 */
public class SecurityChecker {

  private static final String[] SU_PATHS = {
      "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/xbin/su",
      "/data/local/bin/su", "/data/local/su"
  };

  public SecurityChecker(Context context) {
  }

  public boolean isPassed() {
    for (String path : SU_PATHS) {
      if (new File(path).exists()) {
        return true;
      }
    }
    return false;
  }
}
