/*
 * Native side of com.android.cloudgame.utils.YuvUtils (library "yuv-utils"), on libyuv.
 * I420 frames are packed planes: Y (stride w), then U and V (stride (w+1)/2, (h+1)/2 rows).
 * NV12/NV21 are Y followed by interleaved chroma (stride w). RGBA is R, G, B, A in memory,
 * which libyuv calls ABGR. Conversions return libyuv's result (0 on success), or -1 when a
 * buffer cannot be addressed.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

#include <libyuv/convert.h>
#include <libyuv/convert_from_argb.h>
#include <libyuv/planar_functions.h>
#include <libyuv/rotate.h>
#include <libyuv/scale.h>

#ifdef __ANDROID__
#include <android/hardware_buffer.h>
#include <android/hardware_buffer_jni.h>
#endif

#define JNI_FN(name) Java_com_android_cloudgame_utils_YuvUtils_##name

/* Address of a direct ByteBuffer, NULL for null, heap or unreachable buffers. */
static uint8_t *addr(JNIEnv *env, jobject buf) {
    return buf ? (uint8_t *) (*env)->GetDirectBufferAddress(env, buf) : NULL;
}

static uint8_t *lock_array(JNIEnv *env, jbyteArray array) {
    return array ? (uint8_t *) (*env)->GetPrimitiveArrayCritical(env, array, NULL) : NULL;
}

static void unlock_array(JNIEnv *env, jbyteArray array, uint8_t *data) {
    if (data) {
        (*env)->ReleasePrimitiveArrayCritical(env, array, data, 0);
    }
}

/* Plane pointers and strides of a packed I420 frame of w x h at base. */
typedef struct {
    uint8_t *y, *u, *v;
    int stride_y, stride_uv;
} I420Planes;

static I420Planes i420_planes(uint8_t *base, int w, int h) {
    I420Planes p;
    p.stride_y = w;
    p.stride_uv = (w + 1) / 2;
    p.y = base;
    p.u = base + (size_t) w * h;
    p.v = p.u + (size_t) p.stride_uv * ((h + 1) / 2);
    return p;
}

/* Writes height rows of width bytes, stride apart; returns the bytes written or -1. */
static int write_rows(JNIEnv *env, jstring file_name, const uint8_t *data, long stride,
                      long width, int height, jboolean append) {
    if (!file_name || !data) {
        return -1;
    }
    const char *path = (*env)->GetStringUTFChars(env, file_name, NULL);
    if (!path) {
        return -1;
    }
    FILE *f = fopen(path, append ? "ab" : "wb");
    (*env)->ReleaseStringUTFChars(env, file_name, path);
    if (!f) {
        return -1;
    }
    long written = 0;
    for (int row = 0; row < height; row++) {
        size_t n = fwrite(data + row * stride, 1, (size_t) width, f);
        written += (long) n;
        if (n != (size_t) width) {
            break;
        }
    }
    if (fclose(f) != 0 || written != width * height) {
        return -1;
    }
    return (int) written;
}

JNIEXPORT jint JNICALL JNI_FN(nativeRGBAToI420)(JNIEnv *env, jclass clazz, jobject rgba,
        jint width, jint height, jint dst_width, jobject i420, jboolean invert) {
    uint8_t *src = addr(env, rgba);
    uint8_t *dst = addr(env, i420);
    if (!src || !dst) {
        return -1;
    }
    I420Planes d = i420_planes(dst, dst_width, height);
    return ABGRToI420(src, width * 4, d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv,
                      width, invert ? -height : height);
}

JNIEXPORT jint JNICALL JNI_FN(nativeRGBAToNV12)(JNIEnv *env, jclass clazz, jobject rgba,
        jint width, jint height, jint dst_width, jobject nv12, jboolean invert) {
    uint8_t *src = addr(env, rgba);
    uint8_t *dst = addr(env, nv12);
    if (!src || !dst) {
        return -1;
    }
    return ABGRToNV12(src, width * 4, dst, dst_width, dst + (size_t) dst_width * height,
                      dst_width, width, invert ? -height : height);
}

JNIEXPORT jint JNICALL JNI_FN(nativeNV21ToNV12)(JNIEnv *env, jclass clazz, jbyteArray nv21,
        jbyteArray nv12, jint width, jint height) {
    uint8_t *src = lock_array(env, nv21);
    uint8_t *dst = lock_array(env, nv12);
    int ret = -1;
    if (src && dst) {
        size_t y_size = (size_t) width * height;
        ret = NV21ToNV12(src, width, src + y_size, width, dst, width, dst + y_size, width,
                         width, height);
    }
    unlock_array(env, nv12, dst);
    unlock_array(env, nv21, src);
    return ret;
}

JNIEXPORT jint JNICALL JNI_FN(nativeNV21ToI420)(JNIEnv *env, jclass clazz, jbyteArray nv21,
        jbyteArray i420, jint width, jint height) {
    uint8_t *src = lock_array(env, nv21);
    uint8_t *dst = lock_array(env, i420);
    int ret = -1;
    if (src && dst) {
        I420Planes d = i420_planes(dst, width, height);
        ret = NV21ToI420(src, width, src + (size_t) width * height, width,
                         d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, width, height);
    }
    unlock_array(env, i420, dst);
    unlock_array(env, nv21, src);
    return ret;
}

/* Black means every sampled pixel below 20; algo_type 1 samples every 4th row and column. */
JNIEXPORT jboolean JNICALL JNI_FN(nativeIsGrayFullBlack)(JNIEnv *env, jclass clazz,
        jbyteArray gray, jint width, jint height, jint algo_type) {
    uint8_t *src = lock_array(env, gray);
    if (!src) {
        return JNI_FALSE;
    }
    int step = algo_type == 1 ? 4 : 1;
    jboolean black = JNI_TRUE;
    for (int y = 0; y < height && black; y += step) {
        const uint8_t *row = src + (size_t) y * width;
        for (int x = 0; x < width; x += step) {
            if (row[x] >= 20) {
                black = JNI_FALSE;
                break;
            }
        }
    }
    unlock_array(env, gray, src);
    return black;
}

/* color is an ARGB int; pixels are R, G, B, A bytes. */
JNIEXPORT jboolean JNICALL JNI_FN(nativeIsRGBASingleColor)(JNIEnv *env, jclass clazz,
        jobject rgba, jint width, jint height, jint color) {
    const uint8_t *src = addr(env, rgba);
    if (!src) {
        return JNI_FALSE;
    }
    uint32_t c = (uint32_t) color;
    uint8_t want[4] = {(uint8_t) (c >> 16), (uint8_t) (c >> 8), (uint8_t) c, (uint8_t) (c >> 24)};
    size_t count = (size_t) width * height;
    for (size_t i = 0; i < count; i++, src += 4) {
        if (src[0] != want[0] || src[1] != want[1] || src[2] != want[2] || src[3] != want[3]) {
            return JNI_FALSE;
        }
    }
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL JNI_FN(nativeI420Mirror)(JNIEnv *env, jclass clazz, jobject i420,
        jbyteArray out, jint width, jint height) {
    uint8_t *src = addr(env, i420);
    if (!src) {
        return -1;
    }
    uint8_t *dst = lock_array(env, out);
    if (!dst) {
        return -1;
    }
    I420Planes s = i420_planes(src, width, height);
    I420Planes d = i420_planes(dst, width, height);
    int ret = I420Mirror(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv,
                         d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, width, height);
    unlock_array(env, out, dst);
    return ret;
}

/* Rotates planes of a w x h frame into the packed I420 frame dst (h x w for 90 and 270). */
static int rotate(const uint8_t *y, int stride_y, const uint8_t *u, int stride_u,
                  const uint8_t *v, int stride_v, uint8_t *dst, int width, int height,
                  int rotation) {
    int swap = rotation == 90 || rotation == 270;
    I420Planes d = i420_planes(dst, swap ? height : width, swap ? width : height);
    return I420Rotate(y, stride_y, u, stride_u, v, stride_v, d.y, d.stride_y, d.u, d.stride_uv,
                      d.v, d.stride_uv, width, height, (enum RotationMode) rotation);
}

JNIEXPORT jint JNICALL JNI_FN(nativeI420Rotate)(JNIEnv *env, jclass clazz, jobject i420,
        jobject out, jint width, jint height, jint rotation) {
    uint8_t *src = addr(env, i420);
    uint8_t *dst = addr(env, out);
    if (!src || !dst) {
        return -1;
    }
    I420Planes s = i420_planes(src, width, height);
    return rotate(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv, dst, width, height,
                  rotation);
}

JNIEXPORT jint JNICALL JNI_FN(nativeI420RotateByteBuffer)(JNIEnv *env, jclass clazz,
        jobject y_buf, jobject u_buf, jobject v_buf, jobject out, jint width, jint height,
        jint rotation) {
    int stride_uv = (width + 1) / 2;
    uint8_t *y = addr(env, y_buf), *u = addr(env, u_buf), *v = addr(env, v_buf);
    uint8_t *dst = addr(env, out);
    if (!y || !u || !v || !dst) {
        return -1;
    }
    return rotate(y, width, u, stride_uv, v, stride_uv, dst, width, height, rotation);
}

JNIEXPORT jint JNICALL JNI_FN(nativeI420RotateByteBufferWithStride)(JNIEnv *env, jclass clazz,
        jobject y_buf, jint y_stride, jobject u_buf, jint u_stride, jobject v_buf, jint v_stride,
        jobject out, jint width, jint height, jint rotation) {
    uint8_t *y = addr(env, y_buf), *u = addr(env, u_buf), *v = addr(env, v_buf);
    uint8_t *dst = addr(env, out);
    if (!y || !u || !v || !dst) {
        return -1;
    }
    return rotate(y, y_stride, u, u_stride, v, v_stride, dst, width, height, rotation);
}

JNIEXPORT jint JNICALL JNI_FN(nativeI420Scale)(JNIEnv *env, jclass clazz, jobject src_i420,
        jobject dst_i420, jint src_width, jint src_height, jint dst_width, jint dst_height) {
    uint8_t *src = addr(env, src_i420);
    uint8_t *dst = addr(env, dst_i420);
    if (!src || !dst) {
        return -1;
    }
    I420Planes s = i420_planes(src, src_width, src_height);
    I420Planes d = i420_planes(dst, dst_width, dst_height);
    return I420Scale(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv, src_width, src_height,
                     d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, dst_width, dst_height,
                     kFilterBox);
}

/* Centres the source in a black dst frame; the offsets are rounded down to even. */
JNIEXPORT jint JNICALL JNI_FN(nativeI420Padding)(JNIEnv *env, jclass clazz, jobject src_i420,
        jobject dst_i420, jint src_width, jint src_height, jint dst_width, jint dst_height) {
    uint8_t *src = addr(env, src_i420);
    uint8_t *dst = addr(env, dst_i420);
    if (!src || !dst || src_width > dst_width || src_height > dst_height) {
        return -1;
    }
    I420Planes s = i420_planes(src, src_width, src_height);
    I420Planes d = i420_planes(dst, dst_width, dst_height);
    int ret = I420Rect(d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, 0, 0,
                       dst_width, dst_height, 0, 128, 128);
    if (ret != 0) {
        return ret;
    }
    int x = ((dst_width - src_width) / 2) & ~1;
    int y = ((dst_height - src_height) / 2) & ~1;
    return I420Copy(s.y, s.stride_y, s.u, s.stride_uv, s.v, s.stride_uv,
                    d.y + (size_t) y * d.stride_y + x, d.stride_y,
                    d.u + (size_t) (y / 2) * d.stride_uv + x / 2, d.stride_uv,
                    d.v + (size_t) (y / 2) * d.stride_uv + x / 2, d.stride_uv,
                    src_width, src_height);
}

JNIEXPORT jint JNICALL JNI_FN(nativeDumpByteBuffer)(JNIEnv *env, jclass clazz, jstring file_name,
        jobject byte_buffer, jlong offset, jlong size, jboolean append) {
    uint8_t *data = addr(env, byte_buffer);
    return write_rows(env, file_name, data ? data + offset : NULL, 0, (long) size, 1, append);
}

JNIEXPORT jint JNICALL JNI_FN(nativeDumpImageBuffer)(JNIEnv *env, jclass clazz,
        jstring file_name, jobject byte_buffer, jint stride, jint width, jint height,
        jboolean append) {
    return write_rows(env, file_name, addr(env, byte_buffer), stride, width, height, append);
}

#ifdef __ANDROID__
/*
 * Locks an RGBA HardwareBuffer for CPU reading. Returns its pixels, or NULL when the buffer
 * is missing, not 4-byte RGBA, or cannot be locked.
 */
static const uint8_t *lock_hardware_buffer(JNIEnv *env, jobject hardware_buffer,
                                           AHardwareBuffer **out, AHardwareBuffer_Desc *desc) {
    AHardwareBuffer *buffer =
            hardware_buffer ? AHardwareBuffer_fromHardwareBuffer(env, hardware_buffer) : NULL;
    if (!buffer) {
        return NULL;
    }
    AHardwareBuffer_describe(buffer, desc);
    if (desc->format != AHARDWAREBUFFER_FORMAT_R8G8B8A8_UNORM
            && desc->format != AHARDWAREBUFFER_FORMAT_R8G8B8X8_UNORM) {
        return NULL;
    }
    void *pixels = NULL;
    if (AHardwareBuffer_lock(buffer, AHARDWAREBUFFER_USAGE_CPU_READ_OFTEN, -1, NULL,
                             &pixels) != 0) {
        return NULL;
    }
    *out = buffer;
    return pixels;
}
#endif

/* Converts the buffer into an I420 (nv12 0) or NV12 (nv12 1) frame of its own size. */
static int hardware_buffer_to_yuv(JNIEnv *env, jobject hardware_buffer, jobject dst_buf,
                                  int nv12) {
#ifdef __ANDROID__
    uint8_t *dst = addr(env, dst_buf);
    AHardwareBuffer *buffer;
    AHardwareBuffer_Desc desc;
    const uint8_t *src = dst ? lock_hardware_buffer(env, hardware_buffer, &buffer, &desc) : NULL;
    if (!src) {
        return -1;
    }
    int w = (int) desc.width, h = (int) desc.height, stride = (int) desc.stride * 4;
    int ret;
    if (nv12) {
        ret = ABGRToNV12(src, stride, dst, w, dst + (size_t) w * h, w, w, h);
    } else {
        I420Planes d = i420_planes(dst, w, h);
        ret = ABGRToI420(src, stride, d.y, d.stride_y, d.u, d.stride_uv, d.v, d.stride_uv, w, h);
    }
    AHardwareBuffer_unlock(buffer, NULL);
    return ret;
#else
    (void) env;
    (void) hardware_buffer;
    (void) dst_buf;
    (void) nv12;
    return -1;
#endif
}

JNIEXPORT jint JNICALL JNI_FN(nativeHardwareBufferToI420)(JNIEnv *env, jclass clazz,
        jobject hardware_buffer, jobject i420) {
    return hardware_buffer_to_yuv(env, hardware_buffer, i420, 0);
}

JNIEXPORT jint JNICALL JNI_FN(nativeHardwareBufferToNV12)(JNIEnv *env, jclass clazz,
        jobject hardware_buffer, jobject nv12) {
    return hardware_buffer_to_yuv(env, hardware_buffer, nv12, 1);
}

/* Writes the buffer's RGBA rows (width * 4 bytes each, without row padding). */
JNIEXPORT void JNICALL JNI_FN(nativeDumpHardwareBuffer)(JNIEnv *env, jclass clazz,
        jobject hardware_buffer, jstring file_name, jboolean append) {
#ifdef __ANDROID__
    AHardwareBuffer *buffer;
    AHardwareBuffer_Desc desc;
    const uint8_t *src = lock_hardware_buffer(env, hardware_buffer, &buffer, &desc);
    if (src) {
        write_rows(env, file_name, src, (long) desc.stride * 4, (long) desc.width * 4,
                   (int) desc.height, append);
        AHardwareBuffer_unlock(buffer, NULL);
    }
#else
    (void) env;
    (void) hardware_buffer;
    (void) file_name;
    (void) append;
#endif
}
