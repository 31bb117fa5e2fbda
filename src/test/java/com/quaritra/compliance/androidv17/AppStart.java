/*
 * Drives the app from boot to its home screen inside Robolectric with native graphics, keeping a
 * PNG and a text dump of each screen reached. The test points the settings at the stub server,
 * builds the login activity, and passes it through AppDriver to submit the seeded credentials.
 * leave renders the window's decor view into a bitmap, then walks the view tree for the text a
 * user would see.
 */
package com.quaritra.compliance.androidv17;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.jobs.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The start: the stand-in server on a loopback port, the app booted from its manifest with its server
 * setting pointing there, then a login with a seeded user. Each screen is left in target/start as a
 * screenshot and its visible text. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        StubServer server = StubServer.start(0);
        try {
            // The server URL has to be set before the login activity is built, so that the login
            // request goes to this server.
            CmoApplication.getSettings().setServerUrl(server.baseUrl());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            leave(login, "login");
            leave(AppDriver.logIn(AppDriver.submitLogin(login, "auditor", "auditor123")), "home");
        } finally {
            server.stop();
        }
    }

    private static void leave(Activity activity, String name) throws IOException {
        File dir = new File("target/start");
        dir.mkdirs();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the activity must already be set up;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        visibleText(decor, text);
        Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + " (target/start/" + name + ".png)\n" + text);
    }

    /**
     * Collects text depth first in view-tree order, one line per TextView. A view that is not
     * shown ends the walk for its whole subtree. A TextView with empty text contributes its hint
     * instead, so an unfilled field still appears by its label.
     */
    private static void visibleText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && shown.length() > 0) {
                text.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
