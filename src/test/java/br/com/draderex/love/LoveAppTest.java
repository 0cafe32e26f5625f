/*
 * Checks the two screens separately. The splash must forward its launch intent to the game
 * activity, take its orientation from the screen_orientation resource and finish. The game
 * activity must fire the runtime events in lifecycle order and run the Lua file named by
 * corona.main in its runtime.
 */
package br.com.draderex.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoveAppTest {
    @Test
    public void splashStartsGameWithTheLaunchIntentAndFinishes() {
        // A custom action, data URI and extra are used so each forwarded part can be told apart
        // from a default launcher intent.
        Intent launch = new Intent("love.PLAY", Uri.parse("love://level/2")).putExtra("hero", "ana");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoveActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("love.PLAY", game.getAction());
        assertEquals(launch.getData(), game.getData());
        assertEquals("ana", game.getStringExtra("hero"));
        assertEquals(splash.getResources().getInteger(R.integer.screen_orientation), splash.getRequestedOrientation());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameScreenFiresRuntimeEventsAndRunsTheGameLua() throws Exception {
        File main = File.createTempFile("main", ".lua");
        Files.write(main.toPath(), "answer = 6 * 7".getBytes());
        List<String> events = new ArrayList<>();
        CoronaRuntime[] runtime = new CoronaRuntime[1];
        // A dynamic proxy records every listener call by method name and keeps the runtime it was
        // given, so after destroy the array holds the runtime passed to onExiting.
        CoronaEnvironment.addRuntimeListener((CoronaRuntimeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoronaRuntimeListener.class}, (listener, event, args) -> {
                    events.add(event.getName());
                    return runtime[0] = (CoronaRuntime) args[0];
                }));
        // The activity reads this setting in onCreate, and finally clears it so later tests run no
        // game Lua.
        System.setProperty("corona.main", main.getPath());
        try {
            Robolectric.buildActivity(LoveActivity.class).setup().pause().stop().destroy();
        } finally {
            System.clearProperty("corona.main");
        }
        assertEquals(Arrays.asList("onLoaded", "onStarted", "onResumed", "onSuspended", "onExiting"), events);
        // The Lua state still works after destroy, so the global set by the file, 6 * 7 = 42, can
        // be checked in it.
        LuaState L = runtime[0].getLuaState();
        L.load("assert(answer == 42)", "=check");
        L.call(0, 0);
    }
}
