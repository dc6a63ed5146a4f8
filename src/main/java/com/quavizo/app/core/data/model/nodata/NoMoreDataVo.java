package com.quavizo.app.core.data.model.nodata;

/**
 * The row at the end of a list that has no more pages.
 */
public class NoMoreDataVo {
}
