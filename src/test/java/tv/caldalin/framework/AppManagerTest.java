/*
 * Tests AppManager, taken from the bridge of a started MainActivity, by calling its methods as
 * native code would through the Native reflection helpers. ShadowNatives records what it calls
 * back into native. setUp registers launcher activities for two other packages and for the app's
 * own package, with leanback and ordinary launcher filters. start sets the UI mode before starting
 * the activity. The tests cover listing apps on and off a TV, package broadcasts, launching,
 * uninstalling, intent checks, the default launcher, and how serial, vendor, model and Android ID
 * are read.
 */
package tv.caldalin.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import platform.service.api.PlatformService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = {ShadowNatives.OfPlayerProxy.class, ShadowNatives.OfAppManager.class, ShadowNatives.OfNetworkUtil.class})
public class AppManagerTest {
    private static final String OWN = "tv.caldalin.app.o2sk";
    private Application app;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // com.a gets both kinds of filter, and its TV activity gets an icon so the listing has
        // image bytes to return.
        add("com.a", "com.a.Tv", Intent.CATEGORY_LEANBACK_LAUNCHER).icon = android.R.drawable.star_on;
        add("com.a", "com.a.Main", Intent.CATEGORY_LAUNCHER);
        add("com.b", "com.b.Main", Intent.CATEGORY_LAUNCHER);
        add(OWN, MainActivity.class.getName(), Intent.CATEGORY_LEANBACK_LAUNCHER);
        // The own MainActivity is added once per category, so the same component ends up with both
        // MAIN filters.
        add(OWN, MainActivity.class.getName(), Intent.CATEGORY_LAUNCHER);
    }

    private ActivityInfo add(String pkg, String cls, String category) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        ActivityInfo info = packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        packages.addIntentFilterForActivity(component, filter);
        return info;
    }

    private AppManager start(boolean tv) {
        UiModeManager uiMode = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        // The mode type is set on the shadow UiModeManager before the activity starts, so the run
        // behaves as a TV or as a normal device from the start.
        shadowOf(uiMode).setCurrentModeType(tv ? Configuration.UI_MODE_TYPE_TELEVISION : Configuration.UI_MODE_TYPE_NORMAL);
        ActivityController<MainActivity> controller = Native.start();
        return Native.bridge(controller).getAppManager();
    }

    /** "package/class" of each listed app, "-" for the skipped own entry. */
    private static List<String> names(Object[] apps) {
        List<String> names = new ArrayList<>();
        for (Object info : apps) {
            names.add(info == null ? "-" : Native.field(info, "packageName") + "/" + Native.field(info, "className"));
        }
        return names;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity takes the next started intent. It is described by its short
        // component name, or by its action and data when it names no component, and is null when
        // nothing more was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().flattenToShortString()
                : intent.getAction() + " " + intent.getDataString();
    }

    /** What native asks of AppManager on a TV. */
    @Test
    public void servesNativeOnTv() {
        ShadowBuild.setModel("Box 4K");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // Model, Android ID and version name are preset so that getModel, getAndroidId and
        // getVersion have known values to return.
        packages.getInternalMutablePackageInfo(OWN).versionName = "1.6";
        AppManager appManager = start(true);
        Activity activity = Native.<ExtendedStarboardBridge>field(appManager, "starboardBridge").getActivity();
        Object pm = Native.call(appManager, "getCobaltPackageManager");

        Object[] apps = Native.call(pm, "getApplicationsList");
        // On a TV the leanback entries come first, com.a's TV activity and then the own
        // MainActivity, followed by the null for the own ordinary entry and com.b's ordinary
        // entry; com.a.Main does not appear.
        assertEquals(Arrays.asList("com.a/com.a.Tv", OWN + "/" + OWN + ".MainActivity", "-", "com.b/com.b.Main"), names(apps));
        byte[] icon = Native.field(apps[0], "icon");
        // Only the TV activity was given an icon. It comes back as non-empty bytes, while banner
        // stays null.
        assertTrue(icon != null && icon.length > 0);
        assertNull(Native.field(apps[0], "banner"));
        assertEquals(Arrays.asList("com.b/com.b.Main"), names(Native.call(pm, "getApplicationsListForPackage", "com.b")));
        // An unknown package gives null, not an empty array.
        assertNull(Native.call(pm, "getApplicationsListForPackage", "com.none"));

        // The native context value 5 set here comes back as the first number in every later
        // recorded callback.
        Native.call(appManager, "setSmlApplicationNativeContext", 5L);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.c")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.c")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.c")));
        shadowOf(Looper.getMainLooper()).idle();
        appManager.onAppEvent(1);
        // The added, changed and removed broadcasts for com.c show up with codes 0, 1 and 2, and
        // onAppEvent(1) passes its code on. Only the last four recorded calls are compared.
        assertEquals(Arrays.asList("package 5 0 com.c", "package 5 1 com.c", "package 5 2 com.c", "appEvent 5 1"),
                ShadowNatives.calls.subList(ShadowNatives.calls.size() - 4, ShadowNatives.calls.size()));

        assertTrue(Native.call(appManager, "launchApp", "com.a", "com.a.Main"));
        assertEquals("com.a/.Main", started(activity));
        // With a null class, launchApp starts the package's own launcher activity, com.b.Main.
        assertTrue(Native.call(appManager, "launchApp", "com.b", null));
        assertEquals("com.b/.Main", started(activity));
        assertTrue(Native.call(pm, "uninstallPackage", "com.b"));
        // uninstallPackage starts an ACTION_DELETE intent on the package URI instead of removing
        // the package itself.
        assertEquals(Intent.ACTION_DELETE + " package:com.b", started(activity));
        // A null package name is refused with false, both for launchApp and for uninstallPackage.
        assertFalse(Native.call(appManager, "launchApp", null, null));
        assertFalse(Native.call(pm, "uninstallPackage", (Object) null));

        // checkActivities(true) makes starting an unresolvable intent fail, so checkIntent and
        // launchIntent report false until something resolves com.x.SHOW.
        shadowOf(app).checkActivities(true);
        assertFalse(Native.call(appManager, "checkIntent", "com.x.SHOW"));
        assertFalse(Native.call(appManager, "launchIntent", "com.x.SHOW"));
        packages.addResolveInfoForIntent(new Intent("com.x.SHOW"), resolve("com.x", "com.x.Show"));
        assertTrue(Native.call(appManager, "checkIntent", "com.x.SHOW"));
        assertTrue(Native.call(appManager, "launchIntent", "com.x.SHOW"));

        assertEquals(OWN, Native.call(pm, "getPackageName"));
        assertEquals("1.6", Native.call(pm, "getVersion"));
        assertFalse(Native.call(pm, "isMyLauncherDefault"));
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        app.getPackageManager().addPreferredActivity(home, 0, null, new ComponentName(OWN, MainActivity.class.getName()));
        // isMyLauncherDefault turns true once the own MainActivity is the preferred activity for
        // MAIN/HOME.
        assertTrue(Native.call(pm, "isMyLauncherDefault"));
        assertEquals("Box 4K", Native.call(appManager, "getModel"));
        assertEquals("a1b2", Native.call(appManager, "getAndroidId"));
    }

    private static ResolveInfo resolve(String pkg, String cls) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = cls;
        return info;
    }

    @Test
    public void listsLauncherAppsOffTvAndFallsBackToStore() {
        AppManager appManager = start(false);
        Object pm = Native.call(appManager, "getCobaltPackageManager");
        List<String> listed = names(Native.call(pm, "getApplicationsList"));
        // Off a TV the ordinary launcher activities are listed, com.a's TV activity is absent, and
        // the own entry is followed by the null.
        assertEquals(Arrays.asList("com.a/com.a.Main", "com.b/com.b.Main", OWN + "/" + OWN + ".MainActivity", "-"), listed);

        Activity activity = Native.<ExtendedStarboardBridge>field(appManager, "starboardBridge").getActivity();
        shadowOf(app).checkActivities(true);
        assertFalse(Native.call(appManager, "launchApp", "com.none", null));
        // A package that is not installed and has no store handler makes launchApp return false
        // and start nothing.
        assertNull(started(activity));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.none")), resolve("com.web", "com.web.View"));
        assertFalse(Native.call(appManager, "launchApp", "com.none", null));
        // With only a web handler for the store details page, launchApp still returns false but
        // opens that page.
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=com.none", started(activity));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.none")), resolve("com.store", "com.store.View"));
        assertFalse(Native.call(appManager, "launchApp", "com.none", null));
        // Once the store scheme resolves as well, that intent is started instead of the web page.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.none", started(activity));
    }

    @Test
    public void readsSerialAndVendor() {
        ShadowBuild.setManufacturer("Maker");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "BUILD9");
        AppManager appManager = start(false);
        // Without a platform service the serial comes from Build.SERIAL in lower case, so BUILD9
        // becomes build9.
        assertEquals("build9", Native.call(appManager, "getSerial"));
        String[] served = {null};
        appManager.setPlatformService(new PlatformService.Stub() {
            @Override
            public String getSerial() {
                if (served[0] == null) {
                    throw new IllegalStateException("no serial API");
                }
                return served[0];
            }
        });
        assertEquals("build9", Native.call(appManager, "getSerial"));
        served[0] = "";
        // A service whose getSerial throws, and then one that returns an empty string, both fall
        // back to Build.SERIAL.
        assertEquals("build9", Native.call(appManager, "getSerial"));
        served[0] = "SVC";
        // A non-empty service serial takes precedence and is lowercased too, so SVC becomes svc.
        assertEquals("svc", Native.call(appManager, "getSerial"));
        appManager.setPlatformService(null);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", null);
        // With no service and a null Build.SERIAL the result is an empty string.
        assertEquals("", Native.call(appManager, "getSerial"));

        assertEquals("Maker", Native.call(appManager, "getVendor"));
        ShadowBuild.setFingerprint("Justek/box/box:11/RP1A/1:user/release-keys");
        // getVendor returns the manufacturer until a fingerprint is set, then the fingerprint's
        // text before its first slash.
        assertEquals("Justek", Native.call(appManager, "getVendor"));
    }
}
