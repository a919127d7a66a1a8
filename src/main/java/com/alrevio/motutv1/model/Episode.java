/*
 * Simple holder pairing a file id with its url; both start null and are set without checks.
 */
package com.alrevio.motutv1.model;

public class Episode {
    String fileId;
    String url;


    public String getFileId() {
        return fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
