package com.brasanor.support.http;

/** The connection failed or the status was not 200. */
public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
