/*
 * Stand-in for the game's native engine (libcocos2d.so: the cocos2d game, its renderer and its
 * network code are not to be had here). It draws nothing and plays no game. Every native of
 * com.sq.jni.jni answers plainly: 0 for the lifecycle, render, input and callback calls;
 * nativeOnExit makes nativeGetStatus nonzero until the engine is created again; nativeGfanLogin
 * keeps the uid that getUserID then returns; getServerID is server 1; gfanLoginAccount and
 * gfanRegisterAccount build the form body that the user-centre stand-in reads.
 * Each call is written to a journal that com.sq.jni.EngineJournal (stubs/device) hands to the
 * tests and the launcher, so that they see what reached the engine.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define JOURNAL_SIZE 65536
#define FN(name) JNICALL Java_com_sq_jni_jni_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char journal[JOURNAL_SIZE];
static size_t journal_len = 0;
static int status = 0;
static int user_id = 0;

static void note(const char *fmt, ...)
{
	va_list ap;
	pthread_mutex_lock(&lock);
	va_start(ap, fmt);
	int n = vsnprintf(journal + journal_len, JOURNAL_SIZE - journal_len, fmt, ap);
	va_end(ap);
	if (n > 0 && journal_len + n + 1 < JOURNAL_SIZE) {
		journal_len += n;
		journal[journal_len++] = '\n';
		journal[journal_len] = 0;
	} else {
		journal[journal_len] = 0;	/* full: the call is left out */
	}
	pthread_mutex_unlock(&lock);
}

/* Copies a Java string into buf (empty for null). */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = 0;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* Appends key=value to a form body, the value percent-encoded. */
static void field(char *body, size_t size, const char *key, const char *value)
{
	size_t len = strlen(body);
	len += snprintf(body + len, size - len, "%s%s=", len ? "&" : "", key);
	for (const unsigned char *p = (const unsigned char *)value; *p && len + 4 < size; p++) {
		if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9')
		    || strchr("-_.~", *p))
			body[len++] = *p;
		else
			len += sprintf(body + len, "%%%02X", *p);
	}
	body[len] = 0;
}

static void note_touches(const char *name, JNIEnv *env, jintArray ids, jfloatArray xs, jfloatArray ys)
{
	char line[1024];
	size_t len = snprintf(line, sizeof line, "%s(", name);
	jsize n = (*env)->GetArrayLength(env, ids);
	jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
	jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
	jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
	for (jsize i = 0; i < n && len + 64 < sizeof line; i++)
		len += snprintf(line + len, sizeof line - len, "%s%d,%.0f,%.0f", i ? ";" : "", id[i], x[i], y[i]);
	(*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
	note("%s)", line);
}

JNIEXPORT jint FN(nativeOnCreate)(JNIEnv *env, jclass c, jint w, jint h) { status = 0; note("nativeOnCreate(%d,%d)", w, h); return 0; }
JNIEXPORT jint FN(nativeOnRender)(JNIEnv *env, jclass c) { note("nativeOnRender()"); return 0; }
JNIEXPORT jint FN(nativeOnPause)(JNIEnv *env, jclass c) { note("nativeOnPause()"); return 0; }
JNIEXPORT jint FN(nativeOnDestroy)(JNIEnv *env, jclass c) { note("nativeOnDestroy()"); return 0; }
JNIEXPORT jint FN(nativeOnSize)(JNIEnv *env, jclass c, jint w, jint h) { note("nativeOnSize(%d,%d)", w, h); return 0; }
JNIEXPORT jint FN(nativeOnResume)(JNIEnv *env, jclass c) { note("nativeOnResume()"); return 0; }
JNIEXPORT jint FN(nativeGetStatus)(JNIEnv *env, jclass c) { return status; }
JNIEXPORT jint FN(nativeOnExit)(JNIEnv *env, jclass c) { status = 1; note("nativeOnExit()"); return 0; }
JNIEXPORT jint FN(nativeOnKeyDown)(JNIEnv *env, jclass c, jint key) { note("nativeOnKeyDown(%d)", key); return 0; }
JNIEXPORT jint FN(nativeOnKeyUp)(JNIEnv *env, jclass c, jint key) { note("nativeOnKeyUp(%d)", key); return 0; }
JNIEXPORT jint FN(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { note("nativeTouchesBegin(%d,%.0f,%.0f)", id, x, y); return 0; }
JNIEXPORT jint FN(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray id, jfloatArray x, jfloatArray y) { note_touches("nativeTouchesMove", env, id, x, y); return 0; }
JNIEXPORT jint FN(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { note("nativeTouchesEnd(%d,%.0f,%.0f)", id, x, y); return 0; }
JNIEXPORT jint FN(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray id, jfloatArray x, jfloatArray y) { note_touches("nativeTouchesCancel", env, id, x, y); return 0; }

JNIEXPORT jint FN(nativeSetRunPath)(JNIEnv *env, jclass c, jstring path)
{
	char p[1024];
	note("nativeSetRunPath(%s)", text(env, path, p, sizeof p));
	return 0;
}

JNIEXPORT jint FN(nativeSetProxy)(JNIEnv *env, jclass c, jstring host, jint port)
{
	char h[256];
	note("nativeSetProxy(%s,%d)", text(env, host, h, sizeof h), port);
	return 0;
}

JNIEXPORT jint FN(gfanOrder)(JNIEnv *env, jclass c, jint result) { note("gfanOrder(%d)", result); return 0; }

JNIEXPORT jint FN(nativeGfanLogin)(JNIEnv *env, jclass c, jstring uin, jstring name, jstring pass)
{
	char u[64], n[256];
	user_id = atoi(text(env, uin, u, sizeof u));
	note("nativeGfanLogin(%s,%s)", u, text(env, name, n, sizeof n));
	return 0;
}

JNIEXPORT jint FN(getServerID)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jint FN(getUserID)(JNIEnv *env, jclass c) { return user_id; }

JNIEXPORT jstring FN(gfanRegisterAccount)(JNIEnv *env, jclass c, jstring name, jstring pass, jstring email)
{
	char n[256], p[256], e[256], body[2400] = "";
	field(body, sizeof body, "username", text(env, name, n, sizeof n));
	field(body, sizeof body, "password", text(env, pass, p, sizeof p));
	field(body, sizeof body, "email", text(env, email, e, sizeof e));
	return (*env)->NewStringUTF(env, body);
}

JNIEXPORT jint FN(nativeGfanRegisterBack)(JNIEnv *env, jclass c) { note("nativeGfanRegisterBack()"); return 0; }

JNIEXPORT jstring FN(gfanLoginAccount)(JNIEnv *env, jclass c, jstring name, jstring pass)
{
	char n[256], p[256], body[1600] = "";
	field(body, sizeof body, "username", text(env, name, n, sizeof n));
	field(body, sizeof body, "password", text(env, pass, p, sizeof p));
	return (*env)->NewStringUTF(env, body);
}

JNIEXPORT jint FN(loginError)(JNIEnv *env, jclass c, jstring error)
{
	char e[512];
	note("loginError(%s)", text(env, error, e, sizeof e));
	return 0;
}

JNIEXPORT jint FN(registerError)(JNIEnv *env, jclass c, jstring error)
{
	char e[512];
	note("registerError(%s)", text(env, error, e, sizeof e));
	return 0;
}

JNIEXPORT jint FN(nativeSetPlatform)(JNIEnv *env, jclass c, jint platform) { note("nativeSetPlatform(%d)", platform); return 0; }

JNIEXPORT jint FN(gfanPayMessage)(JNIEnv *env, jclass c, jstring order, jint amount, jstring code)
{
	char o[256], s[256];
	note("gfanPayMessage(%s,%d,%s)", text(env, order, o, sizeof o), amount, text(env, code, s, sizeof s));
	return 0;
}

/* com.sq.jni.EngineJournal.take(): what reached the engine since the last take, a call a line. */
JNIEXPORT jstring JNICALL Java_com_sq_jni_EngineJournal_take(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jstring s = (*env)->NewStringUTF(env, journal);
	journal_len = 0;
	journal[0] = 0;
	pthread_mutex_unlock(&lock);
	return s;
}
