/*
 * Keeps each text in the app's cache directory, in a file named by the MD5 of its key. The text is
 * stored after a decimal version and a newline. get and getVersion each read the whole file and
 * split it at the first newline. A missing or unreadable file reads as null text and version 0.
 */
package com.branerio.base;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * The server's replies kept on disk, one file per request url: the first line holds the reply's
 * version, the rest is the reply.
 */
public class FileCacheManager
{
	public String get(String key)
	{
		String text = read(key);
		// The split is at the first newline, which save writes right after the version, so
		// newlines inside the body are kept.
		return text == null ? null : text.substring(text.indexOf('\n') + 1);
	}

	public int getVersion(String key)
	{
		String text = read(key);
		// A first line that isn't a number makes parseInt throw NumberFormatException.
		return text == null ? 0 : Integer.parseInt(text.substring(0, text.indexOf('\n')));
	}

	public void save(String key, String json, int version)
	{
		try
		{
			// Replaces any earlier file for the key. On failure the error is only printed, and the
			// caller gets no sign of it.
			OutputStream out = new FileOutputStream(getFile(key));
			out.write((version + "\n" + json).getBytes("UTF-8"));
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private String read(String key)
	{
		File file = getFile(key);
		if (!file.exists())
		{
			return null;
		}
		try
		{
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private File getFile(String key)
	{
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x pads the digest to 32 hex digits, so a hash starting with zero bytes still
			// gives a name of fixed length.
			String name = String.format("%032x", new BigInteger(1, md5));
			return new File(FBReaderApplication.mContext.getCacheDir(), name);
		}
		catch (Exception e)
		{
			// MD5 and UTF-8 are available on every Java platform, so this mostly turns checked
			// exceptions into an unchecked one.
			throw new RuntimeException(e);
		}
	}
}
