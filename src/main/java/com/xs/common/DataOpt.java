/*
 * Byte-level helpers for device frames: a 32-bit word checksum, conversions between ints or floats
 * and 4-byte arrays, and reversing a byte array. The checksum methods and the byte-to-number
 * readers take their input little-endian, while intToByteArray and floatToBytes write big-endian.
 */
package com.xs.common;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DataOpt {
	
	//计算CheckSum
	public static byte[] calculateCRC(byte[] frame, int size)  {
		// The sum starts at the word count size and adds size little-endian 32-bit words read from
		// frame[0], so frame needs at least size * 4 bytes. Example: size 1 and bytes 01 00 00 00
		// give 1 + 1 = 2.
		int checksum = size;
		for(int i=0;i<size*4;i+=4){
		    int buf=((frame[i+3]&0xff)<<24)+((frame[i+2]&0xff)<<16)+((frame[i+1]&0xff)<<8)
		    +(frame[i]&0xff);//32位，大于高低位链接;
		    checksum+=buf;
		}
		// ~x + 1 is the two's-complement negation, so the sum plus the checksum wraps to 0; in the
		// example -2 becomes the bytes FF FF FF FE.
		checksum=~checksum+1;
		return intToByteArray(checksum);
	}
	
	//校验CheckSum
	public static int VerifyCheckSum(byte[] frame, short size)  {
		int checksum = 0;
		byte[] temp = new byte[size * 4];
	    // Unlike calculateCRC, the words are read from offset 8 and the sum starts at 0, not at
	    // size.
	    System.arraycopy(frame, 8, temp, 0, size*4);
	    for(int i=0;i<size*4;i+=4){
		    int buf=((temp[i+3]&0xff)<<24)+((temp[i+2]&0xff)<<16)+((temp[i+1]&0xff)<<8)
		    +(temp[i]&0xff);//32位，大于高低位链接;
		    checksum+=buf;
		}
		checksum=~checksum+1;
		return checksum;
	}
	
	/**
	 * Big-endian: 0x01020304 becomes 01 02 03 04.
	 */
	public static byte[] intToByteArray(int value) {
		// 由于java中存储的是补码，不管正数还是负数，强制转换成byte类型都保持不变。
		return new byte[] { (byte) (value >> 24 & 0xFF),
				(byte) (value >> 16), (byte) (value >> 8), (byte) (value) };
	}
	public static byte[] floatToBytes(float buffer){
		// ByteBuffer writes big-endian by default, so the IEEE 754 bits come out most significant
		// byte first; 1.0f becomes 3F 80 00 00.
		ByteBuffer bbuf = ByteBuffer.allocate(4);
		bbuf.putFloat(buffer);
		byte[] bBuffer = bbuf.array();
		return bBuffer;
	}
	public static String removeAllSpace(String str){
		String tmpstr =  str.replace(" ", "");
		return tmpstr;
	}
	/**
	 * Returns a new array in reverse order, for example {1, 2, 3} becomes {3, 2, 1}; an empty
	 * array gives an empty array.
	 */
	public static byte[] dataValueRollback(byte[] data){
		ArrayList<Byte> al = new ArrayList<Byte>();
		for(int i = data.length-1; i >=0; i--){
			al.add(data[i]);
		}
		byte[] buffer = new byte[al.size()];
		
		for (int i = 0; i <= buffer.length -1; i++){
			buffer[i] = al.get(i);
		}
		return buffer;		
	}
	
    public static float byteTofloat (byte[] b,int index)  
    {     
        int l;                                             
               // Builds the int little-endian from b[index] to b[index + 3], masking after each
               // step so a negative byte's sign bits do not spread into the higher bytes.
               l = b[index + 0];                                    
               l &= 0xff;                                             
               l |= ((long) b[index + 1] << 8);                      
               l &= 0xffff;                                           
               l |= ((long) b[index + 2] << 16);                     
               l &= 0xffffff;                                         
               l |= ((long) b[index + 3] << 24);                   
               return Float.intBitsToFloat(l);                       
    } 
    
  //小端模式的
    public static float BackByteTofloat (byte[] b,int index)  
    {     
        int l;                                             
               // Same little-endian assembly as byteTofloat, so both give the same result for the
               // same bytes.
               l = b[index + 0];                                    
               l &= 0xff;                                             
               l |= ((long) b[index + 1] << 8);                      
               l &= 0xffff;                                           
               l |= ((long) b[index + 2] << 16);                     
               l &= 0xffffff;                                         
               l |= ((long) b[index + 3] << 24);                   
               return Float.intBitsToFloat(l);                       
    } 
    
    
    //小端模式的
   public static int BackByteToInt (byte[] b, int index) {
       int n = 0;
       for (int i = 0; i < 4; i++) {
           // Starts with b[index + 3] and shifts it up each round, so b[index] ends up as the low
           // byte: 04 03 02 01 gives 0x01020304.
           n <<= 8;
           int temp = b[index + 3 - i] & 0xff;
           n |= temp;
       }
       return n;
   }
 
}
