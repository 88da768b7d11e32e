// Test-only Robolectric shadows standing in for the Cobalt engine's native half: the framework's
// native methods (no-ops under instrumentedPackages) are recorded here, in call order, as
// "name arg arg ...", with the subtitle packets kept aside.
package tv.caldalin.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowNatives {
    /**
     * Both lists are static and nothing here clears them, so entries from earlier tests remain
     * until a test empties them.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public static final List<SubtitlePacket> packets = Collections.synchronizedList(new ArrayList<>());

    /**
     * Arguments are joined with String.valueOf semantics, so a null shows as the word null and a
     * string containing spaces can't be told apart from several arguments.
     */
    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name);
        for (Object arg : args) {
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
    }

    @Implements(value = PlayerProxy.class, isInAndroidSdk = false)
    public static class OfPlayerProxy {
        @Implementation
        protected void nativeOnProxyError(long nativeContext, int error, String details) {
            record("error", nativeContext, error, details);
        }

        @Implementation
        protected void nativeOnProxyMediaInfoUpdated(long nativeContext, long mediaTime, int frameRate, boolean buffering) {
            record("mediaInfo", nativeContext, mediaTime, frameRate, buffering);
        }

        @Implementation
        protected void nativeOnProxyStateChanged(long nativeContext, int state, boolean isPlaying) {
            record("state", nativeContext, state, isPlaying);
        }

        @Implementation
        protected void nativeOnProxyVideoSizeChanged(long nativeContext, int width, int height, String mimeType) {
            record("videoSize", nativeContext, width, height, mimeType);
        }

        @Implementation
        protected void nativeOnSubtitlePacket(long smlNativeContext, SubtitlePacket packet) {
            record("subtitle", smlNativeContext);
            packets.add(packet);
        }

        @Implementation
        protected void nativeOnTracksChanged(long smlNativeContext) {
            record("tracks", smlNativeContext);
        }

        @Implementation
        protected void nativeProfilerFinish() {
            record("profilerFinish");
        }

        @Implementation
        protected void nativeProfilerStart(String mediaUrl) {
            record("profilerStart", mediaUrl);
        }

        @Implementation
        protected void nativeProfilerTaskStart(String taskName) {
            record("taskStart", taskName);
        }

        @Implementation
        protected void nativeProfilerTaskStop(String taskName) {
            record("taskStop", taskName);
        }
    }

    @Implements(value = AppManager.class, isInAndroidSdk = false)
    public static class OfAppManager {
        @Implementation
        protected static void nativeOnPackageChangesReceived(long nativeContext, int action, String packageName) {
            record("package", nativeContext, action, packageName);
        }

        @Implementation
        protected void nativeOnAppEvent(long nativeContext, int action) {
            record("appEvent", nativeContext, action);
        }
    }

    @Implements(value = NetworkUtil.class, isInAndroidSdk = false)
    public static class OfNetworkUtil {
        @Implementation
        protected static void nativeOnNetStateChanged(long nativeContext, String networkName, int newState, int delay) {
            record("net", nativeContext, networkName, newState, delay);
        }
    }
}
