/*
 * libligscanner: the native bridge between the public Kotlin API (tw.com.renritia.sdk.scanner.LiGScanner
 * and its relay internal.LiGCallback) and com.altavio.lightidlib.engine.AltavioManager.
 * Status codes of AltavioManager are SdkException.StatusCode ordinals, which are also the first 17
 * ScannerStatusListener.Status ordinals; SupportCallback.Status SUPPORTED/UNSUPPORTED/UNKNOWN map to
 * SDK_SUPPORTED/SDK_NOT_SUPPORTED/SDK_UNKNOWN_SUPPORTED (17, 18, 19).
 * Every entry point is a native method called from Java, so each brings its own JNIEnv.
 */
#include <jni.h>
#include <pthread.h>

#define SDK_SUPPORTED 17

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject statusListener, resultListener, application; /* global refs */
static jboolean initialized, running;
static volatile jint lastReported = -1; /* the last ordinal sent to the status listener */

static jclass managerCls, callbackCls, lightIdCls, vectorCls, infoCls, qcmCls;
static jobjectArray statuses; /* ScannerStatusListener.Status.values() */
static jstring uuidKey;       /* AltavioProperty.UUID */
static jmethodID initAltavio, isSDKSupport, startM, stopM, releaseAltavio, getProperty;
static jmethodID callbackInit, onScannerStatus, onScannerResult, lightIdInit, vectorInit;
static jmethodID ordinal, listSize, listGet;
static jmethodID getQcmPosX, getQcmPosY, getRotation, getTranslation, getValue1, getValue2, getValue3;
static jfieldID altavioF, xF, yF, zF, statusF, timeDetectionF, timeNetworkDecodeF, isDetectedF;

static jclass globalClass(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = local ? (*env)->NewGlobalRef(env, local) : NULL;
    (*env)->DeleteLocalRef(env, local);
    return global;
}

/* Classes are looked up here, where FindClass uses the class loader of LiGScanner. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    managerCls = globalClass(env, "com/altavio/lightidlib/engine/AltavioManager");
    callbackCls = globalClass(env, "tw/com/renritia/sdk/scanner/internal/LiGCallback");
    lightIdCls = globalClass(env, "tw/com/renritia/sdk/scanner/LightID");
    vectorCls = globalClass(env, "tw/com/renritia/sdk/scanner/LightID$Vector3");
    infoCls = globalClass(env, "com/altavio/lightidlib/engine/AltavioInfo");
    qcmCls = globalClass(env, "com/altavio/lightidlib/engine/QCMVector3");
    jclass statusCls = (*env)->FindClass(env, "tw/com/renritia/sdk/scanner/ScannerStatusListener$Status");
    jclass listenerCls = (*env)->FindClass(env, "tw/com/renritia/sdk/scanner/ScannerStatusListener");
    jclass resultCls = (*env)->FindClass(env, "tw/com/renritia/sdk/scanner/ScannerResultListener");
    jclass propertyCls = (*env)->FindClass(env, "com/altavio/lightidlib/engine/AltavioProperty");
    jclass enumCls = (*env)->FindClass(env, "java/lang/Enum");
    jclass listCls = (*env)->FindClass(env, "java/util/List");
    if (!managerCls || !callbackCls || !lightIdCls || !vectorCls || !infoCls || !qcmCls || !statusCls
            || !listenerCls || !resultCls || !propertyCls || !enumCls || !listCls) return JNI_ERR;

    jmethodID values = (*env)->GetStaticMethodID(env, statusCls,
            "values", "()[Ltw/com/renritia/sdk/scanner/ScannerStatusListener$Status;");
    statuses = (*env)->NewGlobalRef(env, (*env)->CallStaticObjectMethod(env, statusCls, values));
    jfieldID uuid = (*env)->GetStaticFieldID(env, propertyCls, "UUID", "Ljava/lang/String;");
    uuidKey = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, propertyCls, uuid));

    initAltavio = (*env)->GetStaticMethodID(env, managerCls, "initAltavio", "(Landroid/app/Application;)I");
    isSDKSupport = (*env)->GetStaticMethodID(env, managerCls,
            "isSDKSupport", "(Lcom/altavio/lightidlib/interfaces/SupportCallback;)V");
    startM = (*env)->GetStaticMethodID(env, managerCls,
            "start", "(Landroid/content/Context;Lcom/altavio/lightidlib/interfaces/AltavioCallBack;)I");
    stopM = (*env)->GetStaticMethodID(env, managerCls, "stop", "()I");
    releaseAltavio = (*env)->GetStaticMethodID(env, managerCls, "releaseAltavio", "()I");
    getProperty = (*env)->GetStaticMethodID(env, managerCls, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");

    callbackInit = (*env)->GetMethodID(env, callbackCls, "<init>", "()V");
    onScannerStatus = (*env)->GetMethodID(env, listenerCls,
            "onScannerStatus", "(Ltw/com/renritia/sdk/scanner/ScannerStatusListener$Status;)V");
    onScannerResult = (*env)->GetMethodID(env, resultCls,
            "onScannerResult", "([Ltw/com/renritia/sdk/scanner/LightID;)V");
    lightIdInit = (*env)->GetMethodID(env, lightIdCls, "<init>", "(IFFZJJJZLtw/com/renritia/sdk/scanner/LightID$Vector3;"
            "Ltw/com/renritia/sdk/scanner/LightID$Vector3;Ltw/com/renritia/sdk/scanner/LightID$Vector3;)V");
    vectorInit = (*env)->GetMethodID(env, vectorCls, "<init>", "(FFF)V");
    ordinal = (*env)->GetMethodID(env, enumCls, "ordinal", "()I");
    listSize = (*env)->GetMethodID(env, listCls, "size", "()I");
    listGet = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");

    getQcmPosX = (*env)->GetMethodID(env, infoCls, "getQcmPosX", "()F");
    getQcmPosY = (*env)->GetMethodID(env, infoCls, "getQcmPosY", "()F");
    getRotation = (*env)->GetMethodID(env, infoCls, "getRotaionInfos", "()Lcom/altavio/lightidlib/engine/QCMVector3;");
    getTranslation = (*env)->GetMethodID(env, infoCls,
            "getTranslationInfos", "()Lcom/altavio/lightidlib/engine/QCMVector3;");
    getValue1 = (*env)->GetMethodID(env, qcmCls, "getValue1", "()F");
    getValue2 = (*env)->GetMethodID(env, qcmCls, "getValue2", "()F");
    getValue3 = (*env)->GetMethodID(env, qcmCls, "getValue3", "()F");
    altavioF = (*env)->GetFieldID(env, infoCls, "altavio", "J");
    xF = (*env)->GetFieldID(env, infoCls, "x", "F");
    yF = (*env)->GetFieldID(env, infoCls, "y", "F");
    zF = (*env)->GetFieldID(env, infoCls, "z", "F");
    statusF = (*env)->GetFieldID(env, infoCls, "altavioStatus", "Lcom/altavio/lightidlib/engine/AltavioStatus;");
    timeDetectionF = (*env)->GetFieldID(env, infoCls, "timeDetection", "J");
    timeNetworkDecodeF = (*env)->GetFieldID(env, infoCls, "timeNetworkDecode", "J");
    isDetectedF = (*env)->GetFieldID(env, infoCls, "isDetected", "Z");
    return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_6;
}

/* A local ref to the listener in *slot (or NULL), safe against a concurrent setter. */
static jobject listener(JNIEnv *env, jobject *slot) {
    pthread_mutex_lock(&lock);
    jobject l = *slot ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&lock);
    return l;
}

static void setListener(JNIEnv *env, jobject *slot, jobject l) {
    jobject global = l ? (*env)->NewGlobalRef(env, l) : NULL;
    pthread_mutex_lock(&lock);
    jobject old = *slot;
    *slot = global;
    pthread_mutex_unlock(&lock);
    if (old) (*env)->DeleteGlobalRef(env, old);
}

/* Sends the Status of the given ordinal to the status listener, if there is one. */
static void report(JNIEnv *env, jint status) {
    lastReported = status;
    jobject l = listener(env, &statusListener);
    if (!l) return;
    jobject s = (*env)->GetObjectArrayElement(env, statuses, status);
    if (s) (*env)->CallVoidMethod(env, l, onScannerStatus, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, l);
}

static jobject newCallback(JNIEnv *env) {
    return (*env)->NewObject(env, callbackCls, callbackInit);
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_initialize(JNIEnv *env, jobject thiz, jobject app) {
    if (application) (*env)->DeleteGlobalRef(env, application);
    application = app ? (*env)->NewGlobalRef(env, app) : NULL;
    jint code = (*env)->CallStaticIntMethod(env, managerCls, initAltavio, app);
    if ((*env)->ExceptionCheck(env)) return;
    initialized = code == 0;
    report(env, code);
    if ((*env)->ExceptionCheck(env)) return;
    jobject cb = newCallback(env);
    if (cb) (*env)->CallStaticVoidMethod(env, managerCls, isSDKSupport, cb);
}

/* Before initialize, AltavioManager.start returns 0 and reports INIT_LACK through the callback itself.
 * A code it returns is reported unless its callback already did so (a missing permission). */
JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_start(JNIEnv *env, jobject thiz) {
    jobject cb = newCallback(env);
    if (!cb) return;
    lastReported = -1;
    jint code = (*env)->CallStaticIntMethod(env, managerCls, startM, application, cb);
    if ((*env)->ExceptionCheck(env)) return;
    running = code == 0 && application != NULL;
    if (code != 0 && code != lastReported) report(env, code);
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_stop(JNIEnv *env, jobject thiz) {
    (*env)->CallStaticIntMethod(env, managerCls, stopM);
    running = JNI_FALSE;
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_deinitialize(JNIEnv *env, jobject thiz) {
    if (running) Java_tw_com_renritia_sdk_scanner_LiGScanner_stop(env, thiz);
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallStaticIntMethod(env, managerCls, releaseAltavio);
    initialized = JNI_FALSE;
    if (application) (*env)->DeleteGlobalRef(env, application);
    application = NULL;
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_setStatusListener(JNIEnv *env, jobject thiz, jobject l) {
    setListener(env, &statusListener, l);
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_setResultListener(JNIEnv *env, jobject thiz, jobject l) {
    setListener(env, &resultListener, l);
}

JNIEXPORT jboolean JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_isInitialized(JNIEnv *env, jobject thiz) {
    return initialized;
}

JNIEXPORT jboolean JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_isRunning(JNIEnv *env, jobject thiz) {
    return running;
}

JNIEXPORT jstring JNICALL Java_tw_com_renritia_sdk_scanner_LiGScanner_getUUID(JNIEnv *env, jobject thiz) {
    return (*env)->CallStaticObjectMethod(env, managerCls, getProperty, uuidKey);
}

/* A LightID.Vector3 of a QCMVector3, zeros for null. */
static jobject vector(JNIEnv *env, jobject v) {
    if (!v) return (*env)->NewObject(env, vectorCls, vectorInit, 0.0f, 0.0f, 0.0f);
    return (*env)->NewObject(env, vectorCls, vectorInit, (*env)->CallFloatMethod(env, v, getValue1),
            (*env)->CallFloatMethod(env, v, getValue2), (*env)->CallFloatMethod(env, v, getValue3));
}

static jobject lightId(JNIEnv *env, jobject info) {
    jobject st = (*env)->GetObjectField(env, info, statusF);
    jint status = st ? (*env)->CallIntMethod(env, st, ordinal) : 1; /* NOT_DETECTED without a status */
    jobject r = (*env)->CallObjectMethod(env, info, getRotation);
    jobject t = (*env)->CallObjectMethod(env, info, getTranslation);
    jobject rotation = vector(env, r), translation = vector(env, t);
    jobject position = (*env)->NewObject(env, vectorCls, vectorInit, (*env)->GetFloatField(env, info, xF),
            (*env)->GetFloatField(env, info, yF), (*env)->GetFloatField(env, info, zF));
    jobject id = (*env)->NewObject(env, lightIdCls, lightIdInit, status,
            (*env)->CallFloatMethod(env, info, getQcmPosX), (*env)->CallFloatMethod(env, info, getQcmPosY),
            (*env)->GetBooleanField(env, info, isDetectedF), (*env)->GetLongField(env, info, altavioF),
            (*env)->GetLongField(env, info, timeDetectionF), (*env)->GetLongField(env, info, timeNetworkDecodeF),
            (jboolean) (status == 0), rotation, translation, position);
    (*env)->DeleteLocalRef(env, st);
    (*env)->DeleteLocalRef(env, r);
    (*env)->DeleteLocalRef(env, t);
    (*env)->DeleteLocalRef(env, rotation);
    (*env)->DeleteLocalRef(env, translation);
    (*env)->DeleteLocalRef(env, position);
    return id;
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_internal_LiGCallback_onResult(JNIEnv *env, jobject thiz,
        jint code, jobject list) {
    if (code != 0) {
        report(env, code);
        return;
    }
    jint n = list ? (*env)->CallIntMethod(env, list, listSize) : 0;
    if (n <= 0 || (*env)->ExceptionCheck(env)) return;
    jobject l = listener(env, &resultListener);
    if (!l) return;
    jobjectArray ids = (*env)->NewObjectArray(env, n, lightIdCls, NULL);
    for (jint i = 0; ids && i < n && !(*env)->ExceptionCheck(env); i++) {
        jobject info = (*env)->CallObjectMethod(env, list, listGet, i);
        jobject id = info ? lightId(env, info) : NULL;
        if (id) (*env)->SetObjectArrayElement(env, ids, i, id);
        (*env)->DeleteLocalRef(env, id);
        (*env)->DeleteLocalRef(env, info);
    }
    if (ids && !(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, l, onScannerResult, ids);
    (*env)->DeleteLocalRef(env, ids);
    (*env)->DeleteLocalRef(env, l);
}

JNIEXPORT void JNICALL Java_tw_com_renritia_sdk_scanner_internal_LiGCallback_onSDKSupported(JNIEnv *env, jobject thiz,
        jobject status) {
    if (status) report(env, SDK_SUPPORTED + (*env)->CallIntMethod(env, status, ordinal));
}
