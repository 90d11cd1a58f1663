/*
 * Drives MainActivity under Robolectric through each user task: the first launch with help,
 * extracting links from a served page, receiving a shared URL, opening, copying and deleting rows,
 * saving, clearing, changing settings, help, exit, keeping the list over a restart, and the ad
 * banner. Before every test, pages() fills mPages with the served pages. Each test then acts on
 * the screen as a user would and checks titles, toasts, started intents, dialogs and the stored
 * settings or list. mLinks is what index.html must yield.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.gr.java_conf.appdev.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of JOBS.md, run from MainActivity as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppTestBase {
    /**
     * The links of index.html, in the order the list must show them; set again before each test.
     */
    private List<String> mLinks;

    @Before
    public void pages() {
        // Four anchors but only three targets: b.html appears twice, and the hrefs use both double
        // and single quotes, so the list shows that both quote styles are read and that a repeat
        // is dropped.
        mPages.put("/site/index.html", "<html><body><a href=\"b.html\">B</a> <a href='A.html'>A</a>"
                + " <a href=\"/top.html\">top</a> <a href=\"b.html\">B again</a></body></html>");
        // Sorted by full URL: both /site/ links come before /top.html because s sorts before t.
        // Relative hrefs resolve against /site/, and the rooted one resolves against the host.
        mLinks = Arrays.asList(url("/site/A.html"), url("/site/b.html"), url("/top.html"));
    }

    @Test
    public void startShowsLinkListScreenAndHelpWhenNoUrlWasEntered() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // With no URL entered yet, the launch itself shows help, so the test waits until a dialog
        // appears.
        runUntil(() -> shownDialog() != null);
        WebView help = find(shownDialog().getWindow().getDecorView(), WebView.class).get(0);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
        // Closed before the main screen's texts are read.
        closeDialogs();

        List<String> texts = texts(screen(activity));
        // Title, two buttons and the banner. The banner reads "Ad" because loadAd writes it only
        // once MobileAds is initialized and both an ad size and a unit id are set.
        assertEquals(Arrays.asList("Links: 0", "Save", "Extract", "Ad"), texts);
        // Makes the options menu get built so that the shadow can return it.
        activity.invalidateOptionsMenu();
        assertEquals(4, shadowOf(activity).getOptionsMenu().size());
        assertEquals("Clear list", shadowOf(activity).getOptionsMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void extractListsEveryLinkOfThePageOnceSortedAndKeepsTheUrl() throws Exception {
        MainActivity activity = start();
        extract(activity, url("/site/index.html"));

        assertEquals(mLinks, links(activity));
        assertEquals("Links: 3", title(activity));
        // The toast counts links after duplicates are dropped: four anchors give 3.
        assertEquals("3 links added", ShadowToast.getTextOfLatestToast());
        // A fresh AppSettings reads what was stored, so this checks that the URL was persisted and
        // not only kept in memory.
        AppSettings saved = new AppSettings(activity);
        saved.load();
        assertEquals(url("/site/index.html"), saved.mWebPageUrl);
        // Reopening Extract prefills its field with the last URL.
        clickButton(screen(activity), "Extract");
        runUntil(() -> shownDialog() != null);
        assertEquals(url("/site/index.html"),
                find(shownDialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
    }

    @Test
    public void sharedUrlOpensTheAddDialogAtLaunchAndWhileRunning() throws Exception {
        // A text/plain ACTION_SEND that carries a URL, as a share from another app arrives.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url("/site/index.html"));
        ActivityController<MainActivity> controller = launch(share);
        // The shared URL opens the add dialog, which is confirmed here; three rows then show that
        // it was fetched.
        enterUrl(null);
        runUntil(() -> controller.get().mAppData.mDownloadProjectMgr.size() == 3);

        mPages.put("/other.html", "<a href=\"z.html\">z</a>");
        // newIntent reaches the running activity, which is the case of a share arriving while the
        // app is already open.
        controller.newIntent(new Intent(share).putExtra(Intent.EXTRA_TEXT, url("/other.html")));
        enterUrl(null);
        runUntil(() -> controller.get().mAppData.mDownloadProjectMgr.size() == 4);
        // z.html resolves against the host root, the folder of /other.html. It sorts after the
        // /site/ links and /top.html, which puts it at index 3.
        assertEquals(url("/z.html"), links(controller.get()).get(3));
    }

    @Test
    public void tappingARowOpensItsLink() throws Exception {
        MainActivity activity = start();
        extract(activity, url("/site/index.html"));

        // Row 1 is /site/b.html, and tapping it must start ACTION_VIEW with that URL.
        shadowOf(listView(activity)).performItemClick(1);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(mLinks.get(1), view.getDataString());
    }

    @Test
    public void longPressMenuCopiesAndDeletesARow() throws Exception {
        MainActivity activity = start();
        extract(activity, url("/site/index.html"));

        // Row 2 is /top.html.
        longPressAndChoose(activity, 2, "Copy to clipboard");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mLinks.get(2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());

        // Deleting row 0 (/site/A.html) leaves the last two links and drops the title count to 2.
        longPressAndChoose(activity, 0, "Delete");
        assertEquals(mLinks.subList(1, 3), links(activity));
        assertEquals("Links: 2", title(activity));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a row's long-press menu, taps the first entry whose text contains choice, then idles
     * the main looper so the chosen action has run before the caller checks.
     */
    private static void longPressAndChoose(MainActivity activity, int row, String choice) {
        ListView list = listView(activity);
        // The listener is called directly, with row used as both position and id and no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        Dialog menu = shownDialog();
        shadowOf(find(menu.getWindow().getDecorView(), ListView.class).get(0)).clickFirstItemContainingText(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesOneUrlPerLineToTheChosenDocument() throws Exception {
        MainActivity activity = start();
        extract(activity, url("/site/index.html"));
        // The suggested document name must be links, then fourteen digits, then .txt.
        String name = saveTo(activity);
        assertTrue(name, name.matches("links\\d{14}\\.txt"));
        // The write finishes after the click, so the test waits for its toast before reading the
        // file.
        runUntil(() -> ("Saved: " + name).equals(ShadowToast.getTextOfLatestToast()));
        // One URL per line, in list order.
        assertEquals(mLinks, Files.readAllLines(DocumentProvider.sFile.toPath()));
    }

    @Test
    public void clearListEmptiesAndSavesTheList() throws Exception {
        MainActivity activity = start();
        extract(activity, url("/site/index.html"));

        clickMenu(activity, "Clear list");
        runUntil(() -> "Links: 0".equals(title(activity)));
        assertEquals(0, listView(activity).getCount());
        // A new manager reads the stored list. load succeeds and finds zero rows, which shows that
        // clearing also saved the list.
        DownloadProjectMgr saved = new DownloadProjectMgr(null);
        assertTrue(saved.load(activity));
        assertEquals(0, saved.size());
    }

    @Test
    public void settingsChangeTheClearOptionAndMainReloadsThem() throws Exception {
        MainActivity activity = start();
        SettingActivity settings = openSettings(activity);
        ListView rows = settingRows(settings);
        List<String> texts = texts(rows);
        // Settings rows: the "List at start" header with its value "Clear all" at index 2, then
        // "App information" and the version.
        assertEquals("List at start", texts.get(0));
        assertEquals("Clear all", texts.get(2));
        assertEquals("App information", texts.get(3));
        assertEquals("Version 1.0", texts.get(5));

        // Row 0 opens a choice dialog where item 1 is Keep. The short idle lets the rows refresh
        // before their texts are read again.
        shadowOf(rows).performItemClick(0);
        shadowOf((AlertDialog) shownDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals("Keep", texts(settingRows(settings)).get(2));

        // Row 1 asks for confirmation and then opens the app's store page.
        shadowOf(rows).performItemClick(1);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=jp.gr.java_conf.appdev.app.linksearch", market.getDataString());

        // Back on MainActivity the settings are reloaded, so Keep appears as mDeleteItemAtAppEnd
        // false.
        leaveSettings(activity, settings);
        assertFalse(activity.mAppData.mAppSettings.mDeleteItemAtAppEnd);
    }

    @Test
    public void helpMenuShowsTheShippedHelpPage() throws Exception {
        MainActivity activity = start();
        clickMenu(activity, "Help");
        shadowOf(Looper.getMainLooper()).idle();
        // The help WebView loads an asset URL. That asset is read back to check that it is the
        // shipped page and that it names the Extract button.
        WebView help = find(shownDialog().getWindow().getDecorView(), WebView.class).get(0);
        String url = shadowOf(help).getLastLoadedUrl();
        String page = new String(activity.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes());
        assertTrue(page.contains("Extract"));
    }

    @Test
    public void exitSavesTheSettingsAndFinishes() throws Exception {
        MainActivity activity = start();
        // Changed only in memory, so Exit itself must store it for a fresh AppSettings to read it.
        activity.mAppData.mAppSettings.mOutDir = "mylinks";
        clickMenu(activity, "Exit");
        assertTrue(activity.isFinishing());
        AppSettings saved = new AppSettings(activity);
        saved.load();
        assertEquals("mylinks", saved.mOutDir);
    }

    @Test
    public void listIsKeptOverARestartOnlyWhenKeepIsSet() throws Exception {
        ActivityController<MainActivity> first = launch(new Intent(Intent.ACTION_MAIN));
        closeDialogs();
        extract(first.get(), url("/site/index.html"));
        // Keep, so the list must survive the app's end.
        first.get().mAppData.mAppSettings.mDeleteItemAtAppEnd = false;
        clickMenu(first.get(), "Exit");
        first.pause().stop().destroy();
        Thread.sleep(300); // the list is saved on a thread of its own at pause
        // left again before its start has loaded the list: the stored list stays
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // Gives the second save at pause the same time to finish.
        Thread.sleep(300);

        ActivityController<MainActivity> second = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(mLinks, links(second.get()));
        assertEquals("Links: 3", title(second.get()));
        // A URL is already stored this time, so no help dialog opens.
        assertNull(shownDialog());
        // Clear all: this exit empties the list, so the third launch starts with none.
        second.get().mAppData.mAppSettings.mDeleteItemAtAppEnd = true;
        clickMenu(second.get(), "Exit");
        second.pause().stop().destroy();

        MainActivity third = launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(0, links(third).size());
    }

    @Test
    public void adBannerIsLoadedUnderTheButtonsAndLeftOutWithoutConsent() throws Exception {
        ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_MAIN));
        // The banner is found among the main screen's views.
        AdView ad = find(screen(controller.get()), AdView.class).get(0);
        assertEquals("Ad", ad.getText().toString());
        // Destroying the activity destroys the banner, which empties its text.
        controller.pause().stop().destroy();
        assertEquals("", ad.getText().toString());

        // A failing consent update also makes canRequestAds false, so no banner is added and only
        // the title and buttons remain.
        UserMessagingPlatform.sUpdateError = new FormError(1, "refused");
        try {
            MainActivity activity = start();
            assertTrue(find(screen(activity), AdView.class).isEmpty());
            assertEquals(Arrays.asList("Links: 0", "Save", "Extract"), texts(screen(activity)));
        } finally {
            // Reset in finally so that the static error cannot reach later tests.
            UserMessagingPlatform.sUpdateError = null;
        }
    }
}
