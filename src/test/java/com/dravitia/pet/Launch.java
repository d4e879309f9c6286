package com.dravitia.pet;

import android.app.Application;
import android.net.Uri;

import com.dravitia.tloh.in.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.BindException;

import sdkserver.SdkServer;

/**
 * Starts the app as the launcher does, under Robolectric, with the server stand-in on the port of
 * the app's sdk_base_url setting, and prints what the app logs: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        int port = Uri.parse(app.getString(R.string.sdk_base_url)).getPort();
        SdkServer server = null;
        try {
            server = new SdkServer(port, app.getString(R.string.sdk_server_key));
        } catch (BindException e) {
            System.out.println("Using the server already on port " + port);
        }
        Robolectric.buildActivity(pet_android.class).setup();
        System.out.println("pet_android started; SDK server " + app.getString(R.string.sdk_base_url));
        if (server != null) {
            server.stop();
        }
    }
}
