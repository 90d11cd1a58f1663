/*
 * Collects app-wide constants: ad identifiers, request codes for the permission check and for
 * starting activities, the intent extra key for a folder path, text sizes, a list file name and
 * the UI colors. Every member is static, so the class is used without an instance.
 */
package jp.gr.java_conf.appdev.main;

import android.graphics.Color;

public class AppStatic {
    public static final String ADMOB_APPID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADMOB_PUB_CODE_THISAPP = "ca-app-pub-0000000000000000/0000000000";
    public static final boolean ADMOB_TESTMODE = false;
    public static final int GDPRTEST = 0;

    // パーミッション確認用
    public static final int REQCODE_PERMISSION_WRITEEXTERNALSTORAGE = 130;

    // Intentでの連携用ID
    public static final int ID_ACTIVITY_SETTING = 100;
    public static final int ID_SELECTFOLDER = 110;

    /**
     * Key under which a folder path travels in an Intent's extras.
     */
    public static final String INTENTDATANAME_FOLDER = "folderpath";

    // サイズ
    public static final int SIZE_BASETEXT = 14;
    public static final int SIZE_TITLETEXT = 15;

    public static final String FNAME_PROJECTLIST = "project.list";

    // 色
    public static final int COLOR_BASE = Color.rgb(77, 77, 77);
    /**
     * Color.rgb sets alpha to 0xff, so this equals COLOR_BASE.
     */
    public static final int COLOR_BASE_TEXT = Color.argb(0xff, 77, 77, 77);
    public static final int COLOR_BASE_LIST = Color.WHITE;

    public static final int COLOR_LISTTITLE_BASE = Color.rgb(77 + 10, 77 + 10, 157);
    public static final int COLOR_LISTTITLE_TEXT = Color.WHITE;
    public static final int COLOR_STATECOLOR_UNKNOWN = Color.argb(0xaa, 0xff, 0xff, 0xff);
    /**
     * Same value as COLOR_STATECOLOR_UNKNOWN, so the two states are drawn alike.
     */
    public static final int COLOR_STATECOLOR_WAIT = Color.argb(0xaa, 0xff, 0xff, 0xff);
    public static final int COLOR_STATECOLOR_EXECUTING = Color.argb(0xe6, 0xc8, 0xc8, 0xff);
    public static final int COLOR_STATECOLOR_FAIL = Color.argb(0xaa, 128 + 29, 128 + 29, 128 + 29);
    public static final int COLOR_STATECOLOR_COMPLETE = Color.argb(0xaa, 128 + 2, 0xb1, 0xb1);

    public static final int COLOR_FIRSTVIEW = Color.BLACK;
    public static final int COLOR_VOIDBASE = Color.BLACK;


    public AppStatic() {
    }

}
