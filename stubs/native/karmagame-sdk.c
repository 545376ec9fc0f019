/*
 * Stand-in for the native library karmagame-sdk (the Java side is com.jaltevia.core.JniInterface).
 * The real library holds the Karma SDK's hidden strings and keys; this plain stand-in holds none of
 * them: init() answers false, both counts are 0 and every string getter returns null.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_jaltevia_core_JniInterface_hisoka(JNIEnv *env, jobject self, jobject context) {}

JNIEXPORT jboolean JNICALL Java_com_jaltevia_core_JniInterface_init(JNIEnv *env, jobject self) { return JNI_FALSE; }

JNIEXPORT jint JNICALL Java_com_jaltevia_core_JniInterface_getFinalStringCount(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getFinalString(JNIEnv *env, jobject self, jint index) { return NULL; }

JNIEXPORT jint JNICALL Java_com_jaltevia_core_JniInterface_getInterfaceCount(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getInterfaces(JNIEnv *env, jobject self, jint index) { return NULL; }

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCId(JNIEnv *env, jobject self) { return NULL; }

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCSt(JNIEnv *env, jobject self) { return NULL; }

JNIEXPORT void JNICALL Java_com_jaltevia_core_JniInterface_getHeroName(JNIEnv *env, jobject self, jstring name) {}

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCep(JNIEnv *env, jobject self) { return NULL; }

JNIEXPORT jstring JNICALL Java_com_jaltevia_core_JniInterface_getCdp(JNIEnv *env, jobject self) { return NULL; }
