// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Creates one context for the application and registers every package's modules in it.
 */
public abstract class ReactNativeHost {
  private final Application application;
  private ReactApplicationContext reactContext;

  protected ReactNativeHost(Application application) {
    this.application = application;
  }

  protected abstract List<ReactPackage> getPackages();

  public synchronized ReactApplicationContext getReactApplicationContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(application);
      for (ReactPackage reactPackage : getPackages()) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.addNativeModule(module);
        }
      }
    }
    return reactContext;
  }
}
