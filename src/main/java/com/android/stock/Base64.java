package com.android.stock;

/**
 * Standard Base64 alphabet with '=' padding. Encoded output contains no line breaks.
 */
public class Base64 {

    // constants

    private static final String lineSeparator =  
    	System.getProperty("line.separator"); 

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static final char[] encodeTable = new char[64];
    static {
	// fill digits into encode table
	int i = 0;
	for (char c = 'A'; c <= 'Z'; c++)
	    encodeTable[i++] = c;
	for (char c = 'a'; c <= 'z'; c++)
	    encodeTable[i++] = c;
	for (char c = '0'; c <= '9'; c++)
	    encodeTable[i++] = c;
	encodeTable[i++] = '+';
	encodeTable[i++] = '/';
    }

    // Mapping table from Base64 characters to 6-bit nibbles.
    private static final byte[] decodeTable = new byte[128]; 
    static {
	// Characters outside the alphabet map to -1, which decodeRange rejects.
	for (int i = 0; i < decodeTable.length; i++)
	    decodeTable[i] = -1;
	for (int i = 0; i < 64; i++)
	    decodeTable[encodeTable[i]] = (byte)i;
    }


    // decoding

    // Translates the specified Base64 string into a sequence of bytes.
    public static byte[] decodeString(String s) {
	return decodeChars(s.toCharArray());
    }
    
    // Translates the specified character array of Base64 data
    // into a byte array.
    public static byte[] decodeChars(char[] in) {
	return decodeRange(in, 0, in.length);
    }

    // Translates the specified range of the given character array
    // of Base64 data into a byte array.
    public static byte[] decodeRange(char[] in, int iOff, int iLen) {
	// Check special case
	if (iLen % 4 != 0)
	    throw new IllegalArgumentException(
		"Length of Base64 encoded input string is not a multiple of 4.");
	// Padding is stripped after the length check: "QUI=" gives iLen 3 and oLen 2.
	while (iLen > 0 && in[iOff+iLen-1] == '=')
	    iLen--;
	int oLen = (iLen*3) / 4;
	byte[] out = new byte[oLen];
	
	// Core decoding loop.
	int ip = iOff;
	int iEnd = iOff + iLen;
	int op = 0;
	while (ip < iEnd) {
	    int i0 = in[ip++];
	    int i1 = in[ip++];
	    // A missing third or fourth character decodes as 'A', which is zero. The oLen checks below
	    // then drop the extra bytes.
	    int i2 = ip < iEnd ? in[ip++] : 'A';
	    int i3 = ip < iEnd ? in[ip++] : 'A';
	    // Characters above 127 are rejected before they can index the 128-entry table.
	    if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
		throw new IllegalArgumentException(
		    "Illegal character in Base64 encoded data.");
	    byte b0 = decodeTable[i0];
	    byte b1 = decodeTable[i1];
	    byte b2 = decodeTable[i2];
	    byte b3 = decodeTable[i3];
	    if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
		throw new IllegalArgumentException(
		    "Illegal character in Base64 encoded data.");
	    int o0 = ( b0 <<2) | (b1>>>4);
	    int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
	    int o2 = ((b2 & 3)<<6) | b3;
	    out[op++] = (byte)o0;
	    if (op<oLen) out[op++] = (byte)o1;
	    if (op<oLen) out[op++] = (byte)o2;
	}
	return out;
    }


    public static String decodeToString(String s) {
    	// Bytes become text in the platform default charset.
    	return new String(decodeString(s));
    }


    // encoding

    // Translates the specified byte array into a Base64 string.
    public static char[] encode(byte[] in) {
	return encodeRange(in, 0, in.length);
    }

    // Translates the specified range of the specified byte array
    // into Base64 character array.
    public static char[] encodeRange(byte[] in, int iOff, int iLen) {
	// For example, 5 bytes give oDataLen 7 and oLen 8, so one '=' is added.
	int oDataLen = (iLen*4+2)/3;       // output length without padding
	int oLen = ((iLen+2)/3)*4;         // output length including padding
	char[] out = new char[oLen];

	// Core encoding loop.
	int ip = iOff;
	int iEnd = iOff + iLen;
	int op = 0;
	while (ip < iEnd) {
	    // & 0xff turns each signed byte into a value from 0 to 255.
	    int i0 = in[ip++] & 0xff;
	    int i1 = ip < iEnd ? in[ip++] & 0xff : 0;
	    int i2 = ip < iEnd ? in[ip++] & 0xff : 0;
	    int o0 = i0 >>> 2;
	    int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
	    int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
	    int o3 = i2 & 0x3f;
	    out[op++] = encodeTable[o0];
	    out[op++] = encodeTable[o1];
	    out[op] = op < oDataLen ? encodeTable[o2] : '=';
	    op++;
	    out[op] = op < oDataLen ? encodeTable[o3] : '=';
	    op++;
	}
	return out;
    }


    public static String encodeToString(String s) {
    	// getBytes uses the platform default charset.
    	String result =new String(encode(s.getBytes()));
    	
    	return result;
    }

}
