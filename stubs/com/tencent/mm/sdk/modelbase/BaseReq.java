/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the registry has only the renamed opensdk): a sign-in and billing stand-in. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
