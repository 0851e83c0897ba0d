package com.selbero.azimov;

/**
 * The program's Application as its host (Robolectric) runs it: what a device has and Robolectric
 * lacks is set up first (ProgramStart.host), then the app starts. Every test runs with it
 * (robolectric.properties).
 */
public class HostController extends Controller {

  @Override
  public void onCreate() {
    try {
      ProgramStart.host();
    } catch (Exception e) {
      throw new IllegalStateException("host setup failed", e);
    }
    super.onCreate();
  }
}
