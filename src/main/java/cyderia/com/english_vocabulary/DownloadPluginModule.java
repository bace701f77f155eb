/*
 * Saves remote files into the app's private files directory for JavaScript through a React Native
 * module named "DownloadPlugin". JavaScript first calls setLinksDownload with two JSON arrays of
 * URLs and relative paths, then downloadCommand, which copies the stored lists and hands them to a
 * background task. The task downloads each URL in order to its paired path, emitting a
 * "downloadCounter" event after each success and a "downloadError" event on the first failure,
 * which stops the remaining downloads. getDocumentUrk reports the files directory as a file URI.
 */
package cyderia.com.english_vocabulary;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadPluginModule extends ReactContextBaseJavaModule {
  /**
   * Parallel lists: the URL at index i is saved under the relative path at index i of names.
   */
  private List<String> links = new ArrayList<>();
  private List<String> names = new ArrayList<>();
  private ReactApplicationContext context;
  private int counter;
  public DownloadPluginModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return "DownloadPlugin";
  }

  @ReactMethod
  public void setLinksDownload(String links, String names) {
    // Both lists are rebuilt, so a second call replaces the previous set instead of appending. If
    // names has fewer entries than links, getString throws, the error is only logged, and the
    // lists keep the pairs added before it.
    this.links = new ArrayList<>();
    this.names = new ArrayList<>();
    try {
      JSONArray jsonLinks = new JSONArray(links);
      JSONArray jsonNames = new JSONArray(names);
      System.out.println(jsonLinks);
      System.out.println(jsonLinks.length());
      for(int i = 0; i < jsonLinks.length(); i++) {
        this.links.add(jsonLinks.getString(i));
        this.names.add(jsonNames.getString(i));
      }
      this.counter = 0;
    } catch (JSONException e) {
      Log.d("Error", e.toString());
    }
  }

  @ReactMethod
  public void downloadCommand(Promise promise){
    // Copying into arrays gives the task its own snapshot, so a later setLinksDownload does not
    // change a running download.
    String[] downloadLinks = new String[this.links.size()];
    String[] downloadNames = new String[this.names.size()];
    for(int i=0;i<this.links.size();i++){
      downloadLinks[i]=this.links.get(i);
      downloadNames[i]=this.names.get(i);
    }
    DownloadTask task = new DownloadTask();
    task.setContext(context);
    task.setNames(downloadNames);
    // execute returns at once and the work runs on AsyncTask's background executor; results reach
    // JavaScript only as device events.
    task.execute(downloadLinks);
  }

  @ReactMethod
  public void getDocumentUrk(Promise promise) {
    String path = "file://" + context.getFilesDir();
    if (!path.isEmpty()) {
      promise.resolve(path);
    }
  }

  private class DownloadTask extends AsyncTask<String, Integer, List<String>> {
    private ReactApplicationContext context;
    private String[] names;
    /**
     * Starts at 1 so the first successful file reports 1; counted per task, not per module.
     */
    private int counter = 1;
    public void setContext(ReactApplicationContext context) {
      this.context = context;
    }
    public void setNames(String[] names) {
      this.names = names;
    }
    List<String> finishedNames;
    @Override
    protected List<String> doInBackground(String... urls) {
      finishedNames = new ArrayList<String>();
      int i = 0;
      for (String url: urls) {
        String name = downloadFile(url, names[i]);
        // This is a reference comparison. It matches because downloadFile returns the same
        // literal, which is interned.
        if(name == "ti_app_error") {
          return finishedNames;
        }
        i++;
        finishedNames.add(name);
      }
      return finishedNames;
    }

    private String downloadFile(String link, String name) {
      int count;
      int lengthOfFile = 0;
      InputStream input = null;
      FileOutputStream output = null;
      try {
        // A name such as "audio/a.mp3" gives folder "/audio" and fileName "a.mp3"; a name with no
        // slash keeps folder empty and lands directly in the files directory.
        String []nameSplit = name.split("/");
        String folder = "";
        String fileName = name;
        if(nameSplit.length > 1) {
          for (int i=0;i<nameSplit.length - 1;i++) {
            folder += "/" + nameSplit[i];
          }
          fileName = nameSplit[nameSplit.length-1];
        }
        String destination = context.getFilesDir() + folder + "/" + fileName;
        // Names containing ".." that would resolve outside the files directory are refused; the
        // IOException is handled below as a download error.
        if (!isInsideDirectory(context.getFilesDir(), new File(destination))) {
          throw new IOException("File name outside the files directory: " + name);
        }
        File file = new File(context.getFilesDir() + folder);
        boolean success;
        if (!file.exists()) {
          // mkdirs creates the missing parent folders too.
          success = file.mkdirs();
          if (success) {
            System.out.println("create successfully");
          } else {
            System.out.println("create fail");
          }
        }
        file = new File(destination);
        if (!file.exists()) {
          file.createNewFile();
        }
        // FileOutputStream truncates an existing file, and this happens before connecting, so a
        // later failure leaves the file empty or partly written.
        output = new FileOutputStream(file);
        URL url = new URL(link);
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        lengthOfFile = connection.getContentLength();
        // getContentLength gives -1 when the server sends no length, and such downloads are
        // reported as errors.
        if (lengthOfFile < 0) {
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("downloadError", "error");
          return "ti_app_error";
        }
        input = new BufferedInputStream(connection.getInputStream());
        byte data[] = new byte[512];
        long total = 0;
        while ((count = input.read(data)) != -1) {
          total += count;
          output.write(data, 0, count);
        }
        // Progress is sent once, after the whole body is read. For example, 1024 of 1024 bytes
        // gives 100, and so does an empty file.
        int progress = lengthOfFile > 0 ? (int)((total*100)/lengthOfFile) : 100;
        publishProgress(progress);
      } catch (SocketTimeoutException e) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("downloadError", "error");
        return "ti_app_error";
      } catch (IOException e) {
        e.printStackTrace();
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("downloadError", "error");
        return "ti_app_error";
      } finally {
        // a failed close turns any outcome into a download error
        try {
          if (input != null) {
            input.close();
          }
          if (output != null) {
            output.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
          context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("downloadError", "error");
          return "ti_app_error";
        }
      }
      // Reached only when both the copy and the closes succeeded.
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("downloadCounter", this.counter);
      this.counter += 1;
      return name;
    }

    /**
     * Canonical paths resolve "." and ".." segments. The separator is appended so a sibling
     * directory does not match: with base "/a/files", "/a/files2/x".startsWith("/a/files/") is
     * false.
     */
    private boolean isInsideDirectory(File baseDir, File target) throws IOException {
      String basePath = baseDir.getCanonicalPath();
      String targetPath = target.getCanonicalPath();
      return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Values from publishProgress arrive here on the main thread and are not used.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }
  }
}
