/*
 * Drives a download end to end from outside. It queues the given links, starts them, waits for one
 * event per link and then lists what landed under the files directory. Events arrive on listener
 * callbacks and reach the test thread through a blocking queue, so the printed order is the order
 * in which they were emitted.
 */
package cyderia.com.english_vocabulary;

import android.app.Activity;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the JavaScript side: starts the app, downloads the links given as -Dlinks=... under the
 * names given as -Dnames=... (comma-separated), and prints what comes back. Not run by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {
  @Test
  public void run() throws Exception {
    // With no property set, split yields one empty string, so one empty link and name are sent and
    // the loop waits for one event.
    String[] links = System.getProperty("links", "").split(",");
    String[] names = System.getProperty("names", "").split(",");
    Activity activity = MainActivityTest.launch();
    ReactApplicationContext reactContext =
        ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactApplicationContext();
    BlockingQueue<String> events = new LinkedBlockingQueue<>();
    for (String event : new String[] {"downloadCounter", "downloadError"}) {
      reactContext.addListener(event, data -> events.add(event + " " + data));
    }
    reactContext.invoke("DownloadPlugin", "setLinksDownload",
        new JSONArray(Arrays.asList(links)).toString(), new JSONArray(Arrays.asList(names)).toString());
    reactContext.invoke("DownloadPlugin", "downloadCommand", (Object) null);
    for (int i = 0; i < links.length; i++) {
      // A timeout gives null. Either null or a downloadError stops the waiting, because no further
      // counter is expected after an error.
      String event = events.poll(30, TimeUnit.SECONDS);
      System.out.println(event);
      if (event == null || event.startsWith("downloadError")) {
        break;
      }
    }
    // Prints the path the module resolves for its document directory; a lambda serves as the
    // Promise because resolve is its only method.
    reactContext.invoke("DownloadPlugin", "getDocumentUrk",
        (Promise) path -> System.out.println("getDocumentUrk " + path));
    Path filesDir = reactContext.getFilesDir().toPath();
    // Files.walk must be closed, hence try-with-resources; paths are printed relative to the files
    // directory.
    try (Stream<Path> files = Files.walk(filesDir)) {
      files.filter(Files::isRegularFile).forEach(file ->
          System.out.println(filesDir.relativize(file) + " " + file.toFile().length() + " bytes"));
    }
  }
}
