/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk; the registry has only the renamed opensdk): a sign-in and billing stand-in. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
