/*
 * Runs NeulogService for hands-on use from a console. main starts the single JUnit test so that
 * Robolectric supplies the Android runtime. The test prints where the assets and the WebSocket
 * are, logs client events, and relays each line of standard input to connected clients until input
 * ends.
 */
package co.teldedex.bluefox;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The start: hosts NeulogService under Robolectric, which stands in for Android here. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        JUnitCore.main(Launcher.class.getName());
    }

    @Test
    public void run() throws Exception {
        NeulogService created = Robolectric.setupService(NeulogService.class);
        NeulogService service = ((NeulogService.LocalBinder) created.onBind(new Intent())).getService();
        System.out.println("Assets: " + service.getAssetsUrl());
        System.out.println("WebSocket: ws://127.0.0.1:30022/ (each line typed here is sent to the clients)");
        service.addSocketListener(new SocketListener() {
            public void onSocketConnected() { System.out.println("Client connected"); }
            public void onMessageReceived(String message) { System.out.println("Received: " + message); }
        });
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            service.sendSocketMessage(line);
        }
        // Ends the JVM as soon as input closes, so JUnitCore never gets to print a test result.
        System.exit(0);
    }
}
