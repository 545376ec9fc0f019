/*
 * Converts between byte arrays and lowercase hex strings, two hex digits per byte with the high
 * nibble first. The constructor is private because only the static converters are used.
 */
package com.jaltevia.core;

/**
 *
 * 字节数组转化成十六进制字符串，十六进制字符串转化成字节数组
 */
public class HexUtil
{

	private static final String HEX_CHARS = "0123456789abcdef";

	private HexUtil()
	{
	}

	public static byte[] toByteArray(String hexString)
	{
		// Takes two chars per byte and ignores a trailing odd char: "abc" gives the single byte
		// 0xab.
		int nBytes = hexString.length() / 2;
		byte[] resArray = new byte[nBytes];
		for (int i = 0, j = 0; i < nBytes; i++)
		{
			int d1 = Character.digit(hexString.charAt(j++), 16);
			int d0 = Character.digit(hexString.charAt(j++), 16);
			resArray[i] = (byte) (((d1 << 4) | d0) & 0xff);
		}
		return resArray;
	}

	public static String toHexString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// The byte is sign-extended when shifted, and the 0x0f mask keeps only the high
			// nibble: byte 0xAB (-85) gives 'a' then 'b'.
			sb.append(HEX_CHARS.charAt((bytes[i] >>> 4) & 0x0f));
			sb.append(HEX_CHARS.charAt(bytes[i] & 0x0f));
		}
		return sb.toString();
	}
}
