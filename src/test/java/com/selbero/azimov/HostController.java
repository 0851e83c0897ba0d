/*
 * Runs the host setup before the real application's onCreate. The order is what matters: static
 * state from the previous test is cleared, the host and providers are set up, and only then does
 * the app start. Any failure in that setup stops the app from starting, so a test never runs on a
 * half-prepared host.
 */
package com.selbero.azimov;

import app.content.GlobalPrefs;

import java.lang.reflect.Field;

/**
 * The program's Application as its host (Robolectric) runs it: what a device has and Robolectric
 * lacks is set up first (ProgramStart.host, the manifest's content providers), then the app starts. Every test runs with it
 * (robolectric.properties).
 */
public class HostController extends Controller {

  @Override
  public void onCreate() {
    // each test is a new process on a device: statics that outlive the previous test's app start empty again
    GlobalPrefs.reset();
    // Clearing this flag makes the app initialise again instead of treating the state left by the
    // previous test as ready.
    Loader.isAppInitialized = false;
    try {
      ProgramStart.host();
      // WorkManager's instance (made by the manifest's start-up provider) belongs to one app
      androidx.work.impl.WorkManagerImpl.setDelegate(null);
      // The default instance is cleared by reflection, so the provider installed next makes a new
      // one for this app.
      Field workManager = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
      workManager.setAccessible(true);
      workManager.set(null, null);
      // Installs the manifest's content providers, including WorkManager's start-up provider, on
      // this application.
      ProgramStart.installProviders(this);
    } catch (Exception e) {
      // Wraps the checked reflection exceptions, so onCreate fails instead of starting the app on
      // a half-set-up host.
      throw new IllegalStateException("host setup failed", e);
    }
    // Called last, so the app starts only after the host and providers are ready.
    super.onCreate();
  }
}
