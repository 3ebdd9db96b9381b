/*
 * Checked exception for HTTP request failures that can carry the response status code alongside a
 * message or a cause.
 */
package com.branerio.net;

public class HttpStatusException extends Exception
{
	/**
	 * Stays -1 unless a constructor taking statusCode is used.
	 */
	private int statusCode = -1;

	public HttpStatusException(Exception e)
	{
		super(e);
	}

	public HttpStatusException(String s)
	{
		super(s);
	}

	public HttpStatusException(String s, int statusCode)
	{
		super(s);
		this.statusCode = statusCode;
	}

	public HttpStatusException(String message, Exception e)
	{
		super(message, e);
	}

	public HttpStatusException(String message, Exception e, int statusCode)
	{
		super(message, e);
		this.statusCode = statusCode;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

}
