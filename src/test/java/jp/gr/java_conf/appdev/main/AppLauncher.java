/*
 * Builds the start intent, waits through AppTestBase.launch until the screen exists, then waits a
 * fixed time for dialogs that open afterwards. show() measures, lays out and draws each window
 * into a PNG, and printTexts walks the same view tree for visible text. Native graphics mode lets
 * draw() produce real pixels.
 */
package jp.gr.java_conf.appdev.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start of the app, run by the README's start command (-Durl=... shares a
 * URL in): launches MainActivity, lets the looper and the app's threads run until its screen is
 * shown, writes target/screen.png and target/dialog*.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String url = System.getProperty("url");
        // An empty property counts as unset, so -Durl= starts the app normally.
        if (url != null && !url.isEmpty()) {
            // A plain-text share, as another app sends when sharing a link.
            intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        }
        MainActivity activity = AppTestBase.launch(intent).get();
        // A fixed 30 rounds of 20 ms looper time plus a 20 ms sleep, about 0.6 s of real time,
        // because the number of dialogs to wait for is not known.
        for (int i = 0; i < 30; i++) { // the dialogs that the start opens after its screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("== screen (target/screen.png)");
        // EXACTLY makes the screen image the full display size.
        show(activity.getWindow().getDecorView(), "target/screen.png", View.MeasureSpec.EXACTLY);
        int n = 0;
        // Only dialogs still showing are numbered, so dialog1.png is the first open one even if
        // earlier dialogs were dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                String file = "target/dialog" + (++n) + ".png";
                System.out.println("== dialog (" + file + ")");
                // AT_MOST lets a dialog shrink to its content, capped at the display size.
                show(dialog.getWindow().getDecorView(), file, View.MeasureSpec.AT_MOST);
            }
        }
    }

    private static void show(View view, String file, int mode) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes the measured size, so the image matches the layout just computed.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(view);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A web view's page text is not held in text views, so its loaded URL is printed instead.
        if (view instanceof WebView) {
            System.out.println("[web page " + ((WebView) view).getUrl() + "]");
        }
        // Empty text views are left out so they add no blank lines; buttons are text views too and
        // print their labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
