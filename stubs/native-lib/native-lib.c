/*
 * Stand-in for the app's native library "native-lib", whose strings are the maker's hidden
 * endpoints and are not recovered here. It gives the endpoints of the API server stand-in
 * (stubs/server) under the setting API_SERVER_URL (default http://localhost:8080, this machine);
 * get() gives the setting API_KEY (empty when unset), which the app sends as "oklol".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring endpoint(JNIEnv *env, const char *path) {
    const char *base = getenv("API_SERVER_URL");
    char url[2048];
    snprintf(url, sizeof url, "%s%s", base && *base ? base : "http://localhost:8080", path);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL Java_com_jalvilix_tikloader_MyApplication_get(JNIEnv *env, jclass cls) {
    const char *key = getenv("API_KEY");
    return (*env)->NewStringUTF(env, key ? key : "");
}

JNIEXPORT jstring JNICALL Java_com_jalvilix_tikloader_MyApplication_getOur(JNIEnv *env, jclass cls) {
    return endpoint(env, "/post");
}

JNIEXPORT jstring JNICALL Java_com_jalvilix_tikloader_MyApplication_getUp(JNIEnv *env, jclass cls) {
    return endpoint(env, "/update");
}

JNIEXPORT jstring JNICALL Java_com_jalvilix_tikloader_MyApplication_getCount(JNIEnv *env, jclass cls) {
    return endpoint(env, "/count");
}

JNIEXPORT jstring JNICALL Java_com_jalvilix_tikloader_MyApplication_getPr(JNIEnv *env, jclass cls) {
    return endpoint(env, "/privacy");
}
