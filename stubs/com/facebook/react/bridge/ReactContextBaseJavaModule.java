// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  /**
   * No getReactApplicationContext() here, unlike React Native's class.
   */
  private final ReactApplicationContext reactContext;

  protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }
}
