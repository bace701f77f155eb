package cyderia.com.english_vocabulary;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    // Must equal the name the JavaScript side registers with AppRegistry, or no root component is
    // found at launch.
    return "English_vocabulary";
  }
}
