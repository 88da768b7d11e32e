/*
 * Helpers the tests share for driving MainActivity the way the engine's native side does. start
 * resets the static ShadowNatives lists that every test reads, then runs the activity through
 * setup; bridge fetches the extended bridge through a method that is not otherwise reachable. call
 * and field reach private members by reflection, and advance moves the clock and then runs the
 * proxy's looper, in that order, so delayed work becomes due before it is run.
 */
package tv.caldalin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.SystemClock;
import java.lang.reflect.Method;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: starts the activity, and calls members the way the engine's native code does. */
final class Native {
    private Native() {
    }

    static ActivityController<MainActivity> start() {
        // The lists are static and outlive a test, so they are emptied before each activity start.
        ShadowNatives.calls.clear();
        ShadowNatives.packets.clear();
        // setup runs create, start, postCreate, resume and visible in one go.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static ExtendedStarboardBridge bridge(ActivityController<MainActivity> controller) {
        return ReflectionHelpers.callInstanceMethod(controller.get(), "getExtendedBridge");
    }

    /** Calls a method by name and argument count, private or not, as JNI would. */
    @SuppressWarnings("unchecked")
    static <T> T call(Object target, String name, Object... args) {
        // Searches the class and then each superclass; the first method with the same name and
        // parameter count is used, so overloads that differ only in types cannot be told apart.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        // invoke unboxes the arguments, so a long parameter needs a Long such as
                        // 0L; an Integer there throws IllegalArgumentException, which is not
                        // caught here.
                        return (T) m.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        // An InvocationTargetException carries the called method's own exception
                        // as its cause; that cause is reported instead, so the failure shows the
                        // real error.
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    static <T> T field(Object target, String name) {
        // Reads a field by name, private or not, searching superclasses as well.
        return ReflectionHelpers.getField(target, name);
    }

    /** Moves the clock on and lets the proxy's thread run what came due. */
    static void advance(PlayerProxy proxy, long ms) {
        // The clock moves first so messages posted with a delay up to ms become due; idling the
        // looper then runs them.
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // The proxy's handler runs on its own looper, not the main one, so that looper is the one
        // idled.
        shadowOf(Native.<Handler>field(proxy, "handler").getLooper()).idle();
    }
}
