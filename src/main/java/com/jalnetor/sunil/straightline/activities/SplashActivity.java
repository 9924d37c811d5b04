/*
 * Splash screen that shows its layout, waits three seconds on a background thread, then opens
 * Home_Activity. Because onPause finishes the activity, the splash never stays in the back stack.
 * The isFinishing check stops the home screen from opening once the user has left during the wait.
 */
package com.jalnetor.sunil.straightline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnetor.sunil.straightline.R;

public class SplashActivity extends AppCompatActivity {

    private static final int SPLASH_DURATION = 2500;//2.5sec

    private Activity mActivity;
    private Context mContext;
    private ProgressBar mProgressBar;
    private ConstraintLayout mRootLayout;
    private ImageView mImageView;

    private Animation mAnimation_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
        initView();
    }

    private void initVar() {
        mContext = getApplicationContext();
        mActivity = this;
    }

    private void initView() {
        setContentView(R.layout.splash);
        mProgressBar = findViewById(R.id.progressBar);
       mRootLayout = findViewById(R.id.constraintLayout);
       mImageView = findViewById(R.id.imageView);

       mAnimation_1 = AnimationUtils.loadAnimation(getBaseContext(), R.anim.rotate);
        Thread thread = new Thread(){
            public void run(){
                try {
                    // Runs on the worker thread, so the UI thread keeps drawing the splash during
                    // the wait.
                    sleep(3000);
                }catch (InterruptedException e){
                    // an interrupted wait opens the home screen too
                }finally {
                    // In finally, so Home_Activity starts whether the sleep completes or is
                    // interrupted, unless the splash was closed (back or home) during the wait.
                    Intent intent = new Intent(SplashActivity.this,Home_Activity.class);
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Runs when Home_Activity comes to the front or when the user leaves; finishing here drops the
     * splash from the back stack and makes isFinishing true for the waiting thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
