/*
 * Static helpers for byte arrays. Each slicing method walks the whole source array and copies into
 * a ByteArrayOutputStream only the indices that pass its range test. Bounds outside the array
 * therefore give a shorter or empty result instead of an exception. The class also compares arrays
 * element by element, renders them as hex text, and joins any number of arrays in argument order.
 */
package cn.uo86.gpsvweixin;

import java.io.ByteArrayOutputStream;

/**
 * 获取字节数组
 */
public final class SB {

    /**
     * 获取截取的字节数组 从索引截取
     * 
     * @param source
     * @param beginIndex     从0开始
     * @return
     */
    public static byte[] subByte(Byte[] source, int beginIndex) {
        // Takes boxed Bytes, each unboxed when written. Example: a source of length 5 with
        // beginIndex 3 gives the last two bytes, and beginIndex 5 or more gives an empty array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < source.length; i++) {
            if (i >= beginIndex) {
                baos.write(source[i]);
            }

        }
        return baos.toByteArray();

    }    
    
    /**
     * 获取截取的字节数组 截取到某索引
     * 
     * @param source
     * @param endIndex     到endIndex-1结束 
     * @return
     */
    public static byte[] leftByte(byte[] source, int endIndex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < source.length; i++) {
            if (i < endIndex) {
                baos.write(source[i]);
            }

        }
        return baos.toByteArray();

    }

    /**
     * 获取截取的字节数组
     * 
     * @param source
     * @param beginIndex
     * @param endIndex
     * @return
     */
    public static byte[] subByte(byte[] source, int beginIndex, int endIndex) {
        // beginIndex is inclusive and endIndex exclusive. When endIndex is not greater than
        // beginIndex no index passes the test, and the result is empty.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < source.length; i++) {
            if (i >= beginIndex && i < endIndex) {
                baos.write(source[i]);
            }
        }
        return baos.toByteArray();
    }

    /**
     * 获取截取的字节数组
     * 
     * @param source
     * @param beginIndex
     *            从索引index开始
     * @param length
     *            长度
     * @return
     */
    public static byte[] midByte(byte[] source, int beginIndex, int length) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < source.length; i++) {
            // Example: beginIndex 2 and length 3 copy indices 2, 3 and 4. If the array ends
            // sooner, fewer bytes come back.
            if (i >= beginIndex && i < beginIndex + length) {
                baos.write(source[i]);
            }
        }
        return baos.toByteArray();
    }

    /**
     * 判断两个字节数组是否相同
     * 
     * @param b1
     * @param b2
     * @return
     */
    public static boolean compare(byte[] b1, byte[] b2) {
        boolean result = false;
        // Arrays of different length are unequal without looking at their contents, and two empty
        // arrays count as equal.
        if (b1.length == b2.length) {
            for (int i = 0; i < b1.length; i++) {
                if (b1[i] != b2[i]) {
                    return result;
                }
            }
            result = true;
        }

        return result;

    }

    /**
     * 根据byte数组，生成16进制字符串(例如：23 45 AF 4E)。 each byte followed by a space, with periodic line breaks
     * 
     * @return 16进制字符串
     */
    public static String toHexString(byte[] source) {

        String temp = "";

        for (int i = 0; i < source.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 prints as FF.
            // After every 16th byte, a newline follows the trailing space.
            temp += String.format("%02X", source[i] & 0xFF);
            temp += " ";
            if ((i + 1) % 16 == 0) {
                temp += "\n";
            }
        }
        return temp;
    }
    
    /**
     * 追加多个字节
     * 
     * @param arg 字节对象
     * @return
     */
    public static byte[] appendByte(byte[]...arg)
    {
            ByteArrayOutputStream storeBuf = new ByteArrayOutputStream();

            for(int i=0;i<arg.length;i++) {
                for (int y = 0; y < arg[i].length;y++){
                   storeBuf.write(arg[i][y]);
                }   
            }
            return storeBuf.toByteArray();
    }        
      
}
