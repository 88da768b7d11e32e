package tv.caldalin.app.o2sk;

public final class R {
  private R() {}

  public static final class bool {
    private bool() {}

    public static int isTablet = 2131034118;
  }

  public static final class color {
    private color() {}

    public static int background = 2131099677;

    public static int bootsplash_background = 2131099682;

    public static int primary = 2131100434;
  }

  public static final class drawable {
    private drawable() {}

    public static int banner = 2131230842;

    public static int node_modules_reactnativenetworklogger_lib_module_components_images_close = 2131231125;

    public static int node_modules_reactnativenetworklogger_lib_module_components_images_filter = 2131231126;

    public static int node_modules_reactnativenetworklogger_lib_module_components_images_more = 2131231127;

    public static int node_modules_reactnativenetworklogger_lib_module_components_images_search = 2131231128;

    public static int node_modules_reactnativenetworklogger_lib_module_components_images_share = 2131231129;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backicon = 2131231130;

    public static int node_modules_reactnavigation_elements_lib_module_assets_backiconmask = 2131231131;

    public static int node_modules_reactnavigation_elements_lib_module_assets_clearicon = 2131231132;

    public static int node_modules_reactnavigation_elements_lib_module_assets_closeicon = 2131231133;

    public static int node_modules_reactnavigation_elements_lib_module_assets_searchicon = 2131231134;

    public static int rn_edit_text_material = 2131231158;

    public static int src_assets_images_android = 2131231160;

    public static int src_assets_images_apps = 2131231161;

    public static int src_assets_images_arrowdown = 2131231162;

    public static int src_assets_images_arrowleft = 2131231163;

    public static int src_assets_images_arrowright = 2131231164;

    public static int src_assets_images_backhint = 2131231165;

    public static int src_assets_images_bell = 2131231166;

    public static int src_assets_images_broadcast = 2131231167;

    public static int src_assets_images_cart = 2131231168;

    public static int src_assets_images_channelshint = 2131231169;

    public static int src_assets_images_channelupdown = 2131231170;

    public static int src_assets_images_check = 2131231171;

    public static int src_assets_images_checkrounded = 2131231172;

    public static int src_assets_images_checksettings = 2131231173;

    public static int src_assets_images_circlelock = 2131231174;

    public static int src_assets_images_circleplay = 2131231175;

    public static int src_assets_images_clock = 2131231176;

    public static int src_assets_images_close = 2131231177;

    public static int src_assets_images_closecircle = 2131231178;

    public static int src_assets_images_closecirclebig = 2131231179;

    public static int src_assets_images_collection = 2131231180;

    public static int src_assets_images_concurrency = 2131231181;

    public static int src_assets_images_connectionrestored = 2131231182;

    public static int src_assets_images_creditcard = 2131231183;

    public static int src_assets_images_epg = 2131231184;

    public static int src_assets_images_epghint = 2131231185;

    public static int src_assets_images_erasepin = 2131231186;

    public static int src_assets_images_error = 2131231187;

    public static int src_assets_images_errorboldoutline = 2131231188;

    public static int src_assets_images_fastforward = 2131231189;

    public static int src_assets_images_fastforwardhint = 2131231190;

    public static int src_assets_images_favorite = 2131231191;

    public static int src_assets_images_ffdisabled = 2131231192;

    public static int src_assets_images_fficon = 2131231193;

    public static int src_assets_images_filledarrowright = 2131231194;

    public static int src_assets_images_fullscreen = 2131231195;

    public static int src_assets_images_fullscreenrounded = 2131231196;

    public static int src_assets_images_futurerecordings = 2131231197;

    public static int src_assets_images_gdpr = 2131231198;

    public static int src_assets_images_googleplaygameslogo = 2131231199;

    public static int src_assets_images_googleplaylogo = 2131231200;

    public static int src_assets_images_hintarrowup = 2131231201;

    public static int src_assets_images_info = 2131231202;

    public static int src_assets_images_infov2 = 2131231203;

    public static int src_assets_images_keyboardbackspace = 2131231204;

    public static int src_assets_images_keyboardcaps = 2131231205;

    public static int src_assets_images_keyboardspace = 2131231206;

    public static int src_assets_images_live = 2131231207;

    public static int src_assets_images_lock = 2131231208;

    public static int src_assets_images_md = 2131231209;

    public static int src_assets_images_microphone = 2131231210;

    public static int src_assets_images_more = 2131231211;

    public static int src_assets_images_nointernet = 2131231212;

    public static int src_assets_images_numbershint = 2131231213;

    public static int src_assets_images_pausebig = 2131231214;

    public static int src_assets_images_planet = 2131231215;

    public static int src_assets_images_play = 2131231216;

    public static int src_assets_images_playbig = 2131231217;

    public static int src_assets_images_playerarrowback = 2131231218;

    public static int src_assets_images_playersettings = 2131231219;

    public static int src_assets_images_playhint = 2131231220;

    public static int src_assets_images_playlive = 2131231221;

    public static int src_assets_images_profile = 2131231222;

    public static int src_assets_images_rechint = 2131231223;

    public static int src_assets_images_record = 2131231224;

    public static int src_assets_images_recordseries = 2131231225;

    public static int src_assets_images_restart = 2131231226;

    public static int src_assets_images_rewindback = 2131231227;

    public static int src_assets_images_search = 2131231228;

    public static int src_assets_images_settings = 2131231229;

    public static int src_assets_images_shoppingcart = 2131231230;

    public static int src_assets_images_shoppingcartround = 2131231231;

    public static int src_assets_images_slowconnection = 2131231232;

    public static int src_assets_images_staroutline = 2131231233;

    public static int src_assets_images_subtitles = 2131231234;

    public static int src_assets_images_tick = 2131231235;

    public static int src_assets_images_topassetnumber1 = 2131231236;

    public static int src_assets_images_topassetnumber10 = 2131231237;

    public static int src_assets_images_topassetnumber2 = 2131231238;

    public static int src_assets_images_topassetnumber3 = 2131231239;

    public static int src_assets_images_topassetnumber4 = 2131231240;

    public static int src_assets_images_topassetnumber5 = 2131231241;

    public static int src_assets_images_topassetnumber6 = 2131231242;

    public static int src_assets_images_topassetnumber7 = 2131231243;

    public static int src_assets_images_topassetnumber8 = 2131231244;

    public static int src_assets_images_topassetnumber9 = 2131231245;

    public static int src_assets_images_trash = 2131231246;

    public static int src_assets_images_user = 2131231247;

    public static int src_assets_images_volumeon = 2131231248;

    public static int src_assets_images_voulumeoff = 2131231249;

    public static int src_assets_images_wifi_bad = 2131231250;

    public static int src_assets_images_wifi_full = 2131231251;

    public static int src_assets_images_wifi_low = 2131231252;

    public static int src_assets_images_wifi_mid = 2131231253;

    public static int src_assets_splashgif = 2131231254;

    public static int src_assets_splashjpg = 2131231255;

    public static int src_assets_splashpng = 2131231256;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427397;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int banner = 2131689472;

    public static int ic_launcher = 2131689473;

    public static int ic_launcher_background = 2131689474;

    public static int ic_launcher_foreground = 2131689475;

    public static int ic_launcher_monochrome = 2131689476;

    public static int ic_launcher_round = 2131689477;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131820544;

    public static int splash = 2131820545;

    public static int src_assets_splashmp4 = 2131820546;
  }

  public static final class string {
    private string() {}

    public static int APPLICATION_NAME = 2131886080;

    public static int APP_ID = 2131886081;

    public static int APP_SCHEME = 2131886082;

    public static int APP_STORE_FILE = 2131886083;

    public static int APP_STORE_KEY_ALIAS = 2131886084;

    public static int APP_STORE_KEY_PASSWORD = 2131886085;

    public static int APP_STORE_PASSWORD = 2131886086;

    public static int AUTOMATION_APK_URL = 2131886087;

    public static int AUTOMATION_DEVICE_NAME = 2131886088;

    public static int AUTOMATION_PASSWORD = 2131886089;

    public static int AUTOMATION_USERNAME = 2131886090;

    public static int BRANCH_COMMIT_SHA = 2131886091;

    public static int BRANCH_NAME = 2131886092;

    public static int BUILD_DATE = 2131886093;

    public static int DEFAULT_PASSWORD = 2131886094;

    public static int DEFAULT_USER = 2131886095;

    public static int DISPLAY_VERSION = 2131886096;

    public static int ENDPOINT = 2131886097;

    public static int ENVIRONMENT = 2131886098;

    public static int IS_AUTOMATION = 2131886099;

    public static int IS_PRODUCTION = 2131886100;

    public static int IS_SENTRY_ENABLED = 2131886101;

    public static int KS = 2131886102;

    public static int PARTNER_ID = 2131886103;

    public static int REVERSE_PROXY_HOST = 2131886104;

    public static int REVERSE_PROXY_LOG_LEVEL = 2131886105;

    public static int REVERSE_PROXY_TARGET_HOST = 2131886106;

    public static int SPLASH_BACKGROUND = 2131886107;

    public static int SPLASH_IMG_SPINNER = 2131886108;

    public static int SPLASH_TYPE = 2131886109;

    public static int YOUBORA_ACCOUNT_ID = 2131886110;

    public static int app_name = 2131886140;

    public static int channel_description = 2131886187;

    public static int channel_name = 2131886188;

    public static int react_native_dev_server_ip = 2131886437;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131951629;

    public static int Theme_AppCompat_Translucent = 2131952248;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2132082689;
  }
}
