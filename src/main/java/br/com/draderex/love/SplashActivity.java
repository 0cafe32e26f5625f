/*
 * Launcher activity that applies the orientation from a resource integer, shows a splash layout,
 * then forwards a copy of its launching intent to LoveActivity and closes itself. Each lifecycle
 * callback first records its time with Firebase Performance's app start trace.
 */
package br.com.draderex.love;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.savegame.SavesRestoringPortable;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SavesRestoringPortable.DoSmth(this);
        AppStartTrace.setLauncherActivityOnCreateTime(SplashActivity.class.getName());

        // The orientation is set before super.onCreate, and only when it differs from the current
        // request, so no needless change is made.
        int requestedOrientationConstant = getResources().getInteger(R.integer.screen_orientation);
        int orientation = getRequestedOrientation();
        if (orientation != requestedOrientationConstant) {
            setRequestedOrientation(requestedOrientationConstant);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);

        // For actual launching lets create new intent and copy everything from old into it:
        Intent newActivity = new Intent(getIntent());
        newActivity.setClass(this, LoveActivity.class);
        startActivity(newActivity);
        // Finishing removes the splash from the back stack, so Back from LoveActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(SplashActivity.class.getName());
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(SplashActivity.class.getName());
        super.onResume();
    }
}
