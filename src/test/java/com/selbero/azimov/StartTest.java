/*
 * Boots the app once through ProgramStart.start() in NATIVE graphics mode, so the drawn window has
 * real pixels, then prints the shown activity's class, its visible texts and the screenshot's
 * path.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * The program's start (README): Application, launcher, the screen it hands over to; prints the
 * visible texts and writes target/start.png. Run: mvn -q test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostController.class)
public class StartTest {

  @Test
  public void start() throws Exception {
    try {
      Activity shown = ProgramStart.start();
      List<String> texts = ProgramStart.visibleTexts(shown);
      File png = ProgramStart.screenshot(shown, "start");
      System.out.println("Screen: " + shown.getClass().getName());
      for (String text : texts) {
        System.out.println("  " + text);
      }
      System.out.println("Screenshot: " + png.getAbsolutePath());
      // Passes as long as at least one non-blank visible TextView was found.
      assertFalse(texts.isEmpty());
    } finally {
      // In finally, so the backend stops even when the start or a check fails.
      ProgramStart.stop();
    }
  }
}
