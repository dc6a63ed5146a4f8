package com.quavizo.app.core.data.model.nodata;

/**
 * The row at the end of a game list that leads on to the next tab.
 */
public class NextTabDataVo {
}
