/*
 * Shared base for the app's Robolectric tests. Each test gets a new HTTP server on a free loopback
 * port that serves the paths in mPages. The helpers drive the app through its real views. launch
 * and runUntil alternate looper time and real sleeps so the app's threads can finish. find walks a
 * view tree by type, the click helpers press buttons and menu items by their text, and the
 * settings and save helpers stand in for the activities the app starts. Tests call start() or
 * launch() first, since the other helpers read screen(), which is null until the content view has
 * a child.
 */
package jp.gr.java_conf.appdev.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jp.gr.java_conf.appdev.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as a user does: MainActivity under Robolectric, its looper and threads let run,
 * web pages from a server on 127.0.0.1.
 */
public abstract class AppTestBase {
    /**
     * Maps a path to a response body; a body starting with "Location: " turns into a redirect, so
     * "Location: /b" sends a 302 to /b.
     */
    protected final Map<String, String> mPages = new HashMap<>();
    /**
     * Counts every request, including 404s and redirects, so tests can check how often the app
     * fetched.
     */
    protected final AtomicInteger mRequests = new AtomicInteger();
    private HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; url() reads it back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mRequests.incrementAndGet();
            String page = mPages.get(exchange.getRequestURI().getPath());
            if (page != null && page.startsWith("Location: ")) { // a page that has moved
                // substring(10) drops the ten-character "Location: " prefix.
                exchange.getResponseHeaders().add("Location", page.substring(10));
                // A length of -1 tells HttpServer that no body follows.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            byte[] body = (page == null ? "" : page).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        mServer.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once without waiting for open exchanges.
        mServer.stop(0);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /** Lets the main looper and the app's threads run until done() holds. */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms looper time and a 10 ms sleep, about 5 s of real time; the
        // sleep lets the app's own threads progress.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more so that a timeout fails here, at the wait that gave up.
        assertTrue(done.getAsBoolean());
    }

    protected static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Returns only once the content view holds the list screen.
        runUntil(() -> screen(controller.get()) != null);
        return controller;
    }

    protected static MainActivity start() throws InterruptedException {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN)).get();
        // Start-up dialogs are dismissed so that a test begins at the bare screen.
        closeDialogs();
        return activity;
    }

    protected static ViewFileList screen(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first content child is cast to ViewFileList, which throws if it is anything else.
        return (content.getChildCount() > 0) ? (ViewFileList) content.getChildAt(0) : null;
    }

    protected static ListView listView(MainActivity activity) {
        return find(screen(activity), ListView.class).get(0);
    }

    protected static List<String> links(MainActivity activity) {
        List<String> urls = new ArrayList<>();
        // Read from the app's data rather than from the list rows, in download-item order.
        for (DownloadProjectMgr.DownloadItem item : activity.mAppData.mDownloadProjectMgr.getDownloadItemList()) {
            urls.add(item.mUrl);
        }
        return urls;
    }

    protected static String title(MainActivity activity) {
        // The first text view in tree order is taken as the title.
        return texts(screen(activity)).get(0);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with parents before children, so get(0) is the outermost and earliest match.
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : find(view, TextView.class)) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    protected static void clickButton(View view, String text) {
        for (Button button : find(view, Button.class)) {
            // Case-insensitive, so "ok" matches "OK"; only the first match in tree order is
            // clicked.
            if (button.getText().toString().equalsIgnoreCase(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    protected static void clickMenu(MainActivity activity, String title) {
        // Rebuilding the menu and idling makes the shadow's options menu match the app's current
        // state before the search.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < shadowOf(activity).getOptionsMenu().size(); i++) {
            MenuItem item = shadowOf(activity).getOptionsMenu().getItem(i);
            // An exact, case-sensitive title match, unlike clickButton.
            if (item.getTitle().toString().equals(title)) {
                shadowOf(activity).clickMenuItem(item.getItemId());
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Settings from the menu: the settings screen, started with the intent that MainActivity sent. */
    protected static SettingActivity openSettings(MainActivity activity) {
        clickMenu(activity, "Settings");
        // Built from the intent that MainActivity started, so the extras it carries reach
        // SettingActivity as they do in the app.
        Intent call = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), call.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, call).setup().get();
    }

    /** The settings rows, filled with their current values. */
    protected static ListView settingRows(SettingActivity settings) {
        ListView rows = find(settings.findViewById(android.R.id.content), ListView.class).get(0);
        // Fills the list with its adapter's row views so they can be found and clicked.
        shadowOf(rows).populateItems();
        return rows;
    }

    /** The back key on the settings screen, then its result handed back to MainActivity. */
    protected static void leaveSettings(MainActivity activity, SettingActivity settings) {
        // Down then up, like a real key press, so the activity's back handling runs.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(settings.isFinishing());
        // The two activities are built separately, so the result is handed to MainActivity by
        // hand: RESULT_CANCELED with no data, as after a back press.
        shadowOf(activity).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
    }

    protected static Dialog shownDialog() {
        // Only the latest dialog is checked; an older one still open behind it is not returned.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (dialog != null && dialog.isShowing()) ? dialog : null;
    }

    protected static void closeDialogs() {
        // Dismisses every dialog Robolectric recorded as shown, then idles so their dismiss
        // callbacks run.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the add dialog, types the URL (null keeps the one shown) and presses OK. */
    protected static void enterUrl(String url) throws InterruptedException {
        // Waits for an alert dialog that has an edit field, so a progress or other dialog shown
        // first does not match.
        runUntil(() -> shownDialog() instanceof AlertDialog && !find(shownDialog().getWindow().getDecorView(), EditText.class).isEmpty());
        AlertDialog dialog = (AlertDialog) shownDialog();
        if (url != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(url);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Extract button, URL, OK; waits until the links are listed and the progress dialog is gone. */
    protected static void extract(MainActivity activity, String url) throws InterruptedException {
        clickButton(screen(activity), "Extract");
        enterUrl(url);
        runUntil(() -> activity.mAppData.mDownloadProjectMgr.size() > 0 && shownDialog() == null);
        // A final idle runs the screen updates posted after the progress dialog closed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Save button, then the document that the system's save picker hands back; returns the name asked for. */
    protected static String saveTo(MainActivity activity) throws Exception {
        // A new temp file for each call receives what the app writes through the provider.
        DocumentProvider.sFile = File.createTempFile("saved", ".txt");
        // Registers the provider under the authority used in the URI handed back below.
        Robolectric.setupContentProvider(DocumentProvider.class, "test.documents");
        clickButton(screen(activity), "Save");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("text/plain", picker.intent.getType());
        // The picker is answered with a content URI that DocumentProvider serves, so the app's
        // write ends up in sFile.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/doc")));
        // EXTRA_TITLE holds the file name the app suggested to the picker.
        return picker.intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    /** The document that the system's save picker hands back. */
    public static class DocumentProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself; saveTo sets it before
         * registering the provider.
         */
        static File sFile;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // One row whatever is asked: the MIME type column gets text/plain and every other
            // column gets "doc".
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = DocumentsContract.Document.COLUMN_MIME_TYPE.equals(columns[i]) ? "text/plain" : "doc";
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The mode string, such as "w" or "wt", is turned into open flags for the temp file.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return "text/plain"; }
        /**
         * Writes go through openFile only; insert, delete and update do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
