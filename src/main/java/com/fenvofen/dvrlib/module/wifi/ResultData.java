package com.fenvofen.dvrlib.module.wifi;

/**
 * One reply frame's JSON body as received from the cam.
 */
public class ResultData {
    private int length;
    private byte[] bytes;
    private String msg;

    public ResultData(int length, byte[] bytes, String msg) {
        this.length = length;
        this.bytes = bytes;
        this.msg = msg;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
