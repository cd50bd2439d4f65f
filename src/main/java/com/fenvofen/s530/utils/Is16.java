/*
 * Static helpers that turn bytes and ints into hexadecimal text. They are a table-based lowercase
 * encoder for byte arrays, two uppercase int converters that differ only in their prefix, and a
 * formatter that writes each byte with a leading " 0x"; none keeps state between calls.
 */
package com.fenvofen.s530.utils;

public class Is16 {

    /** 用于建立十六进制字符的输出 */
    public static final char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5',
                                    '6', '7', '8', '9', 'a', 'b',
                                    'c', 'd', 'e', 'f'};

    /** 
     * byte转十六进制的方法 
     * byte[]数组中的每一个元素转化为十六进制，并连接起来
     */ 
    public static String bytesToHexFun1(byte[] bytes) {

        // Each byte becomes exactly two characters, so the output is twice the input length and an
        // empty array gives an empty string; byte 10 gives "0a", and byte -1 masks to 255, which
        // gives "ff".
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for(byte b : bytes) { // 利用位运算进行转换
            //0xFF为0000000011111111  补零后则为取的低8位
            int num = b & 0xFF;
            //无符号右移4位，即取高4位的值（16进制数“0”-“f”）。
            buf[index++] = HEX_CHAR[num >>> 4];
            //和0x0f与，即取低4位的值（16进制数“0”-“f”）。
            buf[index++] = HEX_CHAR[num & 0x0F];
        }
        //转换为String并返回。
        return new String(buf);
    }

    /**
     * 整型转16进制
     */
    public static String IntToHex(int n) {
        // Twenty slots are more than the eight hex digits a 32-bit int can need.
        char[] ch = new char[20];
        int nIndex = 0;
        // Digits come out least significant first, and the loop always runs once, so 0 gives
        // "0x0"; for 26 the first pass stores 'A' (k=10, m=1), the second stores '1' (m=0), and
        // after reversal this gives "0x1A".
        while (true) {
            // Unsigned, so a negative value gives its two's complement digits.
            int m = Integer.divideUnsigned(n, 16);
            int k = Integer.remainderUnsigned(n, 16);
            if (k == 15) {
                ch[nIndex] = 'F';
            } else if (k == 14) {
                ch[nIndex] = 'E';
            } else if (k == 13) {
                ch[nIndex] = 'D';
            } else if (k == 12) {
                ch[nIndex] = 'C';
            } else if (k == 11) {
                ch[nIndex] = 'B';
            } else if (k == 10) {
                ch[nIndex] = 'A';
            } else {
                // 48 is the code of '0', so remainders 0 to 9 map to the characters '0' to '9'.
                ch[nIndex] = (char) (48 + k);
            }
            nIndex++;
            if (m == 0) {
                break;
            }
            n = m;
        }
        StringBuffer sbf = new StringBuffer();
        sbf.append(ch, 0, nIndex);
        // Reversal puts the most significant digit first.
        sbf.reverse();
        return sbf.insert(0,"0x").toString();
    }


    /**
     * 整型转16进制格式
     */
    public static String IntToHexStype(int n) {
        // Same digit loop as IntToHex but with no prefix, so 26 gives "1A" and -1 gives
        // "FFFFFFFF".
        char[] ch = new char[20];
        int nIndex = 0;
        while (true) {
            // Unsigned, so a negative value gives its two's complement digits.
            int m = Integer.divideUnsigned(n, 16);
            int k = Integer.remainderUnsigned(n, 16);
            if (k == 15) {
                ch[nIndex] = 'F';
            } else if (k == 14) {
                ch[nIndex] = 'E';
            } else if (k == 13) {
                ch[nIndex] = 'D';
            } else if (k == 12) {
                ch[nIndex] = 'C';
            } else if (k == 11) {
                ch[nIndex] = 'B';
            } else if (k == 10) {
                ch[nIndex] = 'A';
            } else {
                ch[nIndex] = (char) (48 + k);
            }
            nIndex++;
            if (m == 0) {
                break;
            }
            n = m;
        }
        StringBuffer sbf = new StringBuffer();
        sbf.append(ch, 0, nIndex);
        sbf.reverse();
        return sbf.insert(0,"").toString();
    }

    /**
     * 字节数组转换成带0x前缀的16进制字符串
     */
    public static String IntTo16(byte[] b) {
        // Each byte is masked to 0..255, padded to two lowercase digits and preceded by " 0x", so
        // {1, -1} gives " 0x01 0xff", leading space included.
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += " 0x"+hex;
        }
        return ret;
    }


}
