/*
 * Bitmap helpers: one converts a raw Y-plane-plus-UV-plane byte frame to an ARGB_8888 bitmap, the
 * other scales a bitmap to a target size with a Matrix.
 */
package com.fenvofen.s530.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapTools {
    public static Bitmap rawByteArray2RGBABitmap2(byte[] data, int width, int height) {
        int cutwidth = width - 32;//右侧32列不输出
        // frameSize is the Y plane length and the UV plane starts right after it, so data must
        // hold at least 2 * width * height bytes.
        int frameSize = width * height;
        int rgb[] = new int[cutwidth * height];
        for (int j = 0; j < height; j++) {
            int yp = j * width;
            for (int i = 0; i < cutwidth; i++) {
                int y = data[yp + i] & 0xff;
                // UV 平面与 Y 平面同高，每两个像素共用一组 U、V
                int uvp = yp + frameSize + i / 2 * 2;
                int u = data[uvp] & 0xff;
                int v = data[uvp + 1] & 0xff;
                // The clamp to 16 and the 1.164, 1.596, 0.813, 0.391 and 2.018 factors are the
                // BT.601 limited-range YUV-to-RGB conversion; for example y=16, u=v=128 gives
                // black (0,0,0).
                if (y < 16)
                    y = 16;
                float yf = (y - 16) * 1.164f;
                v -= 128;
                float vf = v;
                int r = (int) (1.596f * vf + yf);
                u -= 128;
                float uf = u;
                int g = (int) (yf - vf * 0.813f - 0.391f * uf);
                int b = (int) (yf + uf * 2.018f);
                if (r < 0)
                    r = 0;
                else if (r > 255)
                    r = 255;
                if (g < 0)
                    g = 0;
                else if (g > 255)
                    g = 255;
                if (b < 0)
                    b = 0;
                else if (b > 255)
                    b = 255;
                // -16777216 is 0xFF000000, the opaque alpha byte; r, g and b are already clamped
                // to 0..255, so the additions cannot carry between channels.
                rgb[j * cutwidth + i] = -16777216 + (r << 16) + (g << 8) + b;
            }
        }

        // The bitmap is cutwidth wide, so a 192x90 input gives a 160x90 bitmap.
        Bitmap bmp =  Bitmap.createBitmap(cutwidth, height,
                Bitmap.Config.ARGB_8888);


        bmp.setPixels(rgb, 0/* offset */, cutwidth /* stride */, 0, 0, cutwidth,
                height);
        return bmp;
    }

    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
    }
}
