/*
 * Drives the Firebase plugins from Lua inside the game screen's runtime and checks through their
 * logs what reaches the Firebase classes. Each test instance sets up a LoveActivity when it is
 * constructed, so the runtime exists before any Lua runs. lua() posts code to that runtime and
 * drains the main looper, so the code has run by the time it returns. Messaging registration is
 * checked twice: once with the game screen receiving the token as a Lua event, and once with the
 * screen destroyed, when only the log remains.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaEnvironment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.naef.jnlua.LuaState;

import br.com.draderex.love.LaunchApp;
import br.com.draderex.love.LoveActivity;
import plugin.firebase_messaging.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirebasePluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This field initializer runs before every test method, and the static lua helper finds the
     * activity through CoronaEnvironment.
     */
    private final ActivityController<LoveActivity> game = Robolectric.buildActivity(LoveActivity.class).setup();

    // Runs Lua in the game screen's runtime, on the Lua side.
    public static void lua(String code) {
        // The code goes through the activity's dispatcher so it runs on the main looper; the idle
        // call below then runs it and whatever it posted.
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            L.load(code, "=test");
            L.call(0, 0);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void analyticsLogsTypedEventsAndKeepsTheInstanceId() {
        lua("""
                local analytics = require 'plugin.firebase_analytics'
                assert(analytics.init() == true)
                analytics.logEvent('level_end', {level = 3, hero = 'ana', won = true})
                assert(not pcall(analytics.logEvent, 'bad', {t = {}}))
                analytics.setUserProperty('k', nil)
                analytics.setUserId('u1')
                local id = analytics.getInstanceId()
                assert(id ~= nil and id == analytics.getInstanceId())""");
        // FirebaseAnalytics as defined here quotes strings and prints numbers as doubles, so
        // level=3 arrives as 3.0 and won=true as the string "true"; the event with a table value
        // must fail and log nothing.
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("level=3.0") && log.contains("hero=\"ana\"") && log.contains("won=\"true\""));
        assertFalse(log.contains("event bad"));
        // A nil user property must reach Firebase as null.
        assertTrue(log.contains("user property k=null") && log.contains("user id u1"));
    }

    @Test
    public void messagingRegistersWithPlayServicesAndSendsTheTokenToLua() throws Exception {
        lua("assert(require('plugin.firebase_messaging').init() == true)");
        // Without Play Services, init still returns true but starts no registration service.
        assertNull(shadowOf(app).getNextStartedService());
        LaunchApp.installPlayServices(app);
        // The listener stores the event in a global so a later chunk can inspect it.
        lua("""
                Runtime:addEventListener('notification', function(event) got = event end)
                require('plugin.firebase_messaging').init()""");
        // peek leaves the intent queued so runStartedServices runs it next.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
        LaunchApp.runStartedServices(app);
        // Drains whatever the service posted to the main looper before the event is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected token comes from the same singleton, which makes the token once and keeps
        // it.
        lua("assert(got.type == 'firebaseRegistration' and got.token == '" + FirebaseInstanceId.getInstance().getToken() + "')");
    }

    @Test
    public void registrationWithoutGameScreenOnlyLogsTheToken() throws Exception {
        // Destroying the screen clears the current Corona activity, so the service has no runtime
        // to send to and must only log the token, with no failure.
        game.pause().stop().destroy();
        app.startService(new Intent(app, RegistrationIntentService.class));
        LaunchApp.runStartedServices(app);
        String log = ShadowLog.getLogsForTag("FirebaseRegIntentServ").toString();
        assertTrue(log, log.contains("Firebase Registration Token: " + FirebaseInstanceId.getInstance().getToken()));
        assertFalse(log.contains("Failed"));
    }

    @Test
    public void remoteConfigFetchesActivatesServesValuesAndSetsDeveloperMode() throws Exception {
        File server = File.createTempFile("remote", ".properties");
        Files.write(server.toPath(), "greeting=hi\nlives=3\nhard=yes\n".getBytes());
        // The setting first names a file that does not exist, so the fetch fails: the callback
        // gets false and init stays false.
        System.setProperty("remote.config", server.getPath() + ".missing");
        lua("""
                config = require 'plugin.firebase_remote_config'
                assert(config.init() == false)
                config.fetch(function(ok) fetched = ok end)""");
        lua("assert(fetched == false and config.init() == false)");
        System.setProperty("remote.config", server.getPath());
        // Each fetch reads the file at call time, so this one succeeds with the three values
        // written above.
        lua("config.fetch(function(ok) fetched = ok end)");
        // After activation, lives=3 must read as the number 3 and hard=yes as true, a missing key
        // must give nil and a table key must raise an error.
        lua("""
                assert(fetched == true and config.init() == true and config.activateFetched() == true)
                assert(config.getString('greeting') == 'hi' and config.getNumber('lives') == 3)
                assert(config.getBoolean('hard') == true and config.getString('none') == nil)
                assert(not pcall(config.getNumber, {}))
                config.setDeveloperMode()""");
        assertTrue(ShadowLog.getLogsForTag("FirebaseRemoteConfig").toString().contains("developer mode on"));
    }
}
