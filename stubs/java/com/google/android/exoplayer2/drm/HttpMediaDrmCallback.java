// Stand-in for com.google.android.exoplayer2.drm.HttpMediaDrmCallback of the maker's shrunk
// ExoPlayer build: posts key requests to the license URL with the key-request properties as
// headers, and provisioning requests to the URL the request names.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HttpMediaDrmCallback {
    private final String licenseUrl;
    private final DefaultHttpDataSourceFactory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String licenseUrl, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.licenseUrl = licenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        // Null names or values are stored here, while ExoPlayer's setKeyRequestProperty rejects
        // them with a NullPointerException.
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        Map<String, String> headers;
        synchronized (keyRequestProperties) {
            headers = new HashMap<>(keyRequestProperties);
        }
        // Always posts to the URL given at construction and never reads uuid; ExoPlayer prefers
        // the URL the request carries and fails on an empty one.
        return post(licenseUrl, request.getData(), headers);
    }

    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request)
            throws MediaDrmCallbackException {
        String url = request.getDefaultUrl() + "&signedRequest=" + new String(request.getData());
        return post(url, new byte[0], new HashMap<>());
    }

    private byte[] post(String url, byte[] body, Map<String, String> headers) throws MediaDrmCallbackException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("User-Agent", dataSourceFactory.getUserAgent());
            // Always octet-stream here; ExoPlayer sends text/xml with a SOAPAction header for
            // PlayReady and application/json for ClearKey.
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    response.write(buffer, 0, n);
                }
            }
            return response.toByteArray();
        } catch (IOException e) {
            throw new MediaDrmCallbackException("request to " + url + " failed", e);
        }
    }
}
