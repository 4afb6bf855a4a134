/*
 * Callbacks NeulogService invokes when a WebSocket client connects or sends text.
 */
package co.teldedex.bluefox;

public interface SocketListener {
    public void onSocketConnected();
    public void onMessageReceived(String message);
}
