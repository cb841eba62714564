/*
 * Stand-in for the native game core, libgame.so (see README). It plays no game: each call that
 * CDUtil hands to the game is logged with android.util.Log under the tag "game", e.g. "paidOk 7 -1".
 */
#include <jni.h>
#include <stdio.h>

static void logGame(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_hz_game_cd_CDUtil_nPaidOk(JNIEnv *env, jclass cls, jint purchaseIndex, jint billIndex)
{
	char text[64];
	snprintf(text, sizeof text, "paidOk %d %d", purchaseIndex, billIndex);
	logGame(env, text);
}

JNIEXPORT void JNICALL Java_com_hz_game_cd_CDUtil_nAddCrystals(JNIEnv *env, jclass cls, jint count)
{
	char text[64];
	snprintf(text, sizeof text, "addCrystals %d", count);
	logGame(env, text);
}

JNIEXPORT void JNICALL Java_com_hz_game_cd_CDUtil_nResumeGame(JNIEnv *env, jclass cls)
{
	logGame(env, "resumeGame");
}
