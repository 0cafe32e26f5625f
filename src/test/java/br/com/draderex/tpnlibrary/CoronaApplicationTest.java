/*
 * Tests CoronaApplication at each stage. onCreate must throw and register no runtime listener when
 * the package signatures are null or unknown. Once the application is begun behind that check, a
 * loaded runtime must register each class listed in native_modules that implements TPNLuaModule
 * and log why the others failed. dispatchTask and runOnUiThread must reach the game's Lua state
 * and the main thread. The handler's onExiting must block until onSuspended arrives.
 */
package br.com.draderex.tpnlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Looper;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import br.com.draderex.love.LaunchApp;
import br.com.draderex.love.LoveActivity;
import plugin.FirebasePluginsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoronaApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A minimal module: it registers a table holding one function, say, under the name it is
     * given.
     */
    public static class EchoModule implements TPNLuaModule, NamedJavaFunction {
        public String getModuleName() {
            return "echo";
        }

        public void registerModule(String name, LuaState luaState) {
            luaState.register(name, new NamedJavaFunction[]{this});
            // JNLua's register leaves the module table on the stack, so it is popped to keep the
            // stack balanced.
            luaState.pop(1);
        }

        public String getName() {
            return "say";
        }

        public int invoke(LuaState L) {
            // Returns one value; for example, 'hi' gives 'said hi'.
            L.pushString("said " + L.checkString(1));
            return 1;
        }
    }

    // Lists the test's modules, a missing class and a class that is no module in native_modules.
    static class ListedModulesApplication extends CoronaApplication {
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Every raw resource read through these resources yields the same JSON array, whatever
            // the id; the real assets, metrics and configuration are kept.
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    // The first name has no class and the second is a class but not a
                    // TPNLuaModule, which gives the ClassNotFoundException and ClassCastException
                    // the test looks for; only the third is a valid module.
                    String list = "[\"no.such.Module\", \"java.lang.String\", \"" + EchoModule.class.getName() + "\"]";
                    return new ByteArrayInputStream(list.getBytes());
                }
            };
        }
    }

    private static int listenerCount() throws Exception {
        // The list is package-private in another package, so it is read by reflection.
        Field listeners = CoronaEnvironment.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(null)).size();
    }

    @Test
    public void signatureCheckRefusesAndRegistersNoListener() throws Exception {
        // Both a package with no signatures and one with an unknown signature must be refused.
        for (Signature[] signatures : new Signature[][]{null, {new Signature("0badc0de")}}) {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
            CoronaApplication corona = new CoronaApplication();
            LaunchApp.attach(corona, app);
            int listeners = listenerCount();
            // The count is taken before onCreate, so a listener added before the throw would show
            // up as a difference.
            assertThrows(Throwable.class, corona::onCreate);
            assertEquals(listeners, listenerCount());
        }
    }

    @Test
    public void loadedRuntimeRegistersEachListedModuleAndSkipsBadNames() throws Exception {
        LaunchApp.beginBehindSignatureCheck(new ListedModulesApplication(), app);
        Robolectric.buildActivity(LoveActivity.class).setup();
        FirebasePluginsTest.lua("assert(require('echo').say('hi') == 'said hi')");
        String log = ShadowLog.getLogsForTag("Corona").toString();
        assertTrue(log.contains("ClassNotFoundException") && log.contains("ClassCastException"));
    }

    @Test
    public void tasksRunWithTheRuntimeAndOnTheUiThread() throws Exception {
        LaunchApp.beginBehindSignatureCheck(new CoronaApplication(), app);
        Robolectric.buildActivity(LoveActivity.class).setup();
        Object[] ran = new Object[3];
        // Both tasks are posted to the main looper. ran[0] and ran[2] must be the same LuaState,
        // so CoronaApplication's dispatcher must target the game's runtime.
        CoronaApplication.dispatchTask(runtime -> ran[0] = runtime.getLuaState());
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime -> ran[2] = runtime.getLuaState());
        // runOnUiThread is called from another thread, yet the runnable must run on the main
        // looper's thread, which the idle below drives.
        Thread worker = new Thread(() -> CoronaApplication.runOnUiThread(() -> ran[1] = Thread.currentThread()));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(ran[2], ran[0]);
        assertSame(Looper.getMainLooper().getThread(), ran[1]);
    }

    @Test
    public void exitingWaitsUntilSuspended() throws Exception {
        CoronaRuntimeListener handler = LaunchApp.beginBehindSignatureCheck(new CoronaApplication(), app);
        // The handler is driven directly with null runtimes, started first and then exiting, in
        // the order the activity's lifecycle gives them.
        handler.onStarted(null);
        Thread exiting = new Thread(() -> handler.onExiting(null));
        exiting.start();
        // After 300 ms the exiting thread must still be blocked; once onSuspended is called from a
        // third thread, 5 s bounds the wait for it to end.
        exiting.join(300);
        assertTrue(exiting.isAlive());
        new Thread(() -> handler.onSuspended(null)).start();
        exiting.join(5000);
        assertFalse(exiting.isAlive());
    }
}
