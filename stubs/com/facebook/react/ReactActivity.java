// Stand-in for React Native, whose JavaScript runtime and native core cannot run here.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Sets up the application's modules and shows the main component's name where the JavaScript
 * root view would be.
 */
public abstract class ReactActivity extends Activity {
  protected abstract String getMainComponentName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((ReactApplication) getApplication()).getReactNativeHost().getReactApplicationContext();
    TextView rootView = new TextView(this);
    rootView.setText(getMainComponentName());
    setContentView(rootView);
  }
}
