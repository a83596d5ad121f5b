/* Stand-in for the game's native engine, a host that is not this project's: reports each native call
 * as one line, its name and arguments, to RAVM.onEngineLine. Types: i int, b boolean, o object. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *strName, const char *strTypes, ...) {
    char strLine[16384];
    int n = snprintf(strLine, sizeof strLine, "%s(", strName);
    va_list args;
    va_start(args, strTypes);
    for (const char *t = strTypes; *t && n < (int) sizeof strLine; ++t) {
        const char *strSep = t == strTypes ? "" : ", ";
        if (*t == 'o') {
            jobject object = va_arg(args, jobject);
            jstring text = object ? (*env)->CallObjectMethod(env, object,
                (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), "toString", "()Ljava/lang/String;")) : NULL;
            const char *strText = text ? (*env)->GetStringUTFChars(env, text, NULL) : "null";
            n += snprintf(strLine + n, sizeof strLine - n, "%s%s", strSep, strText);
            if (text) (*env)->ReleaseStringUTFChars(env, text, strText);
        } else {
            int value = va_arg(args, int);
            if (*t == 'b') n += snprintf(strLine + n, sizeof strLine - n, "%s%s", strSep, value ? "true" : "false");
            else n += snprintf(strLine + n, sizeof strLine - n, "%s%d", strSep, value);
        }
    }
    va_end(args);
    if (n < (int) sizeof strLine - 1) snprintf(strLine + n, sizeof strLine - n, ")");
    jclass game = (*env)->FindClass(env, "com/gravity/RAGAVM_us/RAVM");
    (*env)->CallStaticVoidMethod(env, game, (*env)->GetStaticMethodID(env, game, "onEngineLine", "(Ljava/lang/String;)V"),
                                 (*env)->NewStringUTF(env, strLine));
}

#define FN(cls, name, ...) JNIEXPORT void JNICALL Java_com_dravirio_platform_##cls##_##name(JNIEnv *env, jobject self, __VA_ARGS__)

FN(GPPlatformManager, nativeSetContext, jobject context, jobject manager) { report(env, "nativeSetContext", "oo", context, manager); }
FN(GPPlatformManager, nativeDispatchKeyEvent, jint delegate, jint keyCode) { report(env, "nativeDispatchKeyEvent", "ii", delegate, keyCode); }
FN(GPFacebookServices, nativeSignInFBServiceFailed, jint delegate, jboolean clicked, jstring message) {
    report(env, "nativeSignInFBServiceFailed", "ibo", delegate, clicked, message);
}
FN(GPFacebookServices, nativeSignInFBServiceSuccessed, jint delegate, jstring userInfo) {
    report(env, "nativeSignInFBServiceSuccessed", "io", delegate, userInfo);
}
FN(GPFacebookServices, nativeSingOutFBServiceSuccessed, jint delegate) { report(env, "nativeSingOutFBServiceSuccessed", "i", delegate); }
FN(GPGooglePlayServices, nativeSignInGPGameFailed, jint delegate, jboolean clicked, jstring message) {
    report(env, "nativeSignInGPGameFailed", "ibo", delegate, clicked, message);
}
FN(GPGooglePlayServices, nativeSignInGPGameSuccessed, jint delegate, jstring playerInfo) {
    report(env, "nativeSignInGPGameSuccessed", "io", delegate, playerInfo);
}
FN(GPGooglePlayServices, nativeSingOutGPGameSuccessed, jint delegate) { report(env, "nativeSingOutGPGameSuccessed", "i", delegate); }
FN(GPInAppBilling, nativePurchaseFailed, jint delegate, jint requestCode, jstring errorInfo) {
    report(env, "nativePurchaseFailed", "iio", delegate, requestCode, errorInfo);
}
FN(GPInAppBilling, nativePurchaseSuccessed, jint delegate, jstring info, jstring type, jstring json, jstring signature) {
    report(env, "nativePurchaseSuccessed", "ioooo", delegate, info, type, json, signature);
}
