/*
 * Exposes Android app, device, network and lifecycle services to native code, which reaches the
 * methods and nested types marked @UsedByNative. AppManager builds a CobaltPackageManager and a
 * NetworkManager only when given a non-null Context, and native code obtains them through the
 * getters. CobaltPackageManager lists launchable activities as AppInfo records carrying PNG icon
 * and banner bytes, and registers a PackageChangesReceiver that forwards package add, change and
 * remove broadcasts to native code. Native code must call setSmlApplicationNativeContext before
 * lifecycle events or package broadcasts reach it with a non-zero context; until then both paths
 * pass 0.
 */
package tv.caldalin.framework;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import platform.service.api.PlatformService;

import dev.cobalt.util.UsedByNative;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppManager
{
    /**
     * Value record handed to native code for one launchable activity; package and class name
     * identify it, while label, icon and banner are filled in afterwards and stay null when they
     * cannot be loaded.
     */
    @UsedByNative
    private static class AppInfo
    {
        private final String packageName;
        private final String className;
        private String label;
        private byte[] icon;
        private byte[] banner;

        public AppInfo(String packageName, String className)
        {
            this.packageName = packageName;
            this.className = className;
        }
        public String getPackageName()
        {
            return packageName;
        }
        public String getClassName()
        {
            return className;
        }
        public void setLabel(String label)
        {
            this.label = label;
        }

        public String getLabel()
        {
            return label;
        }

        public byte[] getIcon()
        {
            return icon;
        }
        public void setIcon(byte[] icon)
        {
            this.icon = icon;
        }

        public byte[] getBanner()
        {
            return banner;
        }
        public void setBanner(byte[] banner)
        {
            this.banner = banner;
        }

        /**
         * Two records match only when both package and class name are equal; false whenever the
         * other record or either of its identifying fields is null.
         */
        public boolean isSameApp(AppInfo otherObj)
        {
            if ((otherObj != null) && (otherObj.packageName != null) && (otherObj.className != null)) {
                return otherObj.packageName.equals(packageName) && otherObj.className.equals(className);
            }
            return false;
        }
    }

    /**
     * Lists, launches and uninstalls packages on behalf of native code and watches for package
     * changes; TV devices are detected once, at construction, and choose which launcher category
     * is queried.
     */
    @UsedByNative
    private static class CobaltPackageManager
    {
        private final Context context;
        private final PackageManager packageManager;
        private final ExtendedStarboardBridge starboardBridge;
        private final int densityDpi;
        private final boolean isTelevision;

        private CobaltPackageManager(Context context, ExtendedStarboardBridge starboardBridge)
        {
            this.context = context;
            this.packageManager = context.getPackageManager();
            this.starboardBridge = starboardBridge;
            // Captured once so every decoded icon and banner is scaled for this display's density.
            this.densityDpi = context.getResources().getDisplayMetrics().densityDpi;

            UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
            // Decides whether leanback launcher entries are queried first in
            // getApplicationsListForPackage.
            this.isTelevision = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;

            // The receiver's constructor resets the shared static native context to 0, so any
            // context set before this point is lost and must be set again afterwards.
            PackageChangesReceiver packageChangesReceiver = new PackageChangesReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a package: URI, and the filter matches them only when this
            // scheme is declared.
            intentFilter.addDataScheme("package");
            context.registerReceiver(packageChangesReceiver, intentFilter);
        }

        /**
         * Decodes a drawable resource at the device density and re-encodes it as PNG bytes;
         * returns null when the resource cannot be decoded, for example when it is not a bitmap.
         * The quality of 100 has no effect, because PNG is lossless.
         */
        private byte[] loadBitmapBytes(Resources r, int resId)
        {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inScreenDensity = densityDpi;

            Bitmap b = BitmapFactory.decodeResource(r, resId, bitmapOptions);
            if (b == null) {
                return null;
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }

        /**
         * Builds an AppInfo whose label is always set; icon and banner are loaded only when the
         * activity declares a positive resource id, so either may stay null.
         */
        private AppInfo toAppInfo(ResolveInfo value)
        {
            ActivityInfo activityInfo = value.activityInfo;
            AppInfo appInfo = new AppInfo(activityInfo.packageName, activityInfo.name);
            appInfo.setLabel(value.loadLabel(packageManager).toString());

            Resources r = null;
            try {
                r = packageManager.getResourcesForApplication(appInfo.getPackageName());
                int iconResId = value.activityInfo.getIconResource();
                if (iconResId > 0) {
                    appInfo.setIcon(loadBitmapBytes(r, iconResId));
                }
                int bannerResId = value.activityInfo.getBannerResource();
                if (bannerResId > 0) {
                    appInfo.setBanner(loadBitmapBytes(r, bannerResId));
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Can't load resources (package not found) for " + appInfo.getPackageName(), e);
            }
            return appInfo;
        }

        /**
         * Explicit ACTION_MAIN intent aimed at one activity, used when the caller names the class
         * to launch.
         */
        private Intent createLaunchIntent(String packageName, String className)
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(packageName, className);
            return intent;
        }

        /**
         * A null packageName queries every installed package; otherwise the query is limited to
         * that package.
         */
        private List<ResolveInfo> queryLauncherActivities(String category, String packageName)
        {
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.addCategory(category);

            if (packageName != null) {
                intentToResolve.setPackage(packageName);
            }

            return packageManager.queryIntentActivities(intentToResolve, 0);
        }

        /**
         * Static pass-through so AppManager can set the receiver's context without holding the
         * receiver instance.
         */
        private static void setPackageReceiverContext(long nativeContext)
        {
            PackageChangesReceiver.setReceiverContext(nativeContext);
        }

        @UsedByNative
        private AppInfo[] getApplicationsList()
        {
            return getApplicationsListForPackage(null);
        }

        /**
         * Returns null when nothing can be listed. Each entry that matches this app's own current
         * activity is skipped, and its array slot stays null, so native callers must expect null
         * elements.
         */
        @UsedByNative
        private AppInfo[] getApplicationsListForPackage(String packageName)
        {
            if (packageManager == null) {
                return null;
            }

            // Used only to recognise this app's own launcher activity; it falls back to the
            // application context when no activity is attached.
            Context activityContext = starboardBridge.getActivity();
            if (activityContext == null) {
                activityContext = context;
            }

            final String launcherCategory = isTelevision ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER;

            List<ResolveInfo> launcherResolveInfoList = queryLauncherActivities(launcherCategory, packageName);

            // On TV, when leanback entries exist and all packages are wanted, phone-style launcher
            // entries are merged in for packages not already listed. Example: leanback gives A and
            // B, launcher gives B and C, so the list becomes A, B, C.
            if (isTelevision) {
                if ((launcherResolveInfoList == null) || launcherResolveInfoList.isEmpty()) {
                    // Covers both a TV with no leanback apps and a package that declares only a
                    // regular launcher activity.
                    launcherResolveInfoList = queryLauncherActivities(Intent.CATEGORY_LAUNCHER, packageName);
                }
                else if (packageName == null) {
                    Set<String> packageNames = new HashSet<>();
                    for (ResolveInfo resolveInfo : launcherResolveInfoList) {
                        packageNames.add(resolveInfo.activityInfo.packageName);
                    }
                    List<ResolveInfo> simpleLauncherResolveInfoList = queryLauncherActivities(Intent.CATEGORY_LAUNCHER, null);
                    if (simpleLauncherResolveInfoList != null) {
                        for (ResolveInfo resolveInfo : simpleLauncherResolveInfoList) {
                            if (!packageNames.contains(resolveInfo.activityInfo.packageName)) {
                                launcherResolveInfoList.add(resolveInfo);
                            }
                        }
                    }
                }
            }

            if (launcherResolveInfoList == null || launcherResolveInfoList.isEmpty()) {
                Log.e(TAG, "Can't obtain applications list");
                return null;
            }

            Log.i(TAG, "Load " + launcherResolveInfoList.size() + " packages...");
            AppInfo[] info = new AppInfo[launcherResolveInfoList.size()];
            for (int i = 0; i < launcherResolveInfoList.size(); i++) {
                ResolveInfo r = launcherResolveInfoList.get(i);
                // Compares against the running activity's class, so this app's own entry is left
                // out of the list.
                if (r.activityInfo.packageName.equals(activityContext.getApplicationInfo().packageName)
                && r.activityInfo.name.equals(activityContext.getClass().getName())) {
                    continue;
                }
                if (r != null) {
                    info[i] = toAppInfo(r);
                }
            }

            return info;
        }

        @UsedByNative
        private String getPackageName()
        {
            return context.getPackageName();
        }

        @UsedByNative
        private String getVersion()
        {
            // Stays empty when the package lookup fails or the version name is absent.
            String version = "";
            try {
                PackageInfo pInfo = packageManager.getPackageInfo(getPackageName(), 0);
                if (pInfo != null)
                    version = pInfo.versionName;
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Can't get app info.", e);
            }
            return version;
        }

        /**
         * True when any preferred HOME activity belongs to this package, meaning the user has
         * chosen this app as the default launcher.
         */
        @UsedByNative
        private boolean isMyLauncherDefault()
        {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_HOME);

            final List<IntentFilter> filters = new ArrayList<>();
            filters.add(filter);

            final String myPackageName = context.getPackageName();
            List<ComponentName> activities = new ArrayList<>();

            // Fills activities with the components the user has set as preferred handlers for the
            // HOME filter.
            packageManager.getPreferredActivities(filters, activities, null);

            for (ComponentName activity : activities) {
                if (myPackageName.equals(activity.getPackageName())) {
                    return true;
                }
            }

            return false;
        }

        /**
         * True means only that the system uninstall screen was started, not that the package has
         * been removed; a null name or a missing handler yields false.
         */
        @UsedByNative
        private boolean uninstallPackage(String packageName)
        {
            Context activityContext = starboardBridge.getActivity();
            if (activityContext == null) {
                activityContext = context;
            }

            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    activityContext.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "Start Activity error: ", e);
                }
            }
            return false;
        }
    }

    /**
     * Receives package broadcasts and reports each one to native code with action code 0 for add,
     * 1 for change and 2 for remove, plus the package name taken from the URI.
     */
    @UsedByNative
    private static class PackageChangesReceiver extends BroadcastReceiver
    {
        /**
         * Static, so every receiver instance reports through the context most recently set by
         * native code.
         */
        private static long nativeContext = 0;

        private PackageChangesReceiver()
        {
            nativeContext = 0;
        }

        private static void setReceiverContext(long nativeContext)
        {
            PackageChangesReceiver.nativeContext = nativeContext;
        }

        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            final String data = intent.getData().getSchemeSpecificPart();
            // A broadcast without a package name is logged and dropped instead of being passed to
            // native code.
            if (data == null || data.isEmpty()) {
                Log.e(TAG, "Received empty intent. Action " + action);
                return;
            }

            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                nativeOnPackageChangesReceived(nativeContext, /*Action: add*/ 0, data);
            }
            else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                nativeOnPackageChangesReceived(nativeContext, /*Action: change*/ 1, data);
            }
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                nativeOnPackageChangesReceived(nativeContext, /*Action: remove*/ 2, data);
            }
        }
    }

    /**
     * Thin native-facing wrapper over NetworkUtil; constructing it registers the WIFI and ETHERNET
     * callbacks once more.
     */
    @UsedByNative
    private class NetworkManager {
        private NetworkManager(Context context) {
            NetworkUtil.registerNetworkCallbacks(context);
        }

        /**
         * Joins the tracked names with commas and no spaces, for example "WIFI,ETHERNET"; returns
         * an empty string when no callbacks exist.
         */
        @UsedByNative
        private String getNetworkNames() {
            String networks = "";
            List<String> networkNames = NetworkUtil.getNetworkNames();
            for (String name : networkNames) {
                if (!networks.isEmpty()) {
                    networks += ",";
                }
                networks += name;
            }
            return networks;
        }

        @UsedByNative
        private int getNetworkState(String name) {
            return NetworkUtil.getNetworkState(name);
        }

        @UsedByNative
        private void setNativeContext(long nativeContext) {
            NetworkUtil.setNativeContext(nativeContext);
        }
    }

    private static final String TAG = "AppManager";
    private final NetworkManager networkManager;
    private final Context context;
    private final CobaltPackageManager cobaltPackageManager;
    private final ExtendedStarboardBridge starboardBridge;
    /**
     * Passed with each lifecycle event; it stays 0 until native code sets it.
     */
    private long applicationNativeContext;
    /**
     * Set and cleared by MainActivity as the platform service connects and disconnects; read only
     * by getSerial.
     */
    private PlatformService platformService;

    public AppManager(Context context, ExtendedStarboardBridge starboardBridge) {
        Log.i(TAG, "Init SmlCobaltLib 1.6.1.2");
        this.context = context;
        this.starboardBridge = starboardBridge;
        // Without a context neither manager can be built, so both getters return null to native
        // code.
        if (context != null) {
            cobaltPackageManager = new CobaltPackageManager(context, starboardBridge);
            networkManager = new NetworkManager(context);
        } else {
            cobaltPackageManager = null;
            networkManager = null;
        }
        applicationNativeContext = 0;
    }

    private Context getActivityContext()
    {
        // May be null when the bridge is missing or no activity is attached; each caller checks
        // this before using it.
        return starboardBridge != null ? starboardBridge.getActivity() : null;
    }

    /**
     * Looks for known vendor names in the build fingerprint and returns the first one found, or
     * null so that getVendor falls back to the manufacturer.
     */
    private String getFingerprintVendor()
    {
        String fingerprintString = Build.FINGERPRINT;
        String[] vendors = { "Justek"};
        for (String vendor : vendors) {
            if (fingerprintString.contains(vendor)) {
                return vendor;
            }
        }
        return null;
    }

    /**
     * True only if some activity resolves a bare intent with this action name; false when no
     * activity is attached.
     */
    @UsedByNative
    private boolean checkIntent(String intentName)
    {
        Context activityContext = getActivityContext();
        if (activityContext == null || intentName == null) {
            return false;
        }

        Intent intent = new Intent(intentName);
        return activityContext.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * Returns true only when the app itself was started. When no launch intent exists, the method
     * tries the store's market details URI and then a web details page, and still returns false
     * even if the store opens.
     */
    private boolean openPackage(Context activityContext, String packageName, String className)
    {
        PackageManager pm = activityContext.getPackageManager();
        boolean isLaunch = false;
        try {
            Intent intent = null;

            // A named class gives an explicit launch; otherwise the package's own default launch
            // intent is used.
            if (className != null && cobaltPackageManager != null) {
                intent = cobaltPackageManager.createLaunchIntent(packageName, className);
            } else {
                intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
            }

            // A null intent means the package has no launchable entry, which usually means it is
            // not installed.
            if (intent != null) {
                activityContext.startActivity(intent);
                isLaunch = true;

            } else {
                try {
                    activityContext.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        activityContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    } catch (ActivityNotFoundException ex) {
                        Log.e(TAG, "Start Activity error: ", ex);
                    }
                }
            }
        } catch (ActivityNotFoundException anfe) {
            // The app could not be started; report failure to the caller
        }

        return isLaunch;
    }

    /**
     * Releases the player before finishing the activity, then terminates the process with the
     * given status; the last call does not return.
     */
    @UsedByNative
    private void exit(int status)
    {
        if ((starboardBridge != null) && (starboardBridge.getPlayerProxy() != null)) {
            starboardBridge.getPlayerProxy().release();
        }

        Activity activity = starboardBridge != null ? starboardBridge.getActivity() : null;
        if (activity != null) {
            activity.finish();
        }

        Runtime.getRuntime().exit(status);
    }

    @UsedByNative
    private String getAndroidId()
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @UsedByNative
    private CobaltPackageManager getCobaltPackageManager()
    {
        return cobaltPackageManager;
    }

    @UsedByNative
    private String getModel()
    {
        return Build.MODEL;
    }

    @UsedByNative
    private NetworkManager getNetworkManager() {
        return networkManager;
    }

    /**
     * Prefers the serial from the platform service and falls back to the build serial when that is
     * null or empty; always returns lower case, or an empty string when neither source has a
     * value.
     */
    @UsedByNative
    private String getSerial()
    {
        String serial = null;
        if (platformService != null) {
            try {
                serial = platformService.getSerial();
                if (serial == null) {
                    Log.w(TAG, "Probably lack of serial API in platform service");
                }
            }
            catch (Exception ex) {
                Log.w(TAG, "Can't get serial from platform service", ex);
            }
        }
        if (TextUtils.isEmpty(serial)) {
            serial = Build.SERIAL;
        }
        return serial != null ? serial.toLowerCase() : "";
    }

    /**
     * A vendor matched in the build fingerprint takes priority over the reported manufacturer.
     */
    @UsedByNative
    private String getVendor()
    {
        String vendor = getFingerprintVendor();
        if (vendor != null) {
            return vendor;
        }

        return Build.MANUFACTURER;
    }

    /**
     * False when no activity is attached or packageName is null; otherwise returns whatever
     * openPackage reports.
     */
    @UsedByNative
    private boolean launchApp(String packageName, String className)
    {
        Context activityContext = getActivityContext();
        if (activityContext == null || packageName == null) {
            return false;
        }

        return openPackage(activityContext, packageName, className);
    }

    /**
     * Starts an activity for a bare action name; true once it is started, false when no activity
     * can handle it.
     */
    @UsedByNative
    private boolean launchIntent(String intentName)
    {
        Context activityContext = getActivityContext();
        if (activityContext == null || intentName == null) {
            return false;
        }

        try {
            activityContext.startActivity(new Intent(intentName));
            return true;
        }
        catch (ActivityNotFoundException ex) {
            Log.e(TAG, "Start Activity error: ", ex);
        }

        return false;
    }

    /**
     * Stores the context for lifecycle events and also hands it to the package receiver, so both
     * native callbacks use the same value.
     */
    @UsedByNative
    private void setSmlApplicationNativeContext(long nativeContext)
    {
        applicationNativeContext = nativeContext;
        CobaltPackageManager.setPackageReceiverContext(nativeContext);
    }

    /**
     * Forwards a lifecycle code from MainActivity (0 pause, 1 stop, 2 home) with the stored native
     * context.
     */
    public void onAppEvent(int code)
    {
        nativeOnAppEvent(applicationNativeContext, code);
    }

    public void setPlatformService(PlatformService platformService)
    {
        this.platformService = platformService;
    }

    private static native void nativeOnPackageChangesReceived(long nativeContext, int action, String packageName);

    private native void nativeOnAppEvent(long nativeContext, int action);
}
