/*
 * Runs MainActivity under Robolectric as a television and does, once, the calls the engine's
 * native code would make, printing each result. Before the activity starts, the UI mode is set to
 * TV and one other app with a leanback launcher filter is registered, so the application list has
 * an entry to show. Native.start and Native.bridge give the ExtendedStarboardBridge, and every
 * engine call after that goes through Native.call by name, as JNI would. The player part follows
 * the order PlayerProxyTest relies on: set the native context, init with the link, seek to load
 * it, play, move the clock, then query. ShadowNatives.calls collects what was sent back to native,
 * and is printed near the end.
 */
package tv.caldalin.framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Example, not part of a plain test run: mvn -q test -Dtest=CobaltExample
 * Launches MainActivity on a TV through the Cobalt stand-in, then does the engine's part once, as its
 * native code would, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "television",
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
public class CobaltExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The television qualifier only shapes the resource configuration, so the UiModeManager
        // shadow is given the TV mode as well, for code that asks the manager instead.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // A launcher activity of another package, so the application list has at least one entry
        // besides the app's own.
        ComponentName other = new ComponentName("com.example.tv", "com.example.tv.Main");
        packages.addActivityIfNotPresent(other);
        IntentFilter leanback = new IntentFilter(Intent.ACTION_MAIN);
        // Only activities matching MAIN with the leanback launcher category are expected in the
        // list; without this filter the activity would be registered but not offered as a TV app.
        leanback.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
        packages.addIntentFilterForActivity(other, leanback);

        // Native.start clears the recorded native calls and packets, then runs the activity
        // through setup.
        ExtendedStarboardBridge bridge = Native.bridge(Native.start());
        System.out.println("started: " + bridge.getActivity());

        AppManager appManager = bridge.getAppManager();
        Object packageManager = Native.call(appManager, "getCobaltPackageManager");
        // getApplicationsList returns a plain Object array; a null element is printed as the app's
        // own entry.
        for (Object info : (Object[]) Native.call(packageManager, "getApplicationsList")) {
            System.out.println("application: " + (info == null ? "(own entry, skipped)"
                    : Native.field(info, "packageName") + "/" + Native.field(info, "className") + " \""
                    + Native.field(info, "label") + "\""));
        }
        System.out.println("vendor: " + Native.call(appManager, "getVendor"));
        System.out.println("serial: " + Native.call(appManager, "getSerial"));
        // NetworkUtilTest expects this to be a comma-joined string such as "WIFI,ETHERNET".
        System.out.println("networks: " + Native.call(Native.call(appManager, "getNetworkManager"), "getNetworkNames"));

        PlayerProxy proxy = bridge.getPlayerProxy();
        // The context value is echoed back in the recorded player calls, as the 7 in "state 7 ..."
        // in PlayerProxyTest shows.
        Native.call(proxy, "setNativeContext", 1L);
        String subtitles = "http://cdn.example/en.vtt#language=en";
        String link = "sml://play?src=" + Uri.encode("http://cdn.example/movie.mpd") + "&offset=1000"
                + "&preferredSubtitlesLanguages=en&subtitleSources=" + Uri.encode(subtitles.length() + ":" + subtitles);
        // PlayerProxyTest shows init only stores the link; nothing is loaded until the seek that
        // follows.
        System.out.println("init: " + Native.call(proxy, "init", link));
        System.out.println("seek 0: " + Native.call(proxy, "seek", 0L));
        System.out.println("play: " + Native.call(proxy, "setPlayWhenReady", true));
        // Moves the clock 2 s and runs what came due on the proxy's handler thread, so position
        // updates can happen.
        Native.advance(proxy, 2000);
        // Reported relative to the offset, so it counts from 0 and not from 1000.
        System.out.println("position: " + Native.call(proxy, "getCurrentPosition") + " ms");
        System.out.println("audio tracks: " + Native.call(proxy, "getAudioTrackCount")
                + ", text tracks: " + Native.call(proxy, "getTextTrackCount")
                + ", selected text track: " + Native.call(proxy, "getSelectedTextTrack"));
        System.out.println("subtitle font-size 150%: " + Native.call(proxy, "setSubtitlesStyle", "font-size", "150%"));
        // The colour is an unsigned decimal ARGB value, the form PlayerProxyTest feeds to
        // font-color and background-color.
        System.out.println("subtitle font-color 4294967040: "
                + Native.call(proxy, "setSubtitlesStyle", "font-color", "4294967040"));
        // Every call the shadowed native methods received since start, in order.
        System.out.println("native received: " + ShadowNatives.calls);
        Native.call(proxy, "stop");
        bridge.getPlayerProxy().release();
    }
}
