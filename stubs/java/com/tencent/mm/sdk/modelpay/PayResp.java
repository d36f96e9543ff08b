/* Stand-in for the old WeChat open SDK (com.tencent.mm.sdk), which no registry serves:
   answer to a payment. The stand-in never sends one: no payment is ever made. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
