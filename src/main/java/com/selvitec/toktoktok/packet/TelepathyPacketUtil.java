/*
 * Byte helpers shared by the header and body classes: little-endian int packing, fixed-width
 * UTF-16LE text fields and joining of field arrays in order.
 */
package com.selvitec.toktoktok.packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class TelepathyPacketUtil {
	public static final String CHARSET = "UTF-16LE";
	
	/**
	 * Joins the arrays in argument order; the catch exists because OutputStream.write declares
	 * IOException.
	 */
	public static byte[] getTotalByte(byte[]...data){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			for(byte[] i : data)
				baos.write(i);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return baos.toByteArray();
	}

	/**
	 * desk only supplies the width: the encoded text is cut or zero-padded to desk.length, and
	 * desk itself is not written.
	 */
	public static byte[] stringToByte(String str, byte[] desk) {
		return Arrays.copyOf(str.getBytes(Charset.forName(CHARSET)), desk.length);
	}

	/**
	 * Text ends at the first 00 00 pair on an even offset: 41 00 42 00 00 00 decodes to "AB";
	 * without such a pair the whole array is decoded.
	 */
	public static String byteToString(byte[] data) {
		int temp = data.length;
		for(int i=0;i<data.length-1;i+=2){
			if(data[i]==0 && data[i+1] == 0){
				temp =  i;
				break;
			}
		}
		byte[] bs = Arrays.copyOfRange(data, 0, temp);
		return new String(bs, Charset.forName(CHARSET));
	}
	
	
	/**
	 * Least significant byte first: 0x01020304 becomes 04 03 02 01; desk needs at least four bytes
	 * and is returned filled.
	 */
	public static byte[] intToByte(int n,byte[] desk) {
	    desk[0] = (byte)(n >>> 0);
	    desk[0+1] = (byte)(n >>> 8);
	    desk[0+2] = (byte)(n >>> 16);
	    desk[0+3] = (byte)(n >>> 24);
	    
	    return desk;
	}
	
	public static int byteToInt(byte[] desk) {
	    return (desk[0+3] & 0xFF) << 24 | (desk[0+2] & 0xFF) << 16 | (desk[0+1] & 0xFF) << 8 | desk[0] & 0xFF;
	}
	
	/**
	 * Reads length / 4 ints, so bytes past the last full group of four are ignored.
	 */
	public static Integer[] byteToIntArray(byte[] desk){
		Integer[] temp = new Integer[desk.length/4]; 
		for (int i=0;i<temp.length;i++){
			temp[i] = TelepathyPacketUtil.byteToInt(Arrays.copyOfRange(desk, i*4,(i+1)*4));
		}
		return temp;
	}
	
	
	public static int getIntPacketType(int type, int subtype){
		return (type * 1000 +subtype);
	}

	public static String getStringPacketType(int type, int subtype){
		return ("PT-" + type + " ST-" + subtype);
	}
}
