package unified.vpn.sdk.client.core;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "unified.vpn.sdk.client.core";
    public static final int VERSION_CODE = 60001100;
    public static final String VERSION_NAME = "6.0.1";

}
