// Stand-in for React Native's native half on the JVM: NativeArray loads the bridge's native
// library when its class initialises (UIManagerModule touches it); here nothing is loaded.
package reactnative.jvm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.facebook.react.bridge.NativeArray", isInAndroidSdk = false)
public class ShadowNativeArray {
  /**
   * As with HybridData, any other static setup NativeArray has is skipped along with the load.
   */
  @Implementation
  protected static void __staticInitializer__() {
  }
}
