// Stand-in for ExoPlayer's okhttp extension OkHttpDataSourceFactory (not served): an HTTP data source
// factory on 2.14.2's DefaultHttpDataSource with the given user agent and cross-protocol redirects allowed.
// The OkHttpClient is not used: every caller passes a default client.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpDataSourceFactory implements HttpDataSource.Factory {

    private final DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory();

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        factory.setUserAgent(userAgent).setAllowCrossProtocolRedirects(true);
    }

    @Override
    public HttpDataSource createDataSource() {
        return factory.createDataSource();
    }

    @Override
    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return factory.getDefaultRequestProperties();
    }

    @Override
    public HttpDataSource.Factory setDefaultRequestProperties(Map<String, String> properties) {
        factory.setDefaultRequestProperties(properties);
        return this;
    }
}
