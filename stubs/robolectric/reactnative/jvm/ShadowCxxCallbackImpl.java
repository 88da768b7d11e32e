// Stand-in for React Native's native half on the JVM: the event emitter that the bridge hands a
// module calls into C++; here it records each call, as the JavaScript side would receive it.
package reactnative.jvm;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.CxxCallbackImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = CxxCallbackImpl.class, isInAndroidSdk = false)
public class ShadowCxxCallbackImpl {
  /** Each call's arguments: the event name, then its value. */
  public static final List<Object[]> calls = new ArrayList<>();

  @Implementation
  protected void invoke(Object... args) {
    // One static list serves every emitter instance, so events from all attached modules
    // interleave here, whereas each real callback passes its calls to its own C++ side.
    calls.add(args);
  }

  /** Gives the module an emitter, as the bridge does, and forgets earlier calls. */
  public static <T extends BaseJavaModule> T attachEmitter(T module) throws ReflectiveOperationException {
    Field emitter = BaseJavaModule.class.getDeclaredField("mEventEmitterCallback");
    emitter.setAccessible(true);
    emitter.set(module, Shadow.newInstanceOf(CxxCallbackImpl.class));
    calls.clear();
    return module;
  }
}
