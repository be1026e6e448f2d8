// Stand-in for the maker's basic library Base64: base64 text of bytes or of a stream's contents.
package com.zalralix.basic.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64
{
	public static String encode(byte[] data)
	{
		return data == null ? null : java.util.Base64.getEncoder().encodeToString(data);
	}

	public static String encode(byte[] data, int offset, int length)
	{
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return encode(part);
	}

	/** Reads the stream to its end. */
	public static String encode(InputStream in) throws IOException
	{
		if (in == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return encode(out.toByteArray());
	}
}
