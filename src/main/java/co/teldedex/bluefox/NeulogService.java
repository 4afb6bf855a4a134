/*
 * An Android bound service that, on creation, serves the app's bundled www/ assets to a WebView
 * through WebViewLocalServer and opens a WebSocket server on the device's loopback interface.
 * Clients bind through LocalBinder to get the service, load the page from getAssetsUrl and pass
 * WebView requests to shouldInterceptRequest. Open sockets are kept in _sockets so
 * sendSocketMessage can broadcast to them. New connections and incoming text are passed on to
 * every registered SocketListener.
 */
package co.teldedex.bluefox;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import co.teldedex.bluefox.webviewlocalserver.WebViewLocalServer;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class NeulogService extends Service {

    /**
     * Returned by onBind; the caller is in the same process, so it receives this service object
     * directly and can call its public methods.
     */
    public class LocalBinder extends Binder {
        public NeulogService getService() {
            // Return this instance of NeulogService so clients can call public methods
            return NeulogService.this;
        }
    }

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    public NeulogService() {
    }

    private AsyncHttpServer server;
    private AsyncServerSocket serverSocket;
    /**
     * Open WebSocket connections: added in onConnected, removed by each socket's closed callback,
     * and read by sendSocketMessage and onDestroy.
     */
    private ArrayList<WebSocket> _sockets;

    private String assetsUrl;
    private WebViewLocalServer assetServer;

    /**
     * Receivers of socket events; addSocketListener keeps each one at most once, and every entry
     * is called for each new connection and each incoming text message.
     */
    private List<SocketListener> socketListeners = new ArrayList<SocketListener>();

    @Override
    public void onCreate(){
        super.onCreate();
        // Both servers start here rather than in onStartCommand, so binding to the service alone
        // brings them up.
        startAssetsServer();
        startSocketServer();
    }

    private void startAssetsServer(){
        assetServer = new WebViewLocalServer(this);

        Uri.Builder builder = assetServer.hostAssets("www/", "/", true, true).getHttpPrefix().buildUpon();
        // The page URL is the asset server's HTTP prefix with index.html appended as a path
        // segment; getAssetsUrl hands it to clients.
        assetsUrl = builder.appendPath("index.html").toString();
    }

    private void startSocketServer(){
        server = new AsyncHttpServer();

        // Created before listen so that the connection callback never sees a null list.
        _sockets = new ArrayList<>();

        server.websocket("/", webSocketRequestCallback);
        // Binding to the loopback address means only processes on this device can connect;
        // WebSocket upgrades on path "/" go to webSocketRequestCallback.
        serverSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 30022, server.getListenCallback());
    }

    /**
     * Sends one text frame to every currently open socket; with no connections it does nothing.
     */
    public void sendSocketMessage(String msg){
        for(WebSocket ws : _sockets){
            ws.send(msg);
        }
    }

    final AsyncHttpServer.WebSocketRequestCallback webSocketRequestCallback = new AsyncHttpServer.WebSocketRequestCallback() {

        @Override
        public void onConnected(final WebSocket webSocket, AsyncHttpServerRequest request) {

            _sockets.add(webSocket);

            webSocket.setClosedCallback(new CompletedCallback() {
                @Override
                public void onCompleted(Exception ex) {
                    try {
                        if (ex != null)
                            Log.e("WebSocket", "Error");
                    } finally {
                        // In finally so the socket leaves the list even if logging fails, which
                        // keeps sendSocketMessage from writing to closed sockets.
                        _sockets.remove(webSocket);
                    }
                }
            });

            // Each text frame is passed unchanged to every listener, in registration order.
            webSocket.setStringCallback(new WebSocket.StringCallback() {
                public void onStringAvailable(String s) {
                    for(SocketListener listener: socketListeners){
                        listener.onMessageReceived(s);
                    }
                }
            });

            // Listeners are told only after the socket is in _sockets and its callbacks are set,
            // so a broadcast made from onSocketConnected also reaches the new socket.
            for(SocketListener listener: socketListeners){
                listener.onSocketConnected();
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (serverSocket != null) {
            serverSocket.stop();
        }
        // Iterates a copy because close fires the closed callback, which removes the socket from
        // _sockets and would otherwise change the list during iteration.
        for(WebSocket ws : new ArrayList<>(_sockets)){
            ws.close();
        }
    }

    public void addSocketListener(SocketListener socketListener){
        // contains uses equals, so registering the same listener twice still gives one
        // notification per event.
        if(!this.socketListeners.contains(socketListener)){
            this.socketListeners.add(socketListener);
        }
    }

    public void removeSocketListener(SocketListener socketListener){
        // Removes the first equal entry; an unregistered listener is a no-op.
        this.socketListeners.remove(socketListener);
    }

    public String getAssetsUrl(){
        return this.assetsUrl;
    }

    /**
     * The two overloads let both the URL-string and the WebResourceRequest forms of the WebView
     * callback use the same asset server.
     */
    public WebResourceResponse shouldInterceptRequest (final String url) {
        return assetServer.shouldInterceptRequest(url);
    }

    public WebResourceResponse shouldInterceptRequest (final WebView view, final WebResourceRequest request){
        return assetServer.shouldInterceptRequest(request);
    }

}
