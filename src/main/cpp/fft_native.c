/*
 * Native FFT for org.obdarex.radiosky.dsp.FftProcessor: an iterative radix-2 FFT over
 * interleaved I/Q floats, written in natural bin order and divided by the size, so that a
 * full-scale tone comes out near 0 dB and the caller's powers are relative to full scale.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT jint JNICALL
Java_org_obdarex_radiosky_dsp_FftProcessor_nativePerformFft(JNIEnv *env, jobject thiz,
                                                           jfloatArray input, jfloatArray output,
                                                           jint size) {
    /* Only power-of-two sizes that both arrays can hold are handled. */
    if (size <= 0 || (size & (size - 1)) != 0) return 1;
    if ((*env)->GetArrayLength(env, input) < 2 * size ||
        (*env)->GetArrayLength(env, output) < 2 * size) return 2;

    jfloat *out = (*env)->GetFloatArrayElements(env, output, NULL);
    if (out == NULL) return 3;
    (*env)->GetFloatArrayRegion(env, input, 0, 2 * size, out);

    /* Bit-reversal permutation */
    for (int i = 1, j = 0; i < size; i++) {
        int bit = size >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            jfloat re = out[2 * i], im = out[2 * i + 1];
            out[2 * i] = out[2 * j];
            out[2 * i + 1] = out[2 * j + 1];
            out[2 * j] = re;
            out[2 * j + 1] = im;
        }
    }

    /* Butterflies, X[k] = sum x[n] e^(-2 pi i k n / N) */
    for (int len = 2; len <= size; len <<= 1) {
        double angle = -2.0 * M_PI / len;
        for (int start = 0; start < size; start += len) {
            for (int k = 0; k < len / 2; k++) {
                double wr = cos(angle * k), wi = sin(angle * k);
                int a = 2 * (start + k), b = 2 * (start + k + len / 2);
                double tr = wr * out[b] - wi * out[b + 1];
                double ti = wr * out[b + 1] + wi * out[b];
                out[b] = (jfloat) (out[a] - tr);
                out[b + 1] = (jfloat) (out[a + 1] - ti);
                out[a] = (jfloat) (out[a] + tr);
                out[a + 1] = (jfloat) (out[a + 1] + ti);
            }
        }
    }

    for (int i = 0; i < 2 * size; i++) out[i] /= size;

    (*env)->ReleaseFloatArrayElements(env, output, out, 0);
    return 0;
}
