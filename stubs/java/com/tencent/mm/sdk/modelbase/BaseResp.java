/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   common type of WeChat's answers. The stand-in never sends any answer. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 = ok, other values = failed/cancelled. */
    public int errCode;
    public String errStr;
}
