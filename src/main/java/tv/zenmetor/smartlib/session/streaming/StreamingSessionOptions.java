package tv.zenmetor.smartlib.session.streaming;

import androidx.annotation.NonNull;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.executor.CoreExecutor;

/**
 * Thin Java handle over a JS "smartlib.StreamingSessionOptions" object; all work on that object is
 * queued on coreExecutor rather than run on the caller's thread.
 */
public class StreamingSessionOptions {
    @NonNull
    public final CoreExecutor coreExecutor;
    @NonNull
    public final JSContext jsContext;
    /**
     * Written from the executor task in the constructor, not the calling thread, and stays null
     * until that task has run.
     */
    public JSObject jsObject;

    public StreamingSessionOptions() {
        // Both come from the CoreEngine singleton, so every options instance shares that engine's
        // executor and JS context.
        coreExecutor = CoreEngine.getInstance().getCoreExecutor();
        jsContext = CoreEngine.getInstance().getJSContext();
        // The JS object is created asynchronously; the constructor returns before jsObject is set.
        // The option tasks below read jsObject, so they depend on this creation task running first
        // on coreExecutor.
        coreExecutor.execute(() -> jsObject = QuickJSUtils.create(jsContext, "smartlib.StreamingSessionOptions"));
    }

    /**
     * creates an instance of a StreamingSessionOptions instance
     *
     * @return StreamingSessionOptions
     */
    @NonNull
    public static StreamingSessionOptions create() {
        // Same as calling the constructor; the JS object may not exist yet when this returns.
        return new StreamingSessionOptions();
    }

    /**
     * Option behaviour is based on Zenmetor domain discovering.
     */
    public static final int SESSION_ENABLED_IF_ZENMETOR_DOMAIN = 0;

    /**
     * Enable Zenmetor SmartLib
     */
    public static final int SESSION_ENABLED = 1;

    /**
     * Disable Zenmetor SmartLib
     */
    public static final int SESSION_DISABLED = -1;

    /**
     * Pip session mode
     */
    public static final int PIP_SESSION = 2;

    /**
     * Keep SmartLib alive, performs the SmartLib setup for the first session and do not tear down it.
     */
    public static final int SESSION_KEEPALIVE = 200;

    /**
     * Reporting mode where the app is reporting the player state to the SmartLib
     */
    public static final int SESSION_REPORTING_MODE = 202;

    /**
     * Value provided for the SESSION_REPORTING_MODE to indicate that session data are left untouched
     */
    public static final int SESSION_REPORTING_MODE_DEFAULT = 0;

    /**
     * Value provided for the SESSION_REPORTING_MODE to indicate keepalive and teardown reporting
     */
    public static final int SESSION_REPORTING_MODE_KEEPALIVE_TEARDOWN = 1;

    /**
     * Value provided for the SESSION_REPORTING_MODE to indicate reporting to a metrics receiver
     */
    public static final int SESSION_REPORTING_MODE_METRICS_RECEIVER = 2;

    /**
     * Value provided for the SESSION_REPORTING_MODE to indicate that reporting is disabled
     */
    public static final int SESSION_REPORTING_MODE_DISABLED = -1;

    /**
     * Enable teardown request upon streaming session end.
     */
    public static final int SESSION_TEARDOWN = 201;

    /**
     * Keepalive frequency
     */
    public static final int SESSION_KEEPALIVE_FREQUENCY = 203;

    /**
     * Enable precache mode.
     */
    public static final int SESSION_PRECACHE = 204;

    /**
     * These three are values for REQUEST_NANO_CDN_PRIORITY, passed through the int overload of
     * option, not option ids.
     */
    public static final int PRIORITY_NANO_CDN_CONF = 600;
    public static final int PRIORITY_APP_CONF = 601;
    public static final int PRIORITY_LOAD_BALANCING = 602;

    /**
     * This option enables the Zenmetor diversity capability.
     */
    public static final int REQUEST_DIVERSITY = 101;
    /**
     * Enabling nanoCDN capability.
     */
    public static final int REQUEST_NANO_CDN = 102;

    /**
     * Enable the request manifest to be done on the Zenmetor CDN.
     */
    public static final int REQUEST_ZENMETOR_CDN = 103;

    /**
     * To enable the local Nano CDN if the device is connected to WIFI.
     */
    public static final int REQUEST_LOCAL_NANO_CDN_IF_CONNECTED_TO_WIFI = 104;

    /**
     * Enable nanoCDN during get query
     */
    public static final int REQUEST_NANO_CDN_DURING_GET_QUERY = 106;

    /**
     * To enable BKYOU if the content is served by the Zenmetor CDN.
     */
    public static final int REQUEST_BKYOU_IF_ZENMETOR_CDN = 107;

    /**
     * To set the priorisation between nanoCDN and local nanoCDN
     * {@link StreamingSessionOptions#PRIORITY_NANO_CDN_CONF}
     * {@link StreamingSessionOptions#PRIORITY_APP_CONF}
     * {@link StreamingSessionOptions#PRIORITY_LOAD_BALANCING}
     */
    public static final int REQUEST_NANO_CDN_PRIORITY = 108;

    /**
     * This option sets the timeout for the nanoCDN request router.
     */
    public static final int TIMEOUT_NANO_CDN_REQUEST_ROUTER = 500;

    /**
     * This option sets the timeout for nanoCDN static resolving
     **/
    public static final int TIMEOUT_NANO_CDN_STATIC_RESOLVING = 501;

    /**
     * This option sets the timeout for nanoCDN discover resolving
     **/
    public static final int TIMEOUT_NANO_CDN_DISCOVER_RESOLVING = 502;

    public static final int MULTICAST_ONLY = 0;

    /**
     * Negative value, like SESSION_DISABLED and SESSION_REPORTING_MODE_DISABLED; the int overload
     * passes it through as a JS number unchanged.
     */
    public static final int MULTICAST_UNKNOWN = -1;

    /**
     * To force the multicast desactivation
     */
    public static final int MULTICAST_INACTIVE = 0;

    /**
     * Multicast inactive but previously active
     */
    public static final int MULTICAST_INACTIVE_WAS_ACTIVE = 1;

    /**
     * Multicast active
     */
    public static final int MULTICAST_ACTIVE = 2;


    /**
     * Legacy multicast only option
     */
    public static final int LEGACY_MULTICAST_ONLY = 1000;

    /**
     * Manage the Useragent reporting mode for Ad Events sent to SmartLib
     */
    public static final int USERAGENT_AD_EVENT = 300;

    /**
     * Ultra low latency support
     */
    public static final int ULTRA_LOW_LATENCY_SUPPORT = 1;

    public static final int GDPR_DELETE = 1;

    public static final int GDPR_PREFERENCE = 2;

    public static final int GDPR_ANONYMIZED = 2;

    public static final int GDPR_ENCRYPTED = 3;

    public static final int GDPR_CLEAR = 4;

    /**
     * @param optionId {@link StreamingSessionOptions}
     * @param enabled  option value
     * @return this instance
     */
    @NonNull
    public StreamingSessionOptions option(final int optionId, final boolean enabled) {
        // Only queued here, so a failure in the JS call surfaces on the executor thread, not to
        // the caller.
        coreExecutor.execute(() -> {
            // "option" is looked up on the JS object on every call; this overload passes the value
            // as a JS boolean.
            jsObject.getProperty("option").cast(JSFunction.class).invoke(jsObject, new JSValue[]{
                    jsContext.createJSNumber(optionId),
                    jsContext.createJSBoolean(enabled)
            });
        });
        // Returns this for chaining; the option may not be applied yet.
        return this;
    }

    /**
     * @param optionId {@link StreamingSessionOptions}
     * @param enabled  option value
     */
    public void set(final int optionId, final boolean enabled) {
        // Same as option() with the chained return dropped.
        option(optionId, enabled);
    }

    /**
     * @param optionId  {@link StreamingSessionOptions}
     * @param optionVal optionVal
     * @return this instance
     */
    @NonNull
    public StreamingSessionOptions option(final int optionId, final int optionVal) {
        coreExecutor.execute(() -> {
            // The int value is sent as a JS number, e.g. option(SESSION_KEEPALIVE_FREQUENCY, 30)
            // sends 203 and 30.
            jsObject.getProperty("option").cast(JSFunction.class).invoke(jsObject, new JSValue[]{
                    jsContext.createJSNumber(optionId),
                    jsContext.createJSNumber(optionVal)
            });
        });
        return this;
    }

    /**
     * @param optionId  {@link StreamingSessionOptions}
     * @param optionVal optionVal
     */
    public void set(final int optionId, final int optionVal) {
        // Same as option() with the chained return dropped.
        option(optionId, optionVal);
    }

    /**
     * @param optionId  {@link StreamingSessionOptions}
     * @param optionVal string value to pass to the SDK
     * @return this instance
     */
    @NonNull
    public StreamingSessionOptions option(final int optionId, @NonNull final String optionVal) {
        coreExecutor.execute(() -> {
            // The string is sent as a JS string.
            jsObject.getProperty("option").cast(JSFunction.class).invoke(jsObject, new JSValue[]{
                    jsContext.createJSNumber(optionId),
                    jsContext.createJSString(optionVal)
            });
        });
        return this;
    }

    /**
     * @param optionId  {@link StreamingSessionOptions}
     * @param optionVal optionVal
     */
    public void set(final int optionId, @NonNull final String optionVal) {
        // Same as option() with the chained return dropped.
        option(optionId, optionVal);
    }

    /**
     * Can return null if called before the creation task queued by the constructor has run.
     */
    public JSObject getJSObject() {
        return jsObject;
    }
}
