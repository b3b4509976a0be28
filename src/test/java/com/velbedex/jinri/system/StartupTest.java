/*
 * Checks what the Application made from the manifest sets up in the main process. It is the
 * singleton, its process is named main, it holds the RxJava schedulers hook, and it sets the
 * network tag and product header. It also registers receivers for connectivity changes and media
 * mount. Last, it checks that the config listener registered at start-up parses the version entry
 * from stored config.
 */
package com.velbedex.jinri.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.jinri.common.rx.AppSchedulers;
import com.velbedex.jinri.module.config.PreferenceStore;
import com.velbedex.jinri.module.config.ServerConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.plugins.RxJavaPlugins;

/** The Application built from the manifest runs the whole start-up in the main process. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startupSetsUpTheMainProcess() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertSame(app, Application.getInstance());
        assertEquals("main", app.getProcName());
        assertSame(AppSchedulers.getInstance(), RxJavaPlugins.getInstance().getSchedulersHook());
        assertEquals("main", NetworkContext.getAppTag());
        assertEquals("jinrizuijia", NetworkContext.getParamsProvider().getHeaders().get("product_id"));
        // A receiver must be registered for this action; the mount check below uses a file URI
        // because that broadcast carries one.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"))));

        // A config load reaches the listener the start-up registered: the version entry is parsed.
        new PreferenceStore("server_config").putString("config", "{\"jrzjVersion\":\"{\\\"version\\\":\\\"9.9.9\\\"}\"}");
        // Notifying listeners directly stands for a config load; the listener is expected to read
        // what was just stored.
        ServerConfigManager.getInstance().getDispatcher().notifyListeners(new ServerConfigManager());
        assertEquals("9.9.9", app.getNewVersion().version);
    }
}
