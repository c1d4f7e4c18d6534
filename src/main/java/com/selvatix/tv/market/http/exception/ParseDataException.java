/*
 * Checked exception that wraps whatever failed while parsing response data.
 */
package com.selvatix.tv.market.http.exception;

public class ParseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseDataException(Exception e) {
		super(e);
	}
}
