/*
 * Tests the download module through the same by-name calls JavaScript makes, against an HTTP
 * server on a local port that serves three fixed bodies and answers 404 otherwise. Each request
 * path is recorded, and each downloadCounter or downloadError event is queued as text. Together
 * these let tests check what was fetched, in which order, and what was reported. Files are read
 * back from the context's files directory.
 */
package cyderia.com.english_vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Calls DownloadPlugin by name, as JavaScript does, with files served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPluginModuleTest {
  /**
   * Keys are request paths; the empty body checks that a zero-length response still yields an
   * empty file.
   */
  private static final Map<String, String> SERVED = Map.of("/one.txt", "one", "/two.txt", "second file", "/empty.txt", "");
  /**
   * Synchronized because the server's thread adds to it while the test thread reads it.
   */
  private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
  private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
  private HttpServer server;
  private ReactApplicationContext reactContext;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, which url reads back from the bound address.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      requests.add(exchange.getRequestURI().getPath());
      String body = SERVED.get(exchange.getRequestURI().getPath());
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 declares no body, used for the empty file, because 0 would mean chunked
        // encoding.
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
      }
      exchange.close();
    });
    server.start();
    // The context comes from the launched app, so DownloadPlugin is already registered in it.
    reactContext = ((ReactApplication) MainActivityTest.launch().getApplication())
        .getReactNativeHost().getReactApplicationContext();
    for (String event : new String[] {"downloadCounter", "downloadError"}) {
      reactContext.addListener(event, data -> events.add(event + " " + data));
    }
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private String url(String path) {
    return "\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"";
  }

  /** Downloads run one after another, so each call's events follow those of the calls before it. */
  private void download(String linksJson, String namesJson) throws Exception {
    reactContext.invoke("DownloadPlugin", "setLinksDownload", linksJson, namesJson);
    reactContext.invoke("DownloadPlugin", "downloadCommand", (Object) null);
  }

  private String nextEvent() throws InterruptedException {
    // Returns null after 20 seconds without an event, which makes the following assertEquals fail
    // rather than hang.
    return events.poll(20, TimeUnit.SECONDS);
  }

  private String read(String name) throws Exception {
    return Files.readString(new File(reactContext.getFilesDir(), name).toPath());
  }

  @Test
  public void downloadsEachLinkInOrderAndCountsThem() throws Exception {
    download("[" + url("/one.txt") + "," + url("/two.txt") + "," + url("/empty.txt") + "]",
        "[\"one.txt\",\"a/b/two.txt\",\"empty.txt\"]");
    assertEquals("downloadCounter 1", nextEvent());
    assertEquals("downloadCounter 2", nextEvent());
    assertEquals("downloadCounter 3", nextEvent());
    assertEquals("one", read("one.txt"));
    // The name a/b/two.txt expects subdirectories to be created under the files directory.
    assertEquals("second file", read("a/b/two.txt"));
    assertEquals("", read("empty.txt"));
    // Confirms that each link was fetched once, in the listed order.
    assertEquals(List.of("/one.txt", "/two.txt", "/empty.txt"), requests);
  }

  @Test
  public void getDocumentUrkResolvesTheFilesDirectory() throws Exception {
    BlockingQueue<Object> resolved = new LinkedBlockingQueue<>();
    reactContext.invoke("DownloadPlugin", "getDocumentUrk", (Promise) resolved::add);
    assertEquals("file://" + reactContext.getFilesDir(), resolved.poll());
  }

  @Test
  public void malformedJsonIsLoggedAndQueuesNothing() throws Exception {
    // Queues /one.txt without starting it; the final request log shows it is expected never to be
    // fetched.
    reactContext.invoke("DownloadPlugin", "setLinksDownload", "[" + url("/one.txt") + "]", "[\"one.txt\"]");
    // The names array lacks its closing bracket, and the call is expected to log under the Error
    // tag.
    download("[" + url("/one.txt") + "]", "[\"one.txt\"");
    assertFalse(ShadowLog.getLogsForTag("Error").isEmpty());
    download("[" + url("/two.txt") + "]", "[\"two.txt\"]");
    assertEquals("downloadCounter 1", nextEvent());
    assertEquals(List.of("/two.txt"), requests);
  }

  @Test
  public void failuresEmitDownloadErrorAndStopTheQueue() throws Exception {
    // The 404 on the first link is expected to end the whole queue, so /one.txt is never
    // requested, as the final log checks.
    download("[" + url("/missing.txt") + "," + url("/one.txt") + "]", "[\"missing.txt\",\"one.txt\"]");
    assertEquals("downloadError error", nextEvent());
    // A name that climbs out of the files directory is expected to fail before any request: the
    // log holds /two.txt once, from the next call, and no outside.txt appears beside the files
    // directory.
    download("[" + url("/two.txt") + "]", "[\"../outside.txt\"]");
    assertEquals("downloadError error", nextEvent());
    // After two failures a normal download still works, and the counter starts from 1 again.
    download("[" + url("/two.txt") + "]", "[\"two.txt\"]");
    assertEquals("downloadCounter 1", nextEvent());
    assertEquals(List.of("/missing.txt", "/two.txt"), requests);
    assertFalse(new File(reactContext.getFilesDir().getParentFile(), "outside.txt").exists());
  }
}
