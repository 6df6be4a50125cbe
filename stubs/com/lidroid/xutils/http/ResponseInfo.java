/* Stand-in for xUtils 2's ResponseInfo (not in the registry): the body of a response. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
