/*
 * Keeps itself in a static field so code without a Context can reach the application. It then runs
 * the app-wide setup in a fixed order in onCreate.
 */
package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.pritelor.core.model.ProductCore;

import analytics.Nav;
import app.resources.Settings;

/**
 * The process's Application: sets up the settings and the route table, creates the ProductCore
 * (ProductCustom when the package has one) and starts its components and screens before the first
 * activity runs.
 */
public class Controller extends Application {

  /**
   * Null until onCreate runs, so getAppContext throws NullPointerException if it is called
   * earlier.
   */
  private static Controller instance;

  public static Controller getInstance() {
    return instance;
  }

  public static Context getAppContext() {
    return instance.getApplicationContext();
  }

  public static Context getContext() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    Settings.initialize(this);
    Nav.init(this);
    // The instance must exist before startup is called on it.
    ProductCore.createInstance(this);
    ProductCore.getInstance().startup();
  }
}
