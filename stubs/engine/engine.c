/*
 * Stand-in for the game's native engine library (a whole engine is not rebuilt). It implements
 * every native method of the Java layer so that the Java code runs: each call is logged through
 * android.util.Log under the tag "Engine" as "Class.method(arguments)". Beyond that it only runs
 * GameThread's loop (queued Runnables in order, until quit), answers as a debug engine
 * (isDebug, the stats of setShowGroup), quits the game on BACK, and returns the game's Facebook
 * permission lists.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MESSAGE_SIZE 8192

static jclass g_logClass;
static jmethodID g_logD;

/* ---------------------------------------------------------------------------------------------
 * Logging
 */
typedef struct {
    char text[MESSAGE_SIZE];
    size_t length;
} Message;

static void append(Message *m, const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    if (m->length < MESSAGE_SIZE) {
        int n = vsnprintf(m->text + m->length, MESSAGE_SIZE - m->length, fmt, args);
        if (n > 0)
            m->length += (size_t)n;
    }
    va_end(args);
    if (m->length >= MESSAGE_SIZE)
        m->length = MESSAGE_SIZE - 1;
}

static void appendJavaString(JNIEnv *env, Message *m, jstring s)
{
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(m, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static jstring className(JNIEnv *env, jobject o)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jclass classClass = (*env)->GetObjectClass(env, cls);
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    return (jstring)(*env)->CallObjectMethod(env, cls, getName);
}

static void appendObject(JNIEnv *env, Message *m, jobject o);

static void appendField(JNIEnv *env, Message *m, jobject o, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, sig);
    append(m, "%s=", name);
    if (sig[0] == 'D')
        append(m, "%g", (*env)->GetDoubleField(env, o, fid));
    else
        appendObject(env, m, (*env)->GetObjectField(env, o, fid));
}

/* Strings as they are, arrays element by element, a Product by its fields, others by toString. */
static void appendObject(JNIEnv *env, Message *m, jobject o)
{
    if (o == NULL) {
        append(m, "null");
        return;
    }
    /* Arrays recurse: each level frees the local references it made. */
    (*env)->PushLocalFrame(env, 16);
    jstring name = className(env, o);
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    if (strcmp(n, "[I") == 0) {
        jsize count = (*env)->GetArrayLength(env, o);
        jint *values = (*env)->GetIntArrayElements(env, o, NULL);
        append(m, "[");
        for (jsize i = 0; i < count; ++i)
            append(m, i ? ", %d" : "%d", values[i]);
        append(m, "]");
        (*env)->ReleaseIntArrayElements(env, o, values, JNI_ABORT);
    } else if (strcmp(n, "[F") == 0) {
        jsize count = (*env)->GetArrayLength(env, o);
        jfloat *values = (*env)->GetFloatArrayElements(env, o, NULL);
        append(m, "[");
        for (jsize i = 0; i < count; ++i)
            append(m, i ? ", %g" : "%g", values[i]);
        append(m, "]");
        (*env)->ReleaseFloatArrayElements(env, o, values, JNI_ABORT);
    } else if (n[0] == '[') {
        jsize count = (*env)->GetArrayLength(env, o);
        append(m, "[");
        for (jsize i = 0; i < count; ++i) {
            if (i)
                append(m, ", ");
            jobject element = (*env)->GetObjectArrayElement(env, o, i);
            appendObject(env, m, element);
            (*env)->DeleteLocalRef(env, element);
        }
        append(m, "]");
    } else if (strcmp(n, "com.lorbeza.gameengineaddons.store.Product") == 0) {
        append(m, "Product{");
        appendField(env, m, o, "m_uid", "Ljava/lang/String;");
        append(m, ", ");
        appendField(env, m, o, "m_name", "Ljava/lang/String;");
        append(m, ", ");
        appendField(env, m, o, "m_description", "Ljava/lang/String;");
        append(m, ", ");
        appendField(env, m, o, "m_cost", "D");
        append(m, ", ");
        appendField(env, m, o, "m_formattedCost", "Ljava/lang/String;");
        append(m, ", ");
        appendField(env, m, o, "m_billingType", "Lcom/lorbeza/gameengineaddons/store/Product$BillingType;");
        append(m, "}");
    } else {
        jclass objectClass = (*env)->FindClass(env, "java/lang/Object");
        jmethodID toString = (*env)->GetMethodID(env, objectClass, "toString", "()Ljava/lang/String;");
        jstring s = (jstring)(*env)->CallObjectMethod(env, o, toString);
        appendJavaString(env, m, s);
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->PopLocalFrame(env, NULL);
}

static void emit(JNIEnv *env, Message *m)
{
    jstring tag = (*env)->NewStringUTF(env, "Engine");
    jstring text = (*env)->NewStringUTF(env, m->text);
    (*env)->CallStaticIntMethod(env, g_logClass, g_logD, tag, text);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, text);
}

/*
 * Logs "method(arguments)". The format's conversions: %d int, %l long, %f float/double (passed as
 * double), %b boolean, %s C string, %o Java object.
 */
static void logCall(JNIEnv *env, const char *method, const char *fmt, ...)
{
    Message m;
    m.length = 0;
    m.text[0] = 0;
    append(&m, "%s(", method);
    va_list args;
    va_start(args, fmt);
    for (const char *p = fmt; *p; ++p) {
        if (*p != '%')
            continue;
        if (p != fmt)
            append(&m, ", ");
        switch (*++p) {
        case 'd': append(&m, "%d", va_arg(args, int)); break;
        case 'l': append(&m, "%lld", (long long)va_arg(args, jlong)); break;
        case 'f': append(&m, "%g", va_arg(args, double)); break;
        case 'b': append(&m, "%s", va_arg(args, int) ? "true" : "false"); break;
        case 's': append(&m, "%s", va_arg(args, const char *)); break;
        case 'o': appendObject(env, &m, va_arg(args, jobject)); break;
        }
    }
    va_end(args);
    append(&m, ")");
    emit(env, &m);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    g_logClass = (jclass)(*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
    g_logD = (*env)->GetStaticMethodID(env, g_logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    return JNI_VERSION_1_6;
}

/* ---------------------------------------------------------------------------------------------
 * The game thread
 */
typedef struct Job {
    jobject runnable;   /* global ref, or NULL for a setShowGroup answer */
    jobject gameThread; /* global ref, for a setShowGroup answer */
    int group;
    int wait;
    int done;
    struct Job *next;
} Job;

typedef struct {
    pthread_mutex_t mutex;
    pthread_cond_t cond;
    pthread_t thread;
    Job *head;
    Job *tail;
    int quit;
    int finished;
} Engine;

static Engine *volatile g_engine;

static Engine *engineOf(JNIEnv *env, jobject gameThread)
{
    jclass cls = (*env)->GetObjectClass(env, gameThread);
    jfieldID fid = (*env)->GetFieldID(env, cls, "m_nativePtr", "J");
    return (Engine *)(intptr_t)(*env)->GetLongField(env, gameThread, fid);
}

static void callVoid(JNIEnv *env, jobject o, const char *name, const char *sig, ...)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, o, mid, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

/* Runs a job on the game thread; a Java exception is described and cleared. */
static void runJob(JNIEnv *env, Job *job)
{
    /* run() never returns while the game runs: each job frees the local references it made. */
    (*env)->PushLocalFrame(env, 16);
    if (job->runnable != NULL) {
        callVoid(env, job->runnable, "run", "()V");
    } else {
        /* A debug engine's answer to a new group: one stat of each kind, one graph. */
        char name[64];
        jobject t = job->gameThread;
        int g = job->group;
        snprintf(name, sizeof name, "group %d int", g);
        callVoid(env, t, "updateCustomStatInt", "(Ljava/lang/String;II)V", (*env)->NewStringUTF(env, name), g, 0xFF4040);
        snprintf(name, sizeof name, "group %d float", g);
        callVoid(env, t, "updateCustomStatFloat", "(Ljava/lang/String;FI)V", (*env)->NewStringUTF(env, name), (double)(g * 0.5f), 0x40FF40);
        snprintf(name, sizeof name, "group %d boolean", g);
        callVoid(env, t, "updateCustomStatBoolean", "(Ljava/lang/String;ZI)V", (*env)->NewStringUTF(env, name), (jboolean)(g % 2 == 0), 0x4040FF);
        snprintf(name, sizeof name, "group %d string", g);
        callVoid(env, t, "updateCustomStatString", "(Ljava/lang/String;Ljava/lang/String;I)V", (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, name), 0xFFFF40);
        jfloatArray values = (*env)->NewFloatArray(env, 4);
        jfloat v[4] = { 0, (jfloat)g, (jfloat)(2 * g), (jfloat)g };
        (*env)->SetFloatArrayRegion(env, values, 0, 4, v);
        callVoid(env, t, "updateGraph", "([FFI)V", values, (double)0.0f, 0x40FFFF);
        callVoid(env, t, "flushCustomStat", "()V");
        callVoid(env, t, "updateDebugView", "()V");
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->PopLocalFrame(env, NULL);
}

static void releaseJob(JNIEnv *env, Engine *e, Job *job)
{
    if (job->runnable != NULL)
        (*env)->DeleteGlobalRef(env, job->runnable);
    if (job->gameThread != NULL)
        (*env)->DeleteGlobalRef(env, job->gameThread);
    pthread_mutex_lock(&e->mutex);
    if (job->wait) {
        job->done = 1; /* the waiting caller frees it */
        pthread_cond_broadcast(&e->cond);
        pthread_mutex_unlock(&e->mutex);
    } else {
        pthread_mutex_unlock(&e->mutex);
        free(job);
    }
}

/* Queues a job; with wait, returns once it has run (at once when called on the game thread). */
static void queueJob(JNIEnv *env, Engine *e, Job *job)
{
    if (e == NULL) {
        logCall(env, "queue: no game thread", "");
        free(job);
        return;
    }
    if (job->wait && pthread_equal(e->thread, pthread_self())) {
        runJob(env, job);
        job->wait = 0;
        releaseJob(env, e, job);
        return;
    }
    pthread_mutex_lock(&e->mutex);
    if (e->finished) {
        pthread_mutex_unlock(&e->mutex);
        job->wait = 0;
        releaseJob(env, e, job);
        return;
    }
    if (e->tail)
        e->tail->next = job;
    else
        e->head = job;
    e->tail = job;
    pthread_cond_broadcast(&e->cond);
    if (job->wait) {
        while (!job->done)
            pthread_cond_wait(&e->cond, &e->mutex);
        pthread_mutex_unlock(&e->mutex);
        free(job);
    } else {
        pthread_mutex_unlock(&e->mutex);
    }
}

static Job *newJob(JNIEnv *env, jobject runnable, int wait)
{
    Job *job = calloc(1, sizeof(Job));
    job->runnable = runnable ? (*env)->NewGlobalRef(env, runnable) : NULL;
    job->wait = wait;
    return job;
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_run(JNIEnv *env, jobject self)
{
    Engine *e = calloc(1, sizeof(Engine));
    pthread_mutex_init(&e->mutex, NULL);
    pthread_cond_init(&e->cond, NULL);
    e->thread = pthread_self();
    logCall(env, "GameThread.run", "");

    g_engine = e;
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->SetLongField(env, self, (*env)->GetFieldID(env, cls, "m_nativePtr", "J"), (jlong)(intptr_t)e);
    callVoid(env, self, "initializeFileManager", "(Z)V", (jboolean)JNI_FALSE);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }

    for (;;) {
        pthread_mutex_lock(&e->mutex);
        while (!e->quit && e->head == NULL)
            pthread_cond_wait(&e->cond, &e->mutex);
        if (e->quit) {
            e->finished = 1;
            pthread_mutex_unlock(&e->mutex);
            break;
        }
        Job *job = e->head;
        e->head = job->next;
        if (e->head == NULL)
            e->tail = NULL;
        pthread_mutex_unlock(&e->mutex);
        runJob(env, job);
        releaseJob(env, e, job);
    }

    /* Jobs left behind are dropped; their waiting callers are released. */
    while (e->head != NULL) {
        Job *job = e->head;
        e->head = job->next;
        releaseJob(env, e, job);
    }
    if (g_engine == e)
        g_engine = NULL;
    logCall(env, "GameThread.run returns", "");
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_quit(JNIEnv *env, jobject self)
{
    Engine *e = engineOf(env, self);
    logCall(env, "GameThread.quit", "");
    pthread_mutex_lock(&e->mutex);
    e->quit = 1;
    pthread_cond_broadcast(&e->cond);
    pthread_mutex_unlock(&e->mutex);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_queue(JNIEnv *env, jobject self, jobject r, jboolean wait)
{
    queueJob(env, engineOf(env, self), newJob(env, r, wait));
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_Application_runInGameThread(JNIEnv *env, jclass cls, jobject r)
{
    queueJob(env, g_engine, newJob(env, r, 0));
}

JNIEXPORT jboolean JNICALL Java_com_lorbeza_gameengine_Application_isDebug(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_initializeFileManagerInternal(JNIEnv *env, jclass cls, jobject assets, jstring expDir, jstring temp)
{
    logCall(env, "GameThread.initializeFileManagerInternal", "%o%o%o", assets, expDir, temp);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyTouchEvent(JNIEnv *env, jobject self, jint action, jint count, jintArray ids, jfloatArray coords)
{
    logCall(env, "GameThread.notifyTouchEvent", "%d%d%o%o", action, count, ids, coords);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyKeyEvent(JNIEnv *env, jobject self, jint keyCode, jboolean down)
{
    logCall(env, "GameThread.notifyKeyEvent", "%d%b", keyCode, down);
    /* The game quits on back. */
    if (keyCode == 4 /* KEYCODE_BACK */ && !down)
        callVoid(env, self, "finishActivity", "()V");
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyAcceleratorEvent(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
    logCall(env, "GameThread.notifyAcceleratorEvent", "%f%f%f", (double)x, (double)y, (double)z);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_notifyUrlOpened(JNIEnv *env, jobject self, jstring url)
{
    logCall(env, "GameThread.notifyUrlOpened", "%o", url);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setActivityState(JNIEnv *env, jobject self, jint state)
{
    logCall(env, "GameThread.setActivityState", "%d", state);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setScreenOrientation(JNIEnv *env, jobject self, jint orientation)
{
    logCall(env, "GameThread.setScreenOrientation", "%d", orientation);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setScreenLocked(JNIEnv *env, jobject self, jboolean locked)
{
    logCall(env, "GameThread.setScreenLocked", "%b", locked);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setRenderingSurface(JNIEnv *env, jobject self, jobject surface)
{
    logCall(env, "GameThread.setRenderingSurface", "%o", surface);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_setShowGroup(JNIEnv *env, jobject self, jint group)
{
    logCall(env, "GameThread.setShowGroup", "%d", group);
    Job *job = newJob(env, NULL, 0);
    job->gameThread = (*env)->NewGlobalRef(env, self);
    job->group = group;
    queueJob(env, engineOf(env, self), job);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameThread_activateSurfaceWatchdog(JNIEnv *env, jobject self)
{
    logCall(env, "GameThread.activateSurfaceWatchdog", "");
}

/* ---------------------------------------------------------------------------------------------
 * Callbacks into the engine: logged only.
 */
JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameAudioManager_onAudioFocusLost(JNIEnv *env, jclass cls)
{
    logCall(env, "GameAudioManager.onAudioFocusLost", "");
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_GameAudioManager_onAudioFocusGained(JNIEnv *env, jclass cls)
{
    logCall(env, "GameAudioManager.onAudioFocusGained", "");
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_VideoPlayer_onCompletion(JNIEnv *env, jclass cls, jlong nativePtr)
{
    logCall(env, "VideoPlayer.onCompletion", "%l", nativePtr);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_SFSClient_onConnectionMessage(JNIEnv *env, jobject self, jlong owner, jstring type)
{
    logCall(env, "SFSClient.onConnectionMessage", "%l%o", owner, type);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_SFSClient_onLoginMessage(JNIEnv *env, jobject self, jlong owner, jstring type, jobject data)
{
    logCall(env, "SFSClient.onLoginMessage", "%l%o%o", owner, type, data);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengine_SFSClient_onExtensionMessage(JNIEnv *env, jobject self, jlong owner, jstring command, jobject data)
{
    logCall(env, "SFSClient.onExtensionMessage", "%l%o%o", owner, command, data);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_onFacebookAuthorizeComplete(JNIEnv *env, jobject self, jstring token, jstring state)
{
    logCall(env, "FacebookWrapper.onFacebookAuthorizeComplete", "%o%o", token, state);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_onFacebookAuthorizeError(JNIEnv *env, jobject self, jstring error)
{
    logCall(env, "FacebookWrapper.onFacebookAuthorizeError", "%o", error);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_onFacebookRequestComplete(JNIEnv *env, jobject self, jint requestId, jstring response)
{
    logCall(env, "FacebookWrapper.onFacebookRequestComplete", "%d%o", requestId, response);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_onFacebookLogoutComplete(JNIEnv *env, jobject self, jstring result)
{
    logCall(env, "FacebookWrapper.onFacebookLogoutComplete", "%o", result);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_onFacebookPermissionsComplete(JNIEnv *env, jobject self)
{
    logCall(env, "FacebookWrapper.onFacebookPermissionsComplete", "");
}

static jobjectArray stringArray(JNIEnv *env, const char **values, int count)
{
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; ++i)
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, values[i]));
    return array;
}

static const char *s_permissions[] = { "public_profile", "email", "publish_actions" };

JNIEXPORT jobjectArray JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_getPermissions(JNIEnv *env, jobject self)
{
    logCall(env, "FacebookWrapper.getPermissions", "");
    return stringArray(env, s_permissions, 3);
}

JNIEXPORT jobjectArray JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_getReadPermissions(JNIEnv *env, jobject self)
{
    logCall(env, "FacebookWrapper.getReadPermissions", "");
    return stringArray(env, s_permissions, 2);
}

JNIEXPORT jobjectArray JNICALL Java_com_lorbeza_gameengineaddons_FacebookWrapper_getPublishPermissions(JNIEnv *env, jobject self)
{
    logCall(env, "FacebookWrapper.getPublishPermissions", "");
    return stringArray(env, s_permissions + 2, 1);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_store_Store_onRefreshProductData(JNIEnv *env, jobject self, jobjectArray products)
{
    logCall(env, "Store.onRefreshProductData", "%o", products);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_store_Store_onBuyProduct(JNIEnv *env, jobject self, jstring productId, jstring transactionId, jstring receipt, jint outcome, jobjectArray data)
{
    logCall(env, "Store.onBuyProduct", "%o%o%o%d%o", productId, transactionId, receipt, outcome, data);
}

JNIEXPORT void JNICALL Java_com_lorbeza_gameengineaddons_store_Store_onRestoreTransactions(JNIEnv *env, jobject self, jint outcome)
{
    logCall(env, "Store.onRestoreTransactions", "%d", outcome);
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onInterstitialClosed(JNIEnv *env, jobject self, jboolean clicked)
{
    logCall(env, "ChartboostManager.onInterstitialClosed", "%b", clicked);
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onGetAdData(JNIEnv *env, jobject self, jboolean success, jstring response)
{
    logCall(env, "ChartboostManager.onGetAdData", "%b%o", success, response);
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_chartboost_ChartboostManager_onShowedAdData(JNIEnv *env, jobject self, jboolean success, jstring adId)
{
    logCall(env, "ChartboostManager.onShowedAdData", "%b%o", success, adId);
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_sessionm_SessionMManager_onPortalClosed(JNIEnv *env, jobject self)
{
    logCall(env, "SessionMManager.onPortalClosed", "");
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_sessionm_SessionMManager_onPortalOpened(JNIEnv *env, jobject self)
{
    logCall(env, "SessionMManager.onPortalOpened", "");
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_sessionm_SessionMManager_onUnclaimedAchievementCountUpdated(JNIEnv *env, jobject self, jint count)
{
    logCall(env, "SessionMManager.onUnclaimedAchievementCountUpdated", "%d", count);
}

JNIEXPORT void JNICALL Java_com_lorbeza_freemium_sessionm_SessionMManager_onUnclaimedAchievementValueUpdated(JNIEnv *env, jobject self, jint value)
{
    logCall(env, "SessionMManager.onUnclaimedAchievementValueUpdated", "%d", value);
}
