/*
 * Starts the app the way a launcher tap does. The Corona application is begun behind its signature
 * check and Play Services is marked installed. The splash screen is set up, and the game activity
 * is built from the intent the splash started. The services the app started then run on the test
 * thread, queued main-looper work runs, and the game screen is paused, stopped and destroyed. The
 * static helpers are shared with the other test classes.
 */
package br.com.draderex.love;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeListener;

import br.com.draderex.tpnlibrary.CoronaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

// The start: does a device's part in launching the app and opening, then closing, its game screen.
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    // CoronaApplication's signature check refuses here, so the app begins behind it: attached to
    // the app's context, with its runtime listener registered as onCreate does after the check.
    public static CoronaRuntimeListener beginBehindSignatureCheck(CoronaApplication app, Context base) throws Exception {
        attach(app, base);
        // The handler class is private, so it is found by its binary name and built through the
        // constructor whose one argument is the enclosing application.
        Constructor<?> handler = Class.forName(CoronaApplication.class.getName() + "$CoronaRuntimeEventHandler")
                .getDeclaredConstructor(CoronaApplication.class);
        handler.setAccessible(true);
        CoronaRuntimeListener listener = (CoronaRuntimeListener) handler.newInstance(app);
        CoronaEnvironment.addRuntimeListener(listener);
        // The listener is returned so a test can call its event methods directly, as the exiting
        // test in CoronaApplicationTest does.
        return listener;
    }

    public static void attach(CoronaApplication app, Context base) throws Exception {
        // attachBaseContext is protected in ContextWrapper, so reflection calls it; without a base
        // context the application cannot reach resources or services.
        Method attach = CoronaApplication.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, base);
    }

    // Runs each service that was started, an IntentService's work on this thread.
    public static void runStartedServices(Application app) throws Exception {
        Intent intent;
        // getNextStartedService removes the intent it returns, so the loop ends once the queue is
        // empty, and services started by a service it ran are run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // create() runs only onCreate, so an IntentService's own worker never starts and
            // onHandleIntent is invoked directly; other services are only created and destroyed.
            ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
            if (service.get() instanceof IntentService) {
                Method work = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                work.setAccessible(true);
                work.invoke(service.get(), intent);
            }
            service.destroy();
        }
    }

    public static void installPlayServices(Application app) {
        PackageInfo playServices = new PackageInfo();
        // Only the package name is set, which is enough for GoogleApiAvailability as defined here
        // because it checks only that the package exists.
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This comes before any activity is built so the handler is registered when the runtime
        // fires onLoaded and the later events.
        beginBehindSignatureCheck(new CoronaApplication(), app);
        installPlayServices(app);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        runStartedServices(app);
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy();
    }
}
