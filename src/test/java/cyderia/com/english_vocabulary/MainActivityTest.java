/*
 * Starts the app the way the launcher would and checks the types of the activity, the application
 * and the registered download module. The other tests share launch, so each of them gets its
 * context through an activity start.
 */
package cyderia.com.english_vocabulary;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /** Starts the manifest's launcher activity, as Android does. */
  static Activity launch() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    // Looks up the launcher activity from the manifest rather than naming MainActivity, so the
    // test also checks which activity the manifest declares.
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup drives the activity through creation to resume, and creating it builds the host's
    // context.
    return Robolectric.buildActivity(
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
  }

  @Test
  public void launcherStartsMainActivityWithDownloadPluginRegistered() throws Exception {
    Activity activity = launch();
    assertTrue(activity instanceof MainActivity);
    assertTrue(activity.getApplication() instanceof MainApplication);
    ReactApplicationContext reactContext =
        ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactApplicationContext();
    assertTrue(reactContext.getNativeModule("DownloadPlugin") instanceof DownloadPluginModule);
  }
}
