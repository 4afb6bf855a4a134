/*
 * Maps URLs on a host of the app's own to files in the app's assets, for a WebView client to call
 * from its request hook. hostAssets records each mapping in a list that shouldInterceptRequest
 * reads, so mappings must be added before the requests they should answer. The request overload
 * reduces the request to its URL string, each mapping's assetFor tests it in turn, and the first
 * match is opened from the assets and wrapped in a response.
 */
package co.teldedex.bluefox.webviewlocalserver;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the app's assets to a WebView under a host name of the app's own, which no network serves:
 * only shouldInterceptRequest answers it.
 */
public class WebViewLocalServer {

    private static final String AUTHORITY = "bluefox.invalid";

    private final Context context;
    /**
     * Searched in the order added, so when two prefixes match one URL the earlier mapping serves
     * it.
     */
    private final List<AssetHostingDetails> hostedAssets = new ArrayList<>();

    public WebViewLocalServer(Context context) {
        this.context = context;
    }

    public static class AssetHostingDetails {
        private final String assetPath;
        private final String virtualAssetPath;
        private final boolean enableHttp;
        private final boolean enableHttps;

        AssetHostingDetails(String assetPath, String virtualAssetPath, boolean enableHttp, boolean enableHttps) {
            this.assetPath = assetPath;
            this.virtualAssetPath = virtualAssetPath;
            this.enableHttp = enableHttp;
            this.enableHttps = enableHttps;
        }

        public Uri getHttpPrefix() {
            // Always builds an http URL, whatever the enable flags say.
            return new Uri.Builder().scheme("http").authority(AUTHORITY).path(virtualAssetPath).build();
        }

        // The asset that a URL under this prefix names, or null for any other URL
        String assetFor(Uri uri) {
            boolean scheme = (enableHttp && "http".equals(uri.getScheme()))
                    || (enableHttps && "https".equals(uri.getScheme()));
            String path = uri.getPath();
            if (!scheme || !AUTHORITY.equals(uri.getAuthority()) || path == null
                    || !path.startsWith(virtualAssetPath)) {
                return null;
            }
            return assetPath + path.substring(virtualAssetPath.length());
        }
    }

    public AssetHostingDetails hostAssets(String assetPath, String virtualAssetPath,
                                          boolean enableHttp, boolean enableHttps) {
        AssetHostingDetails details = new AssetHostingDetails(assetPath, virtualAssetPath, enableHttp, enableHttps);
        hostedAssets.add(details);
        return details;
    }

    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
        return shouldInterceptRequest(request.getUrl().toString());
    }

    public WebResourceResponse shouldInterceptRequest(String url) {
        Uri uri = Uri.parse(url);
        for (AssetHostingDetails details : hostedAssets) {
            String asset = details.assetFor(uri);
            if (asset == null) {
                continue;
            }
            // Can be null for an unknown extension, and the response then carries no MIME type.
            String mimeType = URLConnection.guessContentTypeFromName(asset);
            try {
                return new WebResourceResponse(mimeType, null, context.getAssets().open(asset));
            } catch (IOException e) {
                // A URL on a hosted prefix whose asset can't be opened is answered here with a 404
                // instead of being handed back to the WebView.
                return new WebResourceResponse(mimeType, null, 404, "Not Found", null, null);
            }
        }
        // Null lets the WebView load the URL itself, as with example.com or file: URLs.
        return null;
    }
}
