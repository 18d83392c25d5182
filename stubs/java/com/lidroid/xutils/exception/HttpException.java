package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public int getExceptionCode() { return 0; }
}
