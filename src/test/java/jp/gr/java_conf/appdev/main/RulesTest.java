package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import jp.gr.java_conf.appdev.tools.ToolFileInOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on: link resolution, the saved list, and the error paths. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    @Test
    public void linksAreResolvedAgainstThePageFolderSortedWithoutCaseAndOnlyHttpKept() throws Exception {
        MainActivity activity = start();
        mPages.put("/a/b/page.html", "<a href=\"rel.html\">x</a><a HREF='Quote.html'>x</a>"
                + "<a href=\"./dot.html\">x</a><a href=\"../../up.html\">x</a><a href=\"/root/r.html\">x</a>"
                + "<a href=\"//example.org/p\">x</a><a href=\"https://example.com/s\">x</a>"
                + "<a href=\"ftp://example.com/f\">x</a><img src=\"img.png\"><a title=\"t.html\">x</a>");
        assertEquals(Arrays.asList(url("/a/b/dot.html"), url("/a/b/Quote.html"), url("/a/b/rel.html"),
                        url("/root/r.html"), url("/up.html"), "http://example.org/p", "https://example.com/s"),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/a/b/page.html")));
    }

    @Test
    public void baseTagChangesTheFolderThatLaterLinksResolveAgainst() throws Exception {
        MainActivity activity = start();
        mPages.put("/a/page.html", "<a href=\"one.html\">x</a><base href=\"http://example.org/dir/\">"
                + "<a href=\"two.html\">x</a><a href=\"/three.html\">x</a>");
        assertEquals(Arrays.asList(url("/a/one.html"), "http://example.org/dir/", "http://example.org/dir/two.html",
                        "http://example.org/three.html"),
                activity.mAppData.mWebPageAnalizer.getUrlList(url("/a/page.html")));
    }

    @Test
    public void listDropsRepeatedUrlsAndIgnoresASavedListOfAnotherVersion() throws Exception {
        MainActivity activity = start();
        DownloadProjectMgr list = new DownloadProjectMgr(null);
        assertTrue(list.add("http://h/a", "/", null));
        assertFalse(list.add("http://h/a", "/", "http://h/"));
        assertEquals(1, list.size());

        ToolFileInOut file = new ToolFileInOut();
        file.setAbsPath(false);
        assertTrue(file.openData("project.list", false, activity));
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
        enterUrl("");
        runUntil(() -> "Enter the URL of a web page".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mRequests.get());
        assertEquals(null, shownDialog());
    }

    @Test
    public void savingAnEmptyListReportsAnError() throws Exception {
        MainActivity activity = start();
        saveTo(activity);
        runUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, DocumentProvider.sFile.length());
    }
}
