/*
 * Turns bytes into uppercase hex text, two digits per byte, so {0x0A, 0xFF} gives 0AFF.
 */
package com.fenvofen.dvrlib.utils;

public class ByteTools {

    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
