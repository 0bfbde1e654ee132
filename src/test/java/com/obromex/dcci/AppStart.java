/*
 * Launches the app through AppRun and waits for the home banner image. It then prints the activity
 * and fragment on show with each visible text, draws the decor view into a bitmap and saves it as
 * a PNG.
 */
package com.obromex.dcci;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.DirectoryService;

/**
 * The start command (see README): launches the app under Robolectric against the stand-in
 * service, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        DirectoryService.start();
        Activity main = AppRun.launch();
        View screen = main.getWindow().getDecorView();
        ImageView banner = main.findViewById(R.id.imageSwitcherAdd);
        // Waiting for the Glide drawable puts the banner into the screenshot instead of an empty
        // slot.
        AppRun.idleUntil(() -> banner.getDrawable() instanceof GlideBitmapDrawable);

        System.out.println("Showing " + main.getClass().getSimpleName() + " with "
                + AppRun.shown(main).getClass().getSimpleName());
        for (String text : AppRun.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // Native graphics mode and the fixed screen qualifiers give the decor view a real width
        // and height, which size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        DirectoryService.stop();
    }
}
