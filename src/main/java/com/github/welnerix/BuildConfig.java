package com.github.welnerix;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.github.welnerix";
    public static final String EXECUTE_TARGET = "SCEGame";
    public static final String COMMAND_LINE = "-portrait,-server=game-server.example,-wx_lobby=app,-from=loopgame,-env=game,-game=loopgame,-SDK=Taptap,taptap_client_id=YOUR_TAPTAP_CLIENT_ID,taptap_client_token=YOUR_TAPTAP_CLIENT_TOKEN,taptap_server_url=https://your-client-id.cloud.tds1.tapapis.cn,taptap_standalone";

    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "5";
    public static final String BUILD_TYPE = "release";
    public static final int BINARY_VERSION = 5;
}
