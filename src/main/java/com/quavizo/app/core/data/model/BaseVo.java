package com.quavizo.app.core.data.model;

/**
 * What every backend answer carries: its state ("ok" when the call succeeded) and a message.
 */
public class BaseVo {
    /**
     * Any value but exactly "ok", including null, reads as not ok.
     */
    private String state;
    private String msg;

    public boolean isStateOK() {
        return "ok".equals(state);
    }

    public String getMsg() {
        return msg;
    }
}
