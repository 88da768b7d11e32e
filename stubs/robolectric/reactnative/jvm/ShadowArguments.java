// Stand-in for React Native's native half on the JVM: its maps and arrays live in C++, whose
// Android builds can't load here, so Arguments hands out React Native's own Java-only ones.
package reactnative.jvm;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps this class in for React Native's Arguments only in tests that load the shadow,
 * so code run outside such a test still gets the native-backed maps and arrays.
 */
@Implements(value = Arguments.class, isInAndroidSdk = false)
public class ShadowArguments {
  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  @Implementation
  protected static WritableArray createArray() {
    return new JavaOnlyArray();
  }
}
