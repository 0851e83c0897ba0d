package com.selbero.azimov;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import backend.EventBackend;
import keystore.AndroidKeyStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric the way a launcher does: the Application from the manifest,
 * then the MAIN/LAUNCHER activity, then each activity that the shown one hands over to. Tests of
 * every part may use it to reach a screen through the program's own wiring.
 */
public final class ProgramStart {

  private static final long HANDOVER_TIMEOUT_MS = 20_000;

  private ProgramStart() {
  }

  /**
   * Starts the event backend stand-in and the launcher activity, and follows its hand-overs;
   * returns the activity left showing. Call {@link #stop()} when done.
   */
  public static Activity start() throws Exception {
    host();
    return follow(launcherIntent());
  }

  /** Like {@link #start()}, with a deep link (a path such as "/terms_of_service" or a full link). */
  public static Activity open(String route) throws Exception {
    host();
    Intent intent = launcherIntent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(route));
    return follow(intent);
  }

  /** Builds and resumes the activity of the intent, then follows what it starts, up to the main screen. */
  public static Activity follow(Intent intent) {
    Activity shown = launch(intent);
    for (int i = 0; i < 10 && !(shown instanceof com.pritelor.core.activity.NavActivity); i++) {
      Intent next = awaitNextStarted(shown);
      if (next == null) {
        break;
      }
      shown = launch(next);
    }
    return shown;
  }

  /**
   * What a device has and Robolectric lacks: the AndroidKeyStore, free storage for databases, no Custom Tabs browser, and
   * the event backend (a stand-in). Idempotent.
   */
  public static void host() throws Exception {
    AndroidKeyStoreStandIn.install();
    ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
    // no Custom Tabs browser on this host: binding its service fails, as on a device without one
    Shadows.shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
        .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    EventBackend.start(ApplicationProvider.getApplicationContext());
  }

  public static void stop() {
    EventBackend.stop();
  }

  private static Activity launch(Intent intent) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
      idle();
      return controller.get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException("activity class missing: " + intent.getComponent(), e);
    }
  }

  private static Intent launcherIntent() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
    List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager()
        .queryIntentActivities(main, 0);
    if (found.isEmpty()) {
      throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }
    return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
  }

  /** Runs the main looper (and lets background work post to it) until the activity starts another. */
  public static Intent awaitNextStarted(Activity activity) {
    long end = System.currentTimeMillis() + HANDOVER_TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      idle();
      Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        return next;
      }
      if (activity.isFinishing() && next == null) {
        return null;
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
    return null;
  }

  public static void idle() {
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the visible TextViews of the activity's window, top to bottom. */
  public static List<String> visibleTexts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.toString().trim().length() > 0) {
        texts.add(text.toString().trim());
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collect(group.getChildAt(i), texts);
      }
    }
  }

  /** Draws the activity's window into target/&lt;name&gt;.png and returns the file. */
  public static File screenshot(Activity activity, String name) throws IOException {
    View root = activity.getWindow().getDecorView();
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File file = new File("target", name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
