/* Stand-in for the game helper's native library (libsygamehelper.cy.so): it only has to load;
 * the work of its Java class com.ssy185.sdk.gamehelper.Jni is done by that class's stand-in. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
