/*
 * Hands the host the module list that it registers when it first creates the application's
 * context.
 */
package cyderia.com.english_vocabulary;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers DownloadPluginModule, so JavaScript reaches it as NativeModules.DownloadPlugin.
 */
public class DownloadPluginPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    // The module gets the same context it is registered in, which is the one tests reach through
    // the host.
    modules.add(new DownloadPluginModule(reactContext));
    return modules;
  }
}
