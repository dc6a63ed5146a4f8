package com.donkingliang.imageselector.entry;

import java.io.Serializable;

/**
 * Replacement for the image-selector library's image entry (no registry serves it): one image to
 * preview, under the short setter names its callers use.
 */
public class Image implements Serializable {
    int type;
    String path;
    String url;

    public void k(int type) {
        this.type = type;
    }

    public void h(String path) {
        this.path = path;
    }

    public void f(String url) {
        this.url = url;
    }

    /** The address to show: the path, else the url. */
    public String source() {
        return path != null ? path : url;
    }
}
