// Stand-in for danikula's AndroidVideoCache proxy (com.danikula.videocache.HttpProxyCacheServer), not the library's code.
// It caches nothing: getProxyUrl hands back the original URL, which the player opens directly.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void shutdown() {
    }
}
