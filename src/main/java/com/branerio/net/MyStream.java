/*
 * Static helpers that turn text into in-memory byte streams. Trim reads a stream line by line,
 * drops the empty lines and returns the remaining lines joined without line breaks.
 */
package com.branerio.net;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyStream
{
	public static ByteArrayInputStream Trim(InputStream inputStream)
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		String         line;
		StringBuffer   b = new StringBuffer();
		b.setLength(0);
		try
		{
			// drop empty lines and join the rest without line breaks
			while ((line = in.readLine()) != null)
			{
				if (!line.equals(""))
				{
					b.append(line);
				}
			}
		} catch (IOException e)
		{
			// A read error is only logged, and the lines read before it are still returned.
			e.printStackTrace();
		}
		return ToStream(b.toString());
	}

	public static ByteArrayInputStream ToStream(String str)
	{
		return new ByteArrayInputStream(str.getBytes());
	}
}
