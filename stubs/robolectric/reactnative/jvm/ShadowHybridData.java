// Stand-in for React Native's native half on the JVM: HybridData loads fbjni's native library
// when its class initialises; here nothing is loaded.
package reactnative.jvm;

import com.facebook.jni.HybridData;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HybridData.class, isInAndroidSdk = false)
public class ShadowHybridData {
  /**
   * The empty body stands in for the whole static initializer, so none of HybridData's static
   * setup runs, not only the library load.
   */
  @Implementation
  protected static void __staticInitializer__() {
  }
}
