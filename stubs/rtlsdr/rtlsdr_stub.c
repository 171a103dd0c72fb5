/*
 * Stand-in for the RTL-SDR hardware: the rtlsdr-native library that
 * org.obdarex.radiosky.hardware.RtlSdrDevice calls. It keeps the frequency, sample rate and gain
 * it was set to and fills reads with unsigned 8-bit I/Q samples that it generates: noise plus a
 * tone an eighth of the sample rate above the centre, so a spectrum has a peak.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>

#define MAX_DEVICES 8
#define FIRST_HANDLE 2 /* RtlSdrDevice uses 0 for closed and 1 for its simulation */

struct device {
    int open;
    int fd;
    jlong frequency;
    jint sample_rate;
    jint gain_tenth_db;
    double phase;
    uint32_t seed;
};

static struct device devices[MAX_DEVICES];

static struct device *lookup(jlong handle) {
    jlong index = handle - FIRST_HANDLE;
    if (index < 0 || index >= MAX_DEVICES || !devices[index].open) return NULL;
    return &devices[index];
}

JNIEXPORT jlong JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeOpen(JNIEnv *env, jobject thiz, jint fd) {
    if (fd < 0) return 0;
    for (int i = 0; i < MAX_DEVICES; i++) {
        if (!devices[i].open) {
            devices[i] = (struct device) {1, fd, 100000000, 2048000, 0, 0.0, 12345u + (uint32_t) i};
            return FIRST_HANDLE + i;
        }
    }
    return 0;
}

JNIEXPORT void JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeClose(JNIEnv *env, jobject thiz, jlong handle) {
    struct device *dev = lookup(handle);
    if (dev) dev->open = 0;
}

JNIEXPORT jint JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeSetFrequency(JNIEnv *env, jobject thiz,
                                                                  jlong handle, jlong frequency) {
    struct device *dev = lookup(handle);
    if (!dev || frequency <= 0) return -1;
    dev->frequency = frequency;
    return 0;
}

JNIEXPORT jint JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeSetSampleRate(JNIEnv *env, jobject thiz,
                                                                   jlong handle, jint rate) {
    struct device *dev = lookup(handle);
    if (!dev || rate <= 0) return -1;
    dev->sample_rate = rate;
    return 0;
}

JNIEXPORT jint JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeSetGain(JNIEnv *env, jobject thiz,
                                                             jlong handle, jint gain) {
    struct device *dev = lookup(handle);
    if (!dev) return -1;
    dev->gain_tenth_db = gain;
    return 0;
}

/* Uniform noise in [-1, 1) from a linear congruential generator. */
static double noise(struct device *dev) {
    dev->seed = dev->seed * 1664525u + 1013904223u;
    return (dev->seed >> 8) / 8388608.0 - 1.0;
}

static jbyte to_u8(double v) {
    double s = 127.5 + v;
    if (s < 0) s = 0;
    if (s > 255) s = 255;
    return (jbyte) (uint8_t) s;
}

JNIEXPORT jint JNICALL
Java_org_obdarex_radiosky_hardware_RtlSdrDevice_nativeReadSync(JNIEnv *env, jobject thiz,
                                                              jlong handle, jbyteArray buffer,
                                                              jint length) {
    struct device *dev = lookup(handle);
    if (!dev || length <= 0 || length > (*env)->GetArrayLength(env, buffer)) return -1;
    jbyte *out = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (out == NULL) return -1;

    /* More gain, a louder tone; 0 (auto) gives the middle of the range. Over 0..50 dB its peak
     * stays between about -36 and -25 dBFS, above a noise floor near -60 dBFS. */
    double amplitude = 4.0 + (dev->gain_tenth_db > 0 ? dev->gain_tenth_db / 50.0 : 5.0);
    double step = 2.0 * M_PI / 8.0; /* an eighth of the sample rate per sample */
    for (jint i = 0; i + 1 < length; i += 2) {
        out[i] = to_u8(amplitude * cos(dev->phase) + 8.0 * noise(dev));
        out[i + 1] = to_u8(amplitude * sin(dev->phase) + 8.0 * noise(dev));
        dev->phase = fmod(dev->phase + step, 2.0 * M_PI);
    }
    (*env)->ReleaseByteArrayElements(env, buffer, out, 0);
    return length - (length % 2);
}
