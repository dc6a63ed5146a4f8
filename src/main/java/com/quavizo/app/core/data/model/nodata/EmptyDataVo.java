package com.quavizo.app.core.data.model.nodata;

/**
 * The row a list shows when it has no data: the image to show.
 */
public class EmptyDataVo {
    /**
     * A drawable resource id, e.g. R.mipmap.img_empty_data_2.
     */
    private final int imageRes;

    public EmptyDataVo(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
