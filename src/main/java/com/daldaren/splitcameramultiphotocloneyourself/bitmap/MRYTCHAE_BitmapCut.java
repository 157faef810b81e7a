/*
 * Cuts one bitmap into a grid of equal pieces, listed row by row from the top left, with the given
 * gap left between neighbours; every overload ends in the five-argument createImagePieces, the
 * nine-grid ones with a 3 by 3 grid.
 */
package com.daldaren.splitcameramultiphotocloneyourself.bitmap;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class MRYTCHAE_BitmapCut {

    /**
     * 截取Bitmap ，得到3 * 3的碎片数组
     */
    public static List<Bitmap> getNineGridImage(Bitmap bitmap) {
        return createImagePieces(bitmap, 3, 3, 0, 0);
    }

    /**
     * 截取Bitmap ，得到3 * 3的碎片数组, 设置离原位置有间距
     */
    public static List<Bitmap> getNineGridImage(Bitmap bitmap, int margin) {
        return createImagePieces(bitmap, 3, 3, margin, margin);
    }

    /**
     * 截取Bitmap ，得到 xPiece * yPiece 的碎片数组
     */
    public static List<Bitmap> createImagePieces(Bitmap bitmap, int xPiece, int yPiece) {
        return createImagePieces(bitmap, xPiece, yPiece, 0, 0);
    }

    /**
     * 截取Bitmap ，得到 xPiece * yPiece 的碎片数组, 设置离原位置有间距
     */
    public static List<Bitmap> createImagePieces(final Bitmap bitmap, int xPiece, int yPiece, final int xMargin, final int yMargin) {
        final List<Bitmap> mItemBitmaps = new ArrayList<>(xPiece * yPiece);
        // 每个碎片的宽高 （这里有可能有一些误差）
        int pieceWidth = (bitmap.getWidth() - (xPiece - 1) * xMargin) / xPiece;
        int pieceHeight = (bitmap.getHeight() - (yPiece - 1) * yMargin) / yPiece;


        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                // With those numbers the pieces start at x = 0, 35 and 70.
                int x = j * (pieceWidth + xMargin);
                int y = i * (pieceHeight + yMargin);
                Bitmap bm = Bitmap.createBitmap(bitmap, x, y, pieceWidth, pieceHeight);
                mItemBitmaps.add(bm);
            }
        }
        return mItemBitmaps;
    }

}
