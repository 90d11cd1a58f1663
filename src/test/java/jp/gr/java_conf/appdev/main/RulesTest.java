/*
 * Checks the rules beneath the jobs by calling the link analyser, the list manager and the save
 * path directly. It covers how hrefs resolve, sort and filter, base tags and moved pages,
 * duplicate and outdated saved lists, the errors on an empty URL or empty list, and Save on API
 * 28, with a storage permission and the output folder set in settings.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.gr.java_conf.appdev.settings.SettingActivity;
import jp.gr.java_conf.appdev.tools.ToolFileInOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on: link resolution, the saved list, the error paths, and Save below Android 10. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void linksAreResolvedAgainstThePageFolderSortedWithoutCaseAndOnlyHttpKept() throws Exception {
        MainActivity activity = start();
        // Relative, dot, parent, rooted, scheme-relative and absolute links, together with ftp,
        // mailto and javascript hrefs and non-anchor attributes that must not appear.
        mPages.put("/a/b/page.html", "<a href=\"rel.html\">x</a><a HREF='Quote.html'>x</a>"
                + "<a href=\"./dot.html\">x</a><a href=\"../../up.html\">x</a><a href=\"/root/r.html\">x</a>"
                + "<a href=\"//example.org/p\">x</a><a href=\"https://example.com/s\">x</a>"
                + "<a href=\"ftp://example.com/f\">x</a><img src=\"img.png\"><a title=\"t.html\">x</a>"
                + "<a href=\"mailto:me@example.com\">x</a><a href=\"javascript:void(0)\">x</a>");
        // The sort ignores case: dot, Quote, rel puts Q between d and r, although by code point
        // uppercase comes first. ../../ from /a/b/ climbs to the root, //example.org gets http,
        // and only http and https links are kept.
        assertEquals(Arrays.asList(url("/a/b/dot.html"), url("/a/b/Quote.html"), url("/a/b/rel.html"),
                        url("/root/r.html"), url("/up.html"), "http://example.org/p", "https://example.com/s"),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/a/b/page.html")));

        // a page that has moved: its links resolve against the folder it moved to
        mPages.put("/old/page.html", "Location: " + url("/new/dir/page.html"));
        mPages.put("/new/dir/page.html", "<a href=\"rel.html\">x</a>");
        // rel.html lands in /new/dir/, not in /old/.
        assertEquals(Arrays.asList(url("/new/dir/rel.html")),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/old/page.html")));

        // scheme and host only: the host's root is the folder
        mPages.put("/", "<a href=\"rel.html\">x</a><a href=\"/root.html\">x</a>");
        assertEquals(Arrays.asList(url("/rel.html"), url("/root.html")),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("")));
    }

    @Test
    public void baseTagChangesTheFolderThatLaterLinksResolveAgainst() throws Exception {
        MainActivity activity = start();
        // one.html comes before the base tag, so it still resolves against /a/.
        mPages.put("/a/page.html", "<a href=\"one.html\">x</a><base href=\"http://example.org/dir/\">"
                + "<a href=\"two.html\">x</a><a href=\"/three.html\">x</a>");
        // The base href is itself listed as a link, and every link after it, relative or rooted,
        // resolves against example.org.
        assertEquals(Arrays.asList(url("/a/one.html"), "http://example.org/dir/", "http://example.org/dir/two.html",
                        "http://example.org/three.html"),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/a/page.html")));
        // A base that ends in a file name: its folder /dir/ is used, so two.html becomes
        // /dir/two.html.
        mPages.put("/a/host.html", "<base href=\"http://example.org/dir/index.html\"><a href=\"two.html\">x</a>");
        assertEquals(Arrays.asList("http://example.org/dir/index.html", "http://example.org/dir/two.html"),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/a/host.html")));
    }

    @Test
    public void listDropsRepeatedUrlsAndIgnoresASavedListOfAnotherVersion() throws Exception {
        MainActivity activity = start();
        DownloadProjectMgr list = new DownloadProjectMgr(null);
        // The first add of a URL returns true. The same URL again returns false even with a
        // different third argument, leaving one entry.
        assertTrue(list.add("http://h/a", "/", null));
        assertFalse(list.add("http://h/a", "/", "http://h/"));
        assertEquals(1, list.size());

        ToolFileInOut file = new ToolFileInOut();
        file.setAbsPath(false);
        assertTrue(file.openData("project.list", false, activity));
        // A list file whose version is one below mPrfVer and which has zero entries. load must
        // refuse it and leave the list empty.
        file.writeInt(list.mPrfVer - 1);
        file.writeInt(0);
        file.closeData();
        assertFalse(list.load(activity));
        assertEquals(0, list.size());
    }

    @Test
    public void emptyUrlShowsAnErrorAndFetchesNothing() throws Exception {
        MainActivity activity = start();
        clickButton(screen(activity), "Extract");
        // An empty URL is rejected before any request: the request count stays 0 and no dialog
        // remains open.
        enterUrl("");
        runUntil(() -> "Enter the URL of a web page".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mRequests.get());
        assertEquals(null, shownDialog());
    }

    @Test
    public void savingAnEmptyListReportsAnError() throws Exception {
        MainActivity activity = start();
        // Nothing was extracted, so the save reports Error and the document stays empty.
        saveTo(activity);
        runUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DocumentProvider.sFile.length());
    }

    @Test
    public void belowAndroid10SaveAsksForStorageAndWritesToTheOutputFolderSetInSettings() throws Exception {
        // SDK_INT 28 is below Android 10 (API 29), so Save writes to external storage and needs
        // WRITE_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // The links are listed in reverse order so that the saved file shows they are sorted: a
        // before b.
        mPages.put("/p.html", "<a href=\"b.html\">b</a><a href=\"a.html\">a</a>");
        MainActivity activity = start();
        extract(activity, url("/p.html"));

        SettingActivity settings = openSettings(activity);
        ListView rows = settingRows(settings);
        // Texts 3 and 5 are the output folder row's title and its current value, tmp.
        assertEquals(Arrays.asList("Output folder", "tmp"), Arrays.asList(texts(rows).get(3), texts(rows).get(5)));
        shadowOf(rows).performItemClick(1);
        AlertDialog folder = (AlertDialog) shownDialog();
        EditText field = find(folder.getWindow().getDecorView(), EditText.class).get(0);
        assertEquals("tmp", field.getText().toString());
        // A nested path: the save below finds its file in mylinks/sub without the test creating
        // that folder.
        field.setText("mylinks/sub");
        folder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals("mylinks/sub", texts(settingRows(settings)).get(5));
        leaveSettings(activity, settings);
        assertEquals("mylinks/sub", activity.mAppData.mAppSettings.mOutDir);

        // With a rationale due, Save shows a Confirm dialog. Accepting it opens the app's details
        // page in system settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        clickButton(screen(activity), "Save");
        runUntil(() -> shownDialog() != null);
        AlertDialog confirm = (AlertDialog) shownDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Confirm"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        // Once the permission is granted, Save writes straight into the folder under external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickButton(screen(activity), "Save");
        File folderPath = new File(Environment.getExternalStorageDirectory(), "mylinks/sub");
        // Polled until exactly one file exists, because the write finishes later.
        runUntil(() -> folderPath.list() != null && folderPath.list().length == 1);
        File saved = folderPath.listFiles()[0];
        assertTrue(saved.getName(), saved.getName().matches("links\\d{14}\\.txt"));
        // The toast gives the saved file's full path.
        runUntil(() -> ("Saved: " + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(url("/a.html"), url("/b.html")), Files.readAllLines(saved.toPath()));
    }
}
