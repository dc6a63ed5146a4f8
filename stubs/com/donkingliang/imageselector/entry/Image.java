package com.donkingliang.imageselector.entry;

import java.io.Serializable;

/**
 * Replacement for the image-selector library's image entry (no registry serves it): one image to
 * preview.
 */
public class Image implements Serializable {
    int type;
    String path;
    String url;

    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The address to show: the path, else the url. */
    public String source() {
        return path != null ? path : url;
    }
}
