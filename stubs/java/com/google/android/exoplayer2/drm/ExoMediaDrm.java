// Stand-in for com.google.android.exoplayer2.drm.ExoMediaDrm of the maker's shrunk ExoPlayer build:
// only its key and provisioning requests, which a license callback posts to a server.
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm {
    /**
     * Carries only the data; ExoPlayer's KeyRequest also has a license server URL and a request
     * type.
     */
    final class KeyRequest {
        private final byte[] data;

        public KeyRequest(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    final class ProvisionRequest {
        private final byte[] data;
        private final String defaultUrl;

        public ProvisionRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }
}
