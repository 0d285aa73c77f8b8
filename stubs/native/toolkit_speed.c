/* Stand-in for the toolkit's native speed library (libtoolkit_speed.so): the native methods of
 * com.mirezo.speed.SpeedNative. No time function of the process is hooked: it keeps speed,
 * enabled, lib path, debug and hook type, and reports Cocos status bits only for the engine
 * symbols it really finds in the process. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define STATUS_SCHEDULER_SYMBOL_FOUND 0x01
#define STATUS_LUA_ENGINE_FOUND 0x04
#define STATUS_BATTLE_PATCH_UNAVAILABLE 0x20
#define STATUS_FRAME_DT_DISABLED 0x40
#define METHOD_NATIVE_SCHEDULER 0x01
#define METHOD_BATTLE_PATCH 0x04
#define METHOD_FRAME_DT 0x08

static float speed = 1.0f;
static int enabled = 0;
static int debug = 0;
static int hook_type = 0;
static char lib_path[1024];

#define LOG(...) do { if (debug) { fprintf(stderr, "[toolkit_speed] " __VA_ARGS__); fputc('\n', stderr); } } while (0)

static double real_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

JNIEXPORT jint JNICALL Java_com_mirezo_speed_SpeedNative_nInstallHook(JNIEnv *env, jobject self, jint type) {
    hook_type = type;
    LOG("installHook type=%d libPath=%s", type, lib_path);
    return 0;
}

JNIEXPORT jfloat JNICALL Java_com_mirezo_speed_SpeedNative_nSetSpeed(JNIEnv *env, jobject self, jfloat value) {
    speed = value;
    LOG("setSpeed %f", value);
    return speed;
}

JNIEXPORT jboolean JNICALL Java_com_mirezo_speed_SpeedNative_nSetEnabled(JNIEnv *env, jobject self, jboolean on) {
    enabled = on ? 1 : 0;
    LOG("setEnabled %d", enabled);
    return enabled ? JNI_TRUE : JNI_FALSE;
}

static int found(const char *symbol) {
    return dlsym(RTLD_DEFAULT, symbol) != NULL;
}

/* No game scheduler object is reachable from here (a found symbol is not one), so nothing is applied. */
JNIEXPORT jboolean JNICALL Java_com_mirezo_speed_SpeedNative_nApplyCocosSchedulerTimeScale(JNIEnv *env, jobject self,
        jfloat scale, jboolean on) {
    LOG("applyCocosSchedulerTimeScale %f on=%d", scale, on);
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_mirezo_speed_SpeedNative_nApplyCocosStrategy(JNIEnv *env, jobject self,
        jfloat scale, jboolean on, jint flags) {
    int status = 0;
    int lua = found("luaL_loadstring");
    if ((flags & METHOD_NATIVE_SCHEDULER) && found("_ZN7cocos2d9Scheduler12setTimeScaleEf")) {
        status |= STATUS_SCHEDULER_SYMBOL_FOUND;
    }
    if (lua) status |= STATUS_LUA_ENGINE_FOUND;
    if ((flags & METHOD_BATTLE_PATCH) && !lua) status |= STATUS_BATTLE_PATCH_UNAVAILABLE;
    if (flags & METHOD_FRAME_DT) status |= STATUS_FRAME_DT_DISABLED;
    LOG("applyCocosStrategy scale=%f on=%d flags=%d status=%d", scale, on, flags, status);
    return status;
}

JNIEXPORT void JNICALL Java_com_mirezo_speed_SpeedNative_nSetDebugLogEnabled(JNIEnv *env, jobject self, jboolean on) {
    debug = on ? 1 : 0;
    LOG("debug log on");
}

JNIEXPORT void JNICALL Java_com_mirezo_speed_SpeedNative_nSetLibPath(JNIEnv *env, jobject self, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL) return;
    strncpy(lib_path, chars, sizeof(lib_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    LOG("setLibPath %s", lib_path);
}

JNIEXPORT jlong JNICALL Java_com_mirezo_speed_SpeedNative_nGetTime(JNIEnv *env, jobject self) {
    return (jlong) real_ms();
}
