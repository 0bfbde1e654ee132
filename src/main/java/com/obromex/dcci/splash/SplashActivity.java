package com.obromex.dcci.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obromex.dcci.R;
import com.obromex.dcci.activities.MainActivity;

/**
 * Shows the splash layout for a fixed delay, then starts MainActivity and removes itself from the
 * back stack.
 */
public class SplashActivity extends Activity {


    // Splash screen timer
    private static final long SPLASH_TIME_OUT = 3000;

    private Handler mHandlerHome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the platform throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_splash);

        setImmersiveMode(this);

        startMainActivity();

    }



    private void setImmersiveMode(Activity act) {
        act.getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // navigation bar is transparent and content is drawn under it
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // system wallpaper is shown behind the window
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER, WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);

    }


    private void startMainActivity() {


        // The Handler is bound to the main looper here, so run executes on the UI thread after
        // SPLASH_TIME_OUT milliseconds, unless the splash screen is destroyed first.
        mHandlerHome = new Handler();
        mHandlerHome.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing means Back from MainActivity does not return to the splash screen.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onDestroy() {
        mHandlerHome.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
