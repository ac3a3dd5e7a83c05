/*
 * Runs the app once on the router network against the PC server, lets it settle for three seconds
 * of real and looper time, then prints the text of every visible TextView and saves a PNG of the
 * window. The printout walks the view tree depth first, skipping hidden subtrees; the screenshot
 * draws the decor view into a bitmap, which is why the native graphics mode is set.
 */
package com.evtatra.wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtatra.wifi.ui.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the app on the router network against the stand-in PC server; prints the
 * texts on screen and saves target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Starts the server first so the URL printed next is the one the app will use.
        TestEnv.startServer();
        System.out.println("PC server: " + System.getProperty("wifi.server.url"));
        TestEnv.setWiFi(TestEnv.SSID, TestEnv.ROUTER_GATEWAY);
        MainFragment activity = TestEnv.launch();
        TestEnv.run(3000);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A bitmap the size of the laid-out window, drawn into directly.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // A hidden view hides all of its children, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Text views with text are printed; empty ones are skipped, and their children are not
        // walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
