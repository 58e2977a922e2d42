/*
 * Receives the HTTP status, or -1, after CacheUploader posts a cache file.
 */
package us.melretix.bearing.core;

public interface UploadCallback {
    public void onStatus(int status);
}
