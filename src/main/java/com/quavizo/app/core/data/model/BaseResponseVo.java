package com.quavizo.app.core.data.model;

import com.google.gson.JsonElement;

/**
 * The answer of every IApiService call as it arrives; the view models read it again as the VO of
 * the call, so its data is kept as parsed JSON.
 */
public class BaseResponseVo extends BaseVo {
    /**
     * Null when the answer has no data field.
     */
    private JsonElement data;
}
