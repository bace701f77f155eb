// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
