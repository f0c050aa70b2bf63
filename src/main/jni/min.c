/*
 * libmin: the native calls of com.zenmerix.zenmerix.
 * A file is encrypted by a fixed transform of every byte (XOR with MIN_MASK), which is its own
 * inverse, so decrypting gives back exactly the bytes that were encrypted. No key comes from Java.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MIN_MASK 0xA5
#define HUA ".hua"

/* Writes the transformed bytes of src to dest; 1 on success, else 0 and no dest is left. */
static int transform(const char *src, const char *dest)
{
	FILE *in = fopen(src, "rb");
	if (in == NULL)
		return 0;
	FILE *out = fopen(dest, "wb");
	if (out == NULL) {
		fclose(in);
		return 0;
	}
	unsigned char buf[8192];
	size_t n;
	int ok = 1;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		for (size_t i = 0; i < n; i++)
			buf[i] ^= MIN_MASK;
		if (fwrite(buf, 1, n, out) != n) {
			ok = 0;
			break;
		}
	}
	if (ferror(in))
		ok = 0;
	fclose(in);
	if (fclose(out) != 0)
		ok = 0;
	if (!ok)
		remove(dest);
	return ok;
}

/* path + ".hua" in a new buffer, or NULL */
static char *hua_path(const char *path)
{
	char *hua = malloc(strlen(path) + sizeof HUA);
	if (hua != NULL) {
		strcpy(hua, path);
		strcat(hua, HUA);
	}
	return hua;
}

JNIEXPORT jboolean JNICALL Java_com_zenmerix_zenmerix_minset(JNIEnv *env, jclass cls, jstring srcfile)
{
	const char *src = (*env)->GetStringUTFChars(env, srcfile, NULL);
	if (src == NULL)
		return JNI_FALSE;
	char *dest = hua_path(src);
	int ok = dest != NULL && transform(src, dest);
	free(dest);
	(*env)->ReleaseStringUTFChars(env, srcfile, src);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zenmerix_zenmerix_unminset(JNIEnv *env, jclass cls, jstring srcfile, jstring destfile)
{
	const char *src = (*env)->GetStringUTFChars(env, srcfile, NULL);
	if (src == NULL)
		return JNI_FALSE;
	const char *dest = (*env)->GetStringUTFChars(env, destfile, NULL);
	char *hua = hua_path(src);
	int ok = dest != NULL && hua != NULL && transform(hua, dest);
	free(hua);
	if (dest != NULL)
		(*env)->ReleaseStringUTFChars(env, destfile, dest);
	(*env)->ReleaseStringUTFChars(env, srcfile, src);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zenmerix_zenmerix_removefile(JNIEnv *env, jclass cls, jstring srcfile)
{
	const char *src = (*env)->GetStringUTFChars(env, srcfile, NULL);
	if (src == NULL)
		return JNI_FALSE;
	int ok = remove(src) == 0;
	(*env)->ReleaseStringUTFChars(env, srcfile, src);
	return ok ? JNI_TRUE : JNI_FALSE;
}
