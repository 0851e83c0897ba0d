/*
 * Robolectric loads this shadow in place of GooglePlayServicesUtilLight. Its static answers
 * replace the library's checks, so code that asks whether Play services are present, and then asks
 * for their context, carries on down its normal path.
 */
package com.selbero.azimov;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Google Play services, as a device that has them up to date answers for them (Robolectric has none, and no Google
 * signature to verify): available, their code loaded from their context. What runs on them is then the program's own
 * path (the map renderer's stand-in, stubs/maps; the security provider, which this host lacks). Every run has it
 * (robolectric.properties).
 */
@Implements(GooglePlayServicesUtilLight.class)
public class DevicePlayServices {

  /**
   * Returns SUCCESS for any context and any minApkVersion.
   */
  @Implementation
  protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
    return ConnectionResult.SUCCESS;
  }

  /** Their code here is the stand-ins' (stubs/), on the app's class path: their context loads it. */
  @Implementation
  protected static Context getRemoteContext(Context context) {
    return context.getApplicationContext();
  }
}
