/*
 * Drives the app under Robolectric from its launcher intent through each activity that activity
 * starts. It keeps the controllers it built in the static SHOWN list, so a later launch can pause
 * and stop the one on top and idle() can resume the one beneath a finishing activity. host()
 * prepares the environment and starts EventBackend before any launch. start(), open() and route()
 * then hand over to follow(), which alternates launch() and awaitHandover() until a NavActivity
 * shows. The waiting helpers (await, fragment, awaitHandover) spin the main looper through idle()
 * and poll every 50 ms, so results posted from background work are picked up; tests call stop()
 * afterwards, directly or through behindTerms().
 */
package com.selbero.azimov;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.test.core.app.ApplicationProvider;

import analytics.Nav;
import app.sync.SyncPrefs;
import app.util.ActionRouter;
import com.pritelor.core.model.ProductCore;
import backend.EventBackend;
import keystore.AndroidKeyStoreStandIn;
import terms.TermsOfServiceScreen;

import org.jetbrains.annotations.NotNull;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Starts the program under Robolectric the way a launcher does: the Application from the manifest,
 * then the MAIN/LAUNCHER activity, then each activity that the shown one hands over to. Tests of
 * every part may use it to reach a screen through the program's own wiring.
 */
public final class ProgramStart {

  /**
   * Upper bound for one awaitHandover() wait; at 50 ms per poll that is about 1,200 checks before
   * it gives null.
   */
  private static final long HANDOVER_TIMEOUT_MS = 60_000;

  /** The activities that ProgramStart started, in turn (this app's); the last one not finishing is shown. */
  private static final List<ActivityController<? extends Activity>> SHOWN = new ArrayList<>();

  private ProgramStart() {
  }

  /**
   * Starts the event backend stand-in and the launcher activity, and follows its hand-overs;
   * returns the activity left showing. Call {@link #stop()} when done.
   */
  public static Activity start() throws Exception {
    // host() runs before the launch, so the launcher activity's creation already sees the key
    // store, storage, GL feature and backend.
    host();
    return follow(launcherIntent());
  }

  /** Like {@link #start()}, with a deep link (a path such as "/terms_of_service" or a full link). */
  public static Activity open(String route) throws Exception {
    host();
    Intent intent = launcherIntent();
    // The launcher component set by launcherIntent() stays, so the launcher activity itself
    // receives the link; a bare path such as "/terms_of_service" parses to a Uri with no scheme.
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(route));
    return follow(intent);
  }

  /**
   * Builds and resumes the activity of the intent (pausing and stopping the one shown before), then follows what it
   * starts, up to the main screen.
   */
  public static Activity follow(Intent intent) {
    Activity shown = launch(intent);
    // At most ten hand-overs are followed; the loop also ends once a NavActivity shows or
    // awaitHandover() gives null because the activity finished or nothing was started before the
    // timeout.
    for (int i = 0; i < 10 && !(shown instanceof com.pritelor.core.activity.NavActivity); i++) {
      // An empty but non-null list: on a DualPanelActivity any resumed fragment then ends the
      // wait, since none counts as held before.
      Intent next = awaitHandover(shown, new ArrayList<>());
      if (next == null) {
        break;
      }
      shown = launch(next);
    }
    return shown;
  }

  /**
   * What a device has and Robolectric lacks: the AndroidKeyStore, free storage for databases, OpenGL ES, no Custom Tabs
   * browser, the app's process named after its package, and the event backend (a stand-in). Google Play services are
   * DevicePlayServices'. Idempotent.
   */
  public static void host() throws Exception {
    AndroidKeyStoreStandIn.install();
    // a device names the app's process after its package (Robolectric leaves it null): WorkManager runs work there
    ApplicationInfo app = ApplicationProvider.getApplicationContext().getApplicationInfo();
    // Filled only while still null, so a repeated host() leaves a name that is already set alone.
    if (app.processName == null) {
      app.processName = app.packageName;
    }
    // Reports 100,000 blocks in total, free and available on "/", so free-space checks before
    // writing databases pass.
    ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
    // a device's OpenGL ES (3.2), which the package manager lists as its unnamed feature
    PackageManager packages = ApplicationProvider.getApplicationContext().getPackageManager();
    FeatureInfo[] features = packages.getSystemAvailableFeatures();
    // The GL feature is the entry with a null name; it is added only when none is listed, so
    // repeated host() calls don't add it twice.
    if (features == null || java.util.Arrays.stream(features).noneMatch(feature -> feature.name == null)) {
      FeatureInfo openGl = new FeatureInfo();
      openGl.reqGlEsVersion = 0x00030002;
      Shadows.shadowOf(packages).addSystemAvailableFeature(openGl);
    }
    // no Custom Tabs browser on this host: binding its service fails, as on a device without one
    Shadows.shadowOf((android.app.Application) ApplicationProvider.getApplicationContext())
        .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
    EventBackend.start(ApplicationProvider.getApplicationContext());
  }

  public static void stop() {
    // Pairs with every start(), open(), route() or host(); behindTerms() and the tests' @After
    // methods call it.
    EventBackend.stop();
  }

  /** The user has accepted the terms of service (the job tests start behind them). */
  public static void acceptTerms() {
    // Records acceptance through the terms module's own use case, the same path the app itself
    // reads the terms state from.
    ProductCore.getInstance().getModule(TermsOfServiceScreen.class).createTosUseCase()
        .recordAcceptance(Uri.parse("https://terms.invalid/"));
  }

  /** A job test's rule: each test starts behind the accepted terms, and the event backend stops after it. */
  public static TestRule behindTerms() {
    // before() runs ahead of each test and after() runs even when the test fails, so the backend
    // never carries over into the next test.
    return new ExternalResource() {
      @Override
      protected void before() {
        acceptTerms();
      }

      @Override
      protected void after() {
        stop();
      }
    };
  }

  /** The attendee userId is signed in (a session the event backend knows, an hour left), as a start then restores it. */
  public static void signIn(String userId) {
    // The three entries must agree: for userId "9" the backend maps "token-9" to "9", the token
    // expires 3,600,000 ms (one hour) from now, and the id is stored as a long, so a non-numeric
    // userId throws NumberFormatException.
    EventBackend.get().sessions.put("token-" + userId, userId);
    SyncPrefs.putPreference("Sync_token", "token-" + userId);
    SyncPrefs.putPreference("Sync_token_expires", System.currentTimeMillis() + 3_600_000);
    SyncPrefs.putPreference("Sync_user_id", Long.parseLong(userId));
  }

  /**
   * The demo attendee signs in through the program's own login (LoginForm, after the start), as a user does; fails
   * unless the backend accepts.
   */
  public static void logIn(Context context) {
    // Starts null, and await() keeps looping until the callback sets it; a callback of false
    // therefore ends the wait and throws below, while a callback never made times out.
    java.util.concurrent.atomic.AtomicReference<Boolean> signedIn = new java.util.concurrent.atomic.AtomicReference<>();
    ((app.sync.LoginForm) app.sync.AttendeeSyncManager.getInstance())
        .performLogin(context, "demo@example.org", "demo", signedIn::set);
    if (!await(signedIn::get)) {
      throw new AssertionError("the login was refused");
    }
  }

  /** What a device does and Robolectric doesn't: creates the manifest's content providers before the Application starts. */
  @SuppressWarnings("unchecked")
  public static void installProviders(Context context) throws Exception {
    ProviderInfo[] providers = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
    // A manifest without providers gives a null array, treated as empty.
    for (ProviderInfo info : providers == null ? new ProviderInfo[0] : providers) {
      // Each provider class is loaded by name and created with its own ProviderInfo, so its
      // authority matches the manifest's.
      Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
    }
  }

  /**
   * Goes on from the shown activity (or, when null, a fresh {@link #start()} with the terms accepted) to a route, the
   * way a link or menu row does (ActionRouter), and follows what it starts.
   */
  public static Activity route(String route, Activity from) throws Exception {
    // Only a fresh start gets the terms accepted first; with an activity given, the terms state is
    // left as it is.
    if (from == null) {
      acceptTerms();
    }
    Activity shown = from != null ? from : start();
    // The fragments already held are copied before routing, so awaitHandover() can tell a screen
    // the route opens in place from one shown earlier; a non-FragmentActivity gives an empty list.
    List<Fragment> before = shown instanceof FragmentActivity
        ? new ArrayList<>(((FragmentActivity) shown).getSupportFragmentManager().getFragments()) : new ArrayList<>();
    ActionRouter.routeDefault(new Nav(Uri.parse(route)));
    Intent next = awaitHandover(shown, before);
    // No intent means the route opened inside the activity, or the wait ran out, so the same
    // activity is returned.
    return next != null ? follow(next) : shown;
  }

  /**
   * From a start behind the accepted terms, goes to the route, waits for the fragment of that type, then until the
   * visible texts pass the check; returns them.
   */
  public static List<String> textsOn(String route, Class<? extends Fragment> type, Predicate<List<String>> until)
      throws Exception {
    Activity shown = route(route, null);
    fragment(shown, type);
    // await() treats null as not yet, so the lambda gives null until the predicate accepts; with
    // until = texts -> texts.contains("About") it polls until that text is visible.
    return await(() -> {
      List<String> texts = visibleTexts(shown);
      return until.test(texts) ? texts : null;
    });
  }

  /** Waits for the shown fragment of that type, then returns the activity's view model of that class. */
  public static <V extends ViewModel> @NotNull V viewModel(Activity shown, Class<? extends Fragment> type, Class<V> model) {
    fragment(shown, type);
    // Scoped to the activity, so repeated calls for the same activity give the same instance; an
    // activity that isn't a FragmentActivity fails the cast.
    return new ViewModelProvider((FragmentActivity) shown).get(model);
  }

  /** Runs the main looper until what gives a value (60 s at most). */
  public static <T> @NotNull T await(Supplier<T> what) {
    // With 50 ms between polls, about 1,200 tries fit; any non-null value, Boolean.FALSE included,
    // ends the wait.
    long end = System.currentTimeMillis() + 60_000;
    while (System.currentTimeMillis() < end) {
      idle();
      T value = what.get();
      if (value != null) {
        return value;
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        // The interrupt flag is restored and the loop left, so an interrupted wait ends in the
        // timeout error.
        Thread.currentThread().interrupt();
        break;
      }
    }
    throw new AssertionError("timed out");
  }

  /** The shown fragment of that type (nested ones too) once its view exists. */
  public static <T extends Fragment> @NotNull T fragment(Activity activity, Class<T> type) {
    // Searched afresh on each poll, since fragments are added and their views created over several
    // looper turns.
    return await(() -> find(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), type));
  }

  private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
    for (Fragment fragment : fragments) {
      // Depth first: a match needs a created view, and otherwise its child fragments are searched
      // before the next sibling.
      if (type.isInstance(fragment) && fragment.getView() != null) {
        return type.cast(fragment);
      }
      T child = find(fragment.getChildFragmentManager().getFragments(), type);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /**
   * Builds and resumes the activity of the intent; the activity shown before it (this app's) is paused first and
   * stopped after, as a device hands over from it.
   */
  private static Activity launch(Intent intent) {
    try {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> left = shown();
      if (left != null) {
        // The old top is paused before setup() creates, starts and resumes the new activity, and
        // stopped only after, in a device's hand-over order.
        left.pause();
      }
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
      if (left != null) {
        left.stop();
      }
      // Recorded so shown() and uncover() can find it later.
      SHOWN.add(controller);
      // Runs the work the new activity posted, which may already finish it and resume the one
      // below through uncover().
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
    // When several activities of the package match, the first one resolved is used.
    return main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
  }

  /** Runs the main looper (and lets background work post to it) until the activity starts another. */
  public static Intent awaitNextStarted(Activity activity) {
    // A null list turns off the fragment check, so only a started activity or a finishing one ends
    // the wait.
    return awaitHandover(activity, null);
  }

  /**
   * Like {@link #awaitNextStarted}; on the main screen (DualPanelActivity), given the fragments it held before, it also
   * ends (null) once a fragment that wasn't among them shows, resumed: the screen opened there, in a panel or dialog.
   */
  private static Intent awaitHandover(Activity activity, List<Fragment> before) {
    long end = System.currentTimeMillis() + HANDOVER_TIMEOUT_MS;
    while (System.currentTimeMillis() < end) {
      idle();
      // getNextStartedActivity() removes the intent it returns; one without a component, such as
      // an implicit browser intent, is dropped and the wait goes on.
      Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        return next;
      }
      // A finishing activity that started nothing ends the wait with null.
      if (activity.isFinishing() && next == null) {
        return null;
      }
      if (before != null && activity instanceof DualPanelActivity) {
        for (Fragment fragment : ((DualPanelActivity) activity).getSupportFragmentManager().getFragments()) {
          // A fragment counts only when it is missing from the snapshot and resumed; the looper
          // runs once more so an activity it starts straight away is still returned.
          if (!before.contains(fragment) && fragment.isResumed()) {
            idle();
            Intent later = Shadows.shadowOf(activity).getNextStartedActivity();
            return later != null && later.getComponent() != null ? later : null;
          }
        }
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
    // After every looper run, uncover() replaces an activity that finished during it with the one
    // below, before callers look at the screen.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
    uncover();
  }

  /** The shown activity (resumed), or null. */
  private static ActivityController<? extends Activity> shown() {
    // SHOWN is static and outlives a test, so controllers whose activity belongs to another
    // Application than the current one are dropped.
    SHOWN.removeIf(controller -> controller.get().getApplication() != ApplicationProvider.getApplicationContext());
    // Scans from the newest, so the most recently launched activity that is live and resumed wins.
    for (int i = SHOWN.size() - 1; i >= 0; i--) {
      if (!SHOWN.get(i).get().isFinishing() && resumed(SHOWN.get(i).get())) {
        return SHOWN.get(i);
      }
    }
    return null;
  }

  private static boolean resumed(Activity activity) {
    // An activity that isn't a LifecycleOwner counts as not resumed.
    return activity instanceof LifecycleOwner
        && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
  }

  /** As a device does when the shown activity finishes: it is paused and stopped, and the one under it resumes. */
  private static void uncover() {
    // Prunes the controllers of other Applications first.
    shown();
    ActivityController<? extends Activity> top = SHOWN.isEmpty() ? null : SHOWN.get(SHOWN.size() - 1);
    // Acts only when the newest controller is finishing yet still resumed; otherwise nothing
    // changes.
    if (top == null || !top.get().isFinishing() || !resumed(top.get())) {
      return;
    }
    SHOWN.remove(top);
    top.pause();
    // The nearest earlier activity not finishing is restarted and resumed before the finished one
    // is stopped, as a device orders pause, resume and stop.
    for (int i = SHOWN.size() - 1; i >= 0; i--) {
      if (!SHOWN.get(i).get().isFinishing()) {
        SHOWN.get(i).restart().resume();
        break;
      }
    }
    top.stop();
    // Calling idle() here would re-enter uncover(), so the looper is run directly.
    Shadows.shadowOf(Looper.getMainLooper()).idle();
  }

  /** The texts of the visible TextViews of the activity's window, top to bottom. */
  public static List<String> visibleTexts(Activity activity) {
    List<String> texts = new ArrayList<>();
    collect(activity.getWindow().getDecorView(), texts);
    return texts;
  }

  private static void collect(View view, List<String> texts) {
    // A hidden or gone view drops its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Blank texts are left out and the rest are trimmed, in tree order.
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
    // A window not yet laid out has zero size, so a 1080 × 1920 bitmap is drawn instead.
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Relative to the working directory; mkdirs() creates target when it is missing.
    File file = new File("target", name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
