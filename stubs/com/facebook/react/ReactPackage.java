// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
  /**
   * No createViewManagers, unlike React Native's ReactPackage.
   */
  List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
