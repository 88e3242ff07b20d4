/*
 * Stand-in for libCrypt.so (the native side of com.obnolio.libcore.util.Crypt), which is not in the
 * tree. encrypt_data(dateline, data, length) signs a request: the lowercase hex MD5 (RFC 1321) of
 * the decimal dateline, a ':' and the first length characters of data (as UTF-8). The build
 * compiles it with gcc into target/native/libCrypt.so.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ROTL(x, c) (((x) << (c)) | ((x) >> (32 - (c))))

static void md5(const unsigned char *msg, size_t len, unsigned char out[16]) {
	static const int s[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
		5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
		4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
		6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};
	uint32_t K[64], h[4] = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
	size_t total = ((len + 8) / 64 + 1) * 64, off;
	unsigned char *buf = calloc(total, 1);
	uint64_t bits = (uint64_t) len * 8;
	int i;
	for (i = 0; i < 64; i++) {
		K[i] = (uint32_t) (fabs(sin(i + 1.0)) * 4294967296.0);
	}
	memcpy(buf, msg, len);
	buf[len] = 0x80;
	for (i = 0; i < 8; i++) {
		buf[total - 8 + i] = (unsigned char) (bits >> (8 * i));
	}
	for (off = 0; off < total; off += 64) {
		uint32_t w[16], a = h[0], b = h[1], c = h[2], d = h[3], f, t;
		int g;
		for (i = 0; i < 16; i++) {
			const unsigned char *p = buf + off + 4 * i;
			w[i] = p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
		}
		for (i = 0; i < 64; i++) {
			if (i < 16) {
				f = (b & c) | (~b & d); g = i;
			} else if (i < 32) {
				f = (d & b) | (~d & c); g = (5 * i + 1) % 16;
			} else if (i < 48) {
				f = b ^ c ^ d; g = (3 * i + 5) % 16;
			} else {
				f = c ^ (b | ~d); g = (7 * i) % 16;
			}
			t = d; d = c; c = b;
			b = b + ROTL(a + f + K[i] + w[g], s[i]);
			a = t;
		}
		h[0] += a; h[1] += b; h[2] += c; h[3] += d;
	}
	free(buf);
	for (i = 0; i < 16; i++) {
		out[i] = (unsigned char) (h[i / 4] >> (8 * (i % 4)));
	}
}

JNIEXPORT jstring JNICALL Java_com_obnolio_libcore_util_Crypt_encrypt_1data(JNIEnv *env, jclass cls,
		jlong dateline, jstring data, jlong length) {
	jsize n = data == NULL ? 0 : (*env)->GetStringLength(env, data);
	char head[24], hex[33];
	unsigned char digest[16];
	size_t headLen, dataLen;
	unsigned char *msg;
	int i;
	if (length >= 0 && length < n) {
		n = (jsize) length;
	}
	headLen = (size_t) snprintf(head, sizeof head, "%lld:", (long long) dateline);
	dataLen = n == 0 ? 0 : (size_t) (*env)->GetStringUTFLength(env, data) + 4;
	msg = calloc(headLen + dataLen + 1, 1);
	memcpy(msg, head, headLen);
	if (n > 0) {
		(*env)->GetStringUTFRegion(env, data, 0, n, (char *) msg + headLen);
	}
	md5(msg, headLen + strlen((char *) msg + headLen), digest);
	free(msg);
	for (i = 0; i < 16; i++) {
		snprintf(hex + 2 * i, 3, "%02x", digest[i]);
	}
	return (*env)->NewStringUTF(env, hex);
}
