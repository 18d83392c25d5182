/* Stand-in for xUtils 2's ResponseInfo: the downloaded result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public T result;
}
