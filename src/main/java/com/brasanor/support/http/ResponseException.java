package com.brasanor.support.http;

/** The body is not the JSON asked for. */
public class ResponseException extends Exception {
	public ResponseException(Throwable cause) {
		super(cause);
	}
}
