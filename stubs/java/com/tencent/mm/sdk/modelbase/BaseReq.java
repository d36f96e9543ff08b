/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   common type of the requests given to IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller-chosen id of the request. */
    public String transaction;
}
