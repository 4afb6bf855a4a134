/*
 * Checks the two sides of NeulogService under Robolectric. One is its WebView request hook serving
 * bundled pages; the other is its WebSocket server on loopback port 30022, which relays text both
 * ways between socket clients and registered listeners. Each test gets a fresh service bound
 * through its LocalBinder and destroys it afterwards.
 */
package co.teldedex.bluefox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NeulogServiceTest {

    private NeulogService service;

    @Before
    public void startService() {
        NeulogService created = Robolectric.setupService(NeulogService.class);
        service = ((NeulogService.LocalBinder) created.onBind(new Intent())).getService();
        // The binder must return the very instance Robolectric created.
        assertSame(created, service);
    }

    @After
    public void stopService() {
        service.onDestroy();
    }

    /**
     * A minimal request for the two-argument hook: the URL is parsed from the given string, the
     * method is GET and the headers are null.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    private static byte[] body(WebResourceResponse response) throws Exception {
        return response.getData().readAllBytes();
    }

    @Test
    public void servesBundledPagesAndLeavesOtherUrlsToTheWebView() throws Exception {
        String url = service.getAssetsUrl();
        assertTrue(url, url.startsWith("http://") && url.endsWith("/index.html"));
        byte[] page = service.getAssets().open("www/index.html").readAllBytes();

        WebResourceResponse byUrl = service.shouldInterceptRequest(url);
        assertEquals("text/html", byUrl.getMimeType());
        assertArrayEquals(page, body(byUrl));
        // The WebView argument is null, so the hook must work from the request alone.
        WebResourceResponse byRequest = service.shouldInterceptRequest(null, request(url));
        assertEquals("text/html", byRequest.getMimeType());
        assertArrayEquals(page, body(byRequest));
        // https on the same host and path must serve the same bytes.
        assertArrayEquals(page, body(service.shouldInterceptRequest(url.replace("http:", "https:"))));

        // A missing asset under the hosted prefix gets a 404 response, not null.
        assertEquals(404, service.shouldInterceptRequest(url.replace("index.html", "missing.html")).getStatusCode());
        assertNull(service.shouldInterceptRequest("http://example.com/index.html"));
        assertNull(service.shouldInterceptRequest(null, request("file:///index.html")));
    }

    private static SocketListener recorder(final BlockingQueue<String> heard) {
        return new SocketListener() {
            public void onSocketConnected() { heard.add("connected"); }
            public void onMessageReceived(String message) { heard.add(message); }
        };
    }

    @Test
    public void socketMessagesReachListenersAndClients() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        SocketListener listener = recorder(heard);
        BlockingQueue<String> removedHeard = new LinkedBlockingQueue<>();
        SocketListener removed = recorder(removedHeard);
        service.addSocketListener(listener);
        // Adding the same listener twice must still deliver each event once; a second delivery
        // would show up below as an extra queued item.
        service.addSocketListener(listener);
        service.addSocketListener(removed);
        service.removeSocketListener(removed);

        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:30022/")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { received.add(message); }
            public void onClose(int code, String reason, boolean remote) { received.add("closed"); }
            public void onError(Exception ex) { }
        };
        assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
        assertEquals("connected", heard.poll(10, TimeUnit.SECONDS));

        client.send("hello");
        assertEquals("hello", heard.poll(10, TimeUnit.SECONDS));
        service.sendSocketMessage("reading");
        assertEquals("reading", received.poll(10, TimeUnit.SECONDS));

        client.send("second");
        assertEquals("second", heard.poll(10, TimeUnit.SECONDS));
        // The 200 ms wait confirms that nothing else was queued, such as a repeat from the doubled
        // listener.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
        assertTrue(removedHeard.isEmpty());

        service.onDestroy();
        // Destroying the service must close open client connections, which the client sees through
        // onClose.
        assertEquals("closed", received.poll(10, TimeUnit.SECONDS));
        // The recreated service is used without binding, and @After destroys this one. The client
        // reconnecting to the same port shows that the new server accepts there and that only the
        // new listener hears the connect.
        service = Robolectric.setupService(NeulogService.class);
        BlockingQueue<String> recreatedHeard = new LinkedBlockingQueue<>();
        service.addSocketListener(recorder(recreatedHeard));
        assertTrue(client.reconnectBlocking());
        assertEquals("connected", recreatedHeard.poll(10, TimeUnit.SECONDS));
        client.closeBlocking();
    }
}
