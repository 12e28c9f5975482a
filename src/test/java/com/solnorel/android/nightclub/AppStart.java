package com.solnorel.android.nightclub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solnorel.android.nightclub.activity.MainActivityV2_;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (README): the launcher runs against the backend replacement and hands over to the main
 * screen, whose visible texts are printed and drawn to target/main-screen.png. Not a test: the plain test run
 * leaves it out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MainActivityV2_ main = launch();
        long shown = System.currentTimeMillis() + 3000;
        waitFor("the first answers", () -> System.currentTimeMillis() > shown);
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        for (String text : visibleTexts(screen)) {
            System.out.println(text);
        }
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
