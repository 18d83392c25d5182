package com.lidroid.xutils.http;

public class HttpHandler<T> {
	public void cancel() { }
}
