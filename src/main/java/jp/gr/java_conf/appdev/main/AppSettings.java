/*
 * Holds the app's settings (a delete-at-end flag, a base web page URL and an output folder) and
 * reads or writes them through a Serializer store named "Settings", inside a section named
 * "Settings0". load() resets the fields to defaults and then overlays any stored values, while
 * save() writes the current fields. The static helpers build output paths: a folder under the
 * external storage root, which falls back to "tmp" when no folder is set, and a file name stamped
 * with the current local time.
 */
package jp.gr.java_conf.appdev.main;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

import jp.gr.java_conf.appdev.tools.Serializer;

public class AppSettings {
    public static final String SPLITTER = "/";

    private Context mContext = null;
    private Context getContext() { return this.mContext; }

    // Settings ***********************************************************************************
    public boolean mDeleteItemAtAppEnd = true;

    // WebPageURL
	//$ 基底URL
    public String mWebPageUrl = null;

    // Output
    public String mOutDir = null;
    public static final String DEFAULT_BASEFOLDERNAME = "tmp";

    //$ 初期設定をセット
    private void setDefault() {
        mDeleteItemAtAppEnd = true;

        // WebPageURL
        mWebPageUrl = null;

        // Output
        mOutDir = null;
    }

    public boolean save() { return this.serialize(false); }
    public boolean load() { return this.serialize(true); }

    /**
     * Returns false without changing any field when the store cannot be opened; otherwise it
     * returns the result of the section pass and closes the store.
     */
    private boolean serialize(boolean isRead) {
        Serializer serializer = new Serializer(this.getContext());
        if (!serializer.open(isRead, "Settings")) return false;

        boolean ret = this.serialize(serializer, 0);
        serializer.close();
        return ret;
    }

    private boolean serialize(Serializer serializer, int index) {
        if (serializer == null) return false;

        serializer.in("Settings" + index);
        if (serializer.isRead()) {
            // Defaults come first because each getter falls back to the current field value, so a
            // key missing from the store leaves its default in place.
            this.setDefault();

            //$ 設定として保存すべきものはここで行う
            this.mDeleteItemAtAppEnd = serializer.getBool("mDeleteItemAtAppEnd", this.mDeleteItemAtAppEnd);
            this.mWebPageUrl = serializer.getStr("mWebPageUrl", this.mWebPageUrl);
            this.mOutDir = serializer.getStr("mOutDir", this.mOutDir);
        } else {
            //$ 設定として保存すべきものはここで行う
            serializer.putBool("mDeleteItemAtAppEnd", this.mDeleteItemAtAppEnd);
            serializer.putStr("mWebPageUrl", this.mWebPageUrl);
            serializer.putStr("mOutDir", this.mOutDir);
        }
        // Pairs with the in() call above; a new setting needs a key under the same name in both
        // the read and the write branch.
        serializer.out();
        return true;
    }

    public String getFilePathFull() {
        try {
            // The file name is rebuilt from the clock on each call, so calls a second apart give
            // different paths; any exception yields null.
            return new File(getFolderPathFull(), this.getFName()).getPath();
        } catch (Exception ex) {
            return null;
        }
    }

    public String getFolderPathFull() {
        return getFolderPathFull(this.mOutDir);
    }

    public String getOutDir() {
        return ((this.mOutDir == null) || (this.mOutDir.length() <= 0)) ? DEFAULT_BASEFOLDERNAME : this.mOutDir;
    }

    // 出力ファイル名
    public static String getFName() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1; each field is zero-padded, giving a fixed
        // 14-digit stamp after "links".
        return String.format("links%04d%02d%02d%02d%02d%02d.txt", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    }
    public static String getFolderPathFull(String outDir) {
        // A null or empty folder becomes "tmp", so with no setting the result is the storage root
        // plus "/tmp".
        String outDir0 = ((outDir == null) || (outDir.length() <= 0)) ? DEFAULT_BASEFOLDERNAME : outDir;

        // 基底フォルダーはStorageにする
        String baseFolder = Environment.getExternalStorageDirectory().getPath();
        // 基底フォルダーの後ろにOutフォルダーを置く
        return (new File(baseFolder, outDir0)).getPath();
    }

    // Settings ***********************************************************************************

    public AppSettings(Context context) {
        this.mContext = context;
    }
}
