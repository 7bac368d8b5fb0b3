package com.jalvezo.visualtourism;

import android.app.Activity;
import android.content.Intent;

import com.jalvezo.visualtourism.activity.MainActivity;
import com.jalvezo.visualtourism.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (not a test; surefire leaves it out unless named): the backend stand-in and the app
 * from its launcher, to the home screen. Prints each screen with its visible text and writes
 * target/start-screen.png. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner() {
            @Override
            protected void onScreen(Activity activity) {
                System.out.println("== screen: " + activity.getClass().getSimpleName() + " " + visibleText());
            }
        };
        System.out.println("backend stand-in at " + app.server.url());
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        app.runUntil(MainActivity.class, 20000);
        app.run(1500);
        System.out.println("== visible text on " + app.current.getClass().getSimpleName() + ": " + app.visibleText());
        File png = new File("target/start-screen.png");
        app.screenshot(png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
        app.stop();
    }
}
