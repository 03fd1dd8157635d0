package com.alnedex.gzgw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (the README's start command; surefire's default run skips
 * it): with the stub shop server running, it taps the launcher icon, follows the screens the app
 * opens, and saves what shows as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    /**
     * Prints the port and demo login so a person can follow or repeat the run.
     */
    @Test
    public void start() throws Exception {
        System.out.println("Stub shop server on 127.0.0.1:" + server.port()
                + "; demo member " + DEMO_PHONE + " / " + DEMO_PASSWORD);
        Activity shown = launchApp();
        // Follows each started screen until none starts another; the last one is saved.
        while (shadowOf(shown).peekNextStartedActivity() != null) {
            shown = next(shown);
        }
        View screen = shown.getWindow().getDecorView();
        // Native graphics draws real pixels. createBitmap throws if the decor view has no width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getSimpleName() + " shown; saved " + png.getAbsolutePath());
    }
}
