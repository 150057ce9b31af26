/*
 * Exposes image format conversion, mirroring, rotation, scaling, padding, solid-color checks and
 * buffer dumping, all implemented in the native library yuv-utils. The static block loads that
 * library when the class is first initialized, before any method can run. If loading fails, class
 * initialization throws and every later use of the class fails. Each public method passes its
 * arguments unchanged to one private native method and returns its result. Buffer sizes, formats
 * and the meaning of the return codes are therefore decided on the native side.
 */
package com.android.cloudgame.utils;

import android.hardware.HardwareBuffer;

import java.nio.ByteBuffer;

public class YuvUtils {
    static {
        // Loads libyuv-utils.so by its short name; a library missing for the running ABI makes
        // this throw UnsatisfiedLinkError.
        System.loadLibrary("yuv-utils");
    }

    /**
     * I420 is planar: a full Y plane, then U and V planes at quarter size each. A 1280x720 frame
     * therefore needs 921600 + 230400 + 230400 = 1382400 bytes, which is width*height*3/2.
     */
    public static int rgbaToI420(ByteBuffer rgba, int width, int height,
                                 int dst_width, ByteBuffer i420, boolean invert) {
        return nativeRGBAToI420(rgba, width, height, dst_width, i420, invert);
    }

    public static int hardwareBufferToI420(HardwareBuffer hardwareBuffer, ByteBuffer i420) {
        return nativeHardwareBufferToI420(hardwareBuffer, i420);
    }

    /**
     * 将NV21格式数据转换为NV12格式
     *
     */
    public static int NV21ToNV12(byte[] nv21,
                                 byte[] nv12,
                                 int width,
                                 int height) {
        // NV21 and NV12 both store a full Y plane followed by interleaved chroma, V before U in
        // NV21 and U before V in NV12. For the same even size both arrays are width*height*3/2
        // bytes, and only the order of the chroma bytes changes.
        return nativeNV21ToNV12(nv21, nv12, width, height);
    }

    public static int NV21ToI420(byte[] nv21,
                                 byte[] I420,
                                 int width,
                                 int height){
        // Same input as above, but the chroma is split into a separate U plane followed by a V
        // plane, as I420 lays it out.
        return nativeNV21ToI420(nv21,I420,width,height);
    }
    public static void dumpHardwareBuffer(HardwareBuffer hardwareBuffer,
                                          String fileName, boolean append) {
        nativeDumpHardwareBuffer(hardwareBuffer, fileName, append);
    }

    public static boolean isGrayFullBlack(byte[] gray,
                                          int width, int height, int algoType) {
        return nativeIsGrayFullBlack(gray, width, height, algoType);
    }

    public static boolean isRGBASingleColor(ByteBuffer rgba,
                                            int width, int height, int color) {
        return nativeIsRGBASingleColor(rgba, width, height, color);
    }

    /**
     * I420 图像镜像翻转
     *
     * @param i420 原始图像数据
     * @param out 输出图像数据
     * @param width 图像宽度
     * @param height 图像高度
     */
    public static int i420Mirror(ByteBuffer i420, byte[] out, int width, int height) {
        return nativeI420Mirror(i420, out, width, height);
    }

    /**
     * I420 视频旋转
     *
     * @param i420 原始图像数据
     * @param out 输出图像数据
     * @param width 图像宽度
     * @param height 图像高度
     * @param rotation 旋转方向 例如 0， 90， 180 270
     */
    public static int i420Rotate(ByteBuffer i420, ByteBuffer out,
                                 int width, int height, int rotation) {
        // For 90 and 270 the output frame is height wide and width tall, so a 1280x720 input
        // becomes 720x1280 with the same byte count.
        return nativeI420Rotate(i420, out, width, height, rotation);
    }

    public static int i420Rotate(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                                 ByteBuffer out, int width, int height, int rotation) {
        // Overload for planes held in separate buffers; unlike the next overload it takes no
        // strides.
        return nativeI420RotateByteBuffer(yBuffer, uBuffer, vBuffer, out, width, height, rotation);
    }

    public static int i420Rotate(ByteBuffer yBuffer, int yStride,
                                 ByteBuffer uBuffer, int uStride,
                                 ByteBuffer vBuffer, int vStride,
                                 ByteBuffer out, int width, int height, int rotation) {
        // A stride is the byte distance from one row to the next and can exceed the plane width
        // when rows are padded. Passing the width in place of a larger stride shifts every row
        // after the first.
        return nativeI420RotateByteBufferWithStride(yBuffer, yStride, uBuffer, uStride,
                vBuffer, vStride, out, width, height, rotation);
    }

    /**
     * I420 视频缩放
     */
    public static int i420Scale(ByteBuffer srcBuffer, ByteBuffer dstBuffer,
                                int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return nativeI420Scale(srcBuffer, dstBuffer, srcWidth, srcHeight, dstWidth, dstHeight);
    }

    /**
     * I420 视频补边
     */
    public static int i420Padding(ByteBuffer srcBuffer, ByteBuffer dstBuffer,
                                  int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return nativeI420Padding(srcBuffer, dstBuffer, srcWidth, srcHeight, dstWidth, dstHeight);
    }
    public static int dumpByteBuffer(String fileName, ByteBuffer byteBuffer,
                                     long offset, long size, boolean append) {
        return nativeDumpByteBuffer(fileName, byteBuffer, offset, size, append);
    }

    public static int dumpImageBuffer(String fileName, ByteBuffer byteBuffer,
                                      int stride, int width, int height, boolean append) {
        return nativeDumpImageBuffer(fileName, byteBuffer, stride, width, height, append);
    }

    public static int rgbaToNV12(ByteBuffer rgba, int width, int height,
                                 int dst_width, ByteBuffer nv12, boolean invert) {
        // NV12 counterpart of rgbaToI420 with the same parameters. The output is a Y plane
        // followed by interleaved U and V, width*height*3/2 bytes in all.
        return nativeRGBAToNV12(rgba, width, height, dst_width, nv12, invert);
    }

    public static int hardwareBufferToNV12(HardwareBuffer hardwareBuffer, ByteBuffer nv12) {
        return nativeHardwareBufferToNV12(hardwareBuffer, nv12);
    }
    /**
     * Bodies live in yuv-utils. Renaming one of these, changing its parameter types or moving this
     * class breaks its binding to the library.
     */
    private static native int nativeRGBAToI420(ByteBuffer rgba, int width, int height,
                                               int dstWidth, ByteBuffer i420, boolean invert);
    private static native int nativeHardwareBufferToI420(HardwareBuffer hardwareBuffer,
                                                         ByteBuffer i420);
    private static native int nativeNV21ToNV12(byte[] nv21, byte[] nv12, int width, int height);
    private static native int nativeNV21ToI420(byte[] nv21, byte[] I420, int width, int height);
    private static native void nativeDumpHardwareBuffer(HardwareBuffer hardwareBuffer,
                                                        String fileName, boolean append);
    private static native boolean nativeIsGrayFullBlack(byte[] gray, int width,
                                                        int height, int algo_type);
    private static native boolean nativeIsRGBASingleColor(ByteBuffer rgba,
                                                          int width, int height, int color);
    private static native int nativeI420Mirror(ByteBuffer I420,
                                               byte[] dstI420, int width, int height);
    private static native int nativeI420Rotate(ByteBuffer I420, ByteBuffer dstI420,
                                               int width, int height, int rotation);
    private static native int nativeI420RotateByteBuffer(ByteBuffer yBuffer,
                                                         ByteBuffer uBuffer, ByteBuffer vBuffer,
                                                         ByteBuffer dstI420, int width,
                                                         int height, int rotation);
    private static native int nativeI420RotateByteBufferWithStride(ByteBuffer yBuffer, int yStride,
                                                         ByteBuffer uBuffer, int uStride,
                                                         ByteBuffer vBuffer, int vStride,
                                                         ByteBuffer dstI420, int width,
                                                         int height, int rotation);
    private static native int nativeI420Scale(ByteBuffer srcI420, ByteBuffer dstI420,
                                              int srcWidth, int srcHeight,
                                              int dstWidth, int dstHeight);
    private static native int nativeI420Padding(ByteBuffer srcI420, ByteBuffer dstI420,
                                                int srcWidth, int srcHeight,
                                                int dstWidth, int dstHeight);
    private static native int nativeDumpByteBuffer(String fileName, ByteBuffer byteBuffer,
                                                   long offset, long size, boolean append);
    private static native int nativeDumpImageBuffer(String fileName, ByteBuffer byteBuffer,
                                                    int stride, int width, int height, boolean append);

    private static native int nativeRGBAToNV12(ByteBuffer rgba, int width, int height,
                                               int dstWidth, ByteBuffer nv12, boolean invert);
    private static native int nativeHardwareBufferToNV12(HardwareBuffer hardwareBuffer,
                                                         ByteBuffer nv12);
}
