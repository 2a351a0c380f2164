/*
 * Stand-in for the native library libboard.so. On the device that library reads the touch panel,
 * runs the glyph model on the device's accelerator and forwards results to Unity; none of these
 * can be had here. This stand-in:
 *  - prints each call bound for Unity on standard error, one line with the values it carries;
 *  - reads a stand-in model (a text file: the class count on the first line, then one frame per
 *    line of "cx cy p0 .. p(N-1) touch rotY rotX" per detection) and replays its frames in a loop
 *    at about 60 frames a second, through the registered TouchFrameCallback on the plugin path,
 *    or through nativeHalPollFrame from the descriptor handed out by the touch HAL on the HAL path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_HAL_DETECTIONS 128
#define FRAME_INTERVAL_NS 16666667L

typedef struct {
    int count;       /* detections in the frame */
    float *centers;  /* count * 2 */
    float *dists;    /* count * (classes + 3) */
} frame_t;

typedef struct {
    int classes;
    int frame_count;
    frame_t *frames;
} model_t;

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Plugin path. */
static model_t plugin_model;
static jobject listener;
static pthread_t streamer;
static int streamer_running;
static volatile int streamer_stop;

/* HAL path. */
static model_t hal_model;
static volatile int hal_streaming;
static int hal_next_frame;
static long hal_frame_number;

static long frame_number_counter;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    jvm = vm;
    return JNI_VERSION_1_6;
}

static long now_ns(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000000L + ts.tv_nsec;
}

static void sleep_ns(long ns) {
    struct timespec ts = {ns / 1000000000L, ns % 1000000000L};
    nanosleep(&ts, NULL);
}

static void free_model(model_t *m) {
    for (int i = 0; i < m->frame_count; i++) {
        free(m->frames[i].centers);
        free(m->frames[i].dists);
    }
    free(m->frames);
    memset(m, 0, sizeof(*m));
}

/* Parses a model's text; returns the class count, or 0 when the text is malformed. */
static int parse_model(char *text, model_t *out) {
    model_t m = {0, 0, NULL};
    char *save = NULL;
    char *line = strtok_r(text, "\n", &save);
    char *end;
    if (line == NULL) return 0;
    long classes = strtol(line, &end, 10);
    while (*end == ' ' || *end == '\t' || *end == '\r') end++;
    if (classes < 1 || *end != '\0') return 0;
    m.classes = (int) classes;
    int stride = m.classes + 5;
    /* strtok_r skips empty lines, so walk the rest by hand to keep empty frames. */
    char *rest = save;
    while (rest != NULL && *rest != '\0') {
        char *nl = strchr(rest, '\n');
        if (nl != NULL) *nl = '\0';
        float values[4096];
        int n = 0;
        char *p = rest;
        for (;;) {
            float v = strtof(p, &end);
            if (end == p) break;
            if (n == 4096) { free_model(&m); return 0; }
            values[n++] = v;
            p = end;
        }
        while (*p == ' ' || *p == '\t' || *p == '\r') p++;
        if (*p != '\0' || n % stride != 0) { free_model(&m); return 0; }
        frame_t f;
        f.count = n / stride;
        f.centers = malloc(sizeof(float) * (f.count * 2 + 1));
        f.dists = malloc(sizeof(float) * (f.count * (m.classes + 3) + 1));
        for (int d = 0; d < f.count; d++) {
            f.centers[d * 2] = values[d * stride];
            f.centers[d * 2 + 1] = values[d * stride + 1];
            memcpy(&f.dists[d * (m.classes + 3)], &values[d * stride + 2], sizeof(float) * (m.classes + 3));
        }
        m.frames = realloc(m.frames, sizeof(frame_t) * (m.frame_count + 1));
        m.frames[m.frame_count++] = f;
        rest = nl != NULL ? nl + 1 : NULL;
    }
    *out = m;
    return m.classes;
}

static int load_model_fd(int fd, model_t *out) {
    size_t cap = 4096, len = 0;
    char *text = malloc(cap);
    ssize_t r;
    if (lseek(fd, 0, SEEK_SET) < 0) { free(text); return 0; }
    while ((r = read(fd, text + len, cap - len - 1)) > 0) {
        len += (size_t) r;
        if (cap - len < 2) { cap *= 2; text = realloc(text, cap); }
    }
    text[len] = '\0';
    int classes = r < 0 ? 0 : parse_model(text, out);
    free(text);
    return classes;
}

/* ---------- Calls bound for Unity: printed on standard error. ---------- */

static void print_line(const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    fputs("libboard: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    fflush(stderr);
    va_end(ap);
}

/* Copies a Java string for printing; "null" for null. Free with free(). */
static char *str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static char *metadata_id(JNIEnv *env, jobject metadata) {
    if (metadata == NULL) return strdup("null");
    jclass cls = (*env)->GetObjectClass(env, metadata);
    jfieldID id = (*env)->GetFieldID(env, cls, "id", "Ljava/lang/String;");
    return str(env, (jstring) (*env)->GetObjectField(env, metadata, id));
}

static int length_of(JNIEnv *env, jarray a) {
    return a == NULL ? -1 : (*env)->GetArrayLength(env, a);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_core_BoardNativePlugin_notifyActivityStarted(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    print_line("notifyActivityStarted");
}

JNIEXPORT void JNICALL Java_co_lornevex_board_core_BoardNativePlugin_notifyActivityStopped(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    print_line("notifyActivityStopped");
}

JNIEXPORT void JNICALL Java_co_lornevex_board_session_SessionManager_notifyActiveProfileChanged(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    print_line("notifyActiveProfileChanged");
}

JNIEXPORT void JNICALL Java_co_lornevex_board_session_SessionManager_notifyPlayersChanged(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    print_line("notifyPlayersChanged");
}

JNIEXPORT void JNICALL Java_co_lornevex_board_session_SessionManagerBridge_onPlayerSelectorResult(
        JNIEnv *env, jclass cls, jint callbackId, jobjectArray sessionIds) {
    (void) cls;
    print_line("onPlayerSelectorResult callbackId=%d results=%d", callbackId, length_of(env, sessionIds));
}

JNIEXPORT void JNICALL Java_co_lornevex_board_pausescreen_PauseResultCallbackImpl_notifyPauseResultChanged(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    print_line("notifyPauseResultChanged");
}

JNIEXPORT void JNICALL Java_co_lornevex_board_avatar_AvatarNativeBridge_nativeAvatarLoadSuccess(
        JNIEnv *env, jclass cls, jlong pointer, jbyteArray bytes) {
    (void) cls;
    print_line("nativeAvatarLoadSuccess pointer=%ld bytes=%d", (long) pointer, length_of(env, bytes));
}

JNIEXPORT void JNICALL Java_co_lornevex_board_avatar_AvatarNativeBridge_nativeAvatarLoadError(
        JNIEnv *env, jclass cls, jlong pointer, jint errorCode, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("nativeAvatarLoadError pointer=%ld code=%d error=%s", (long) pointer, errorCode, msg);
    free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_storage_BoardStorageNativeBridge_onStorageInfoSuccess(
        JNIEnv *env, jclass cls, jint callbackId, jlong totalBytes, jlong usedBytes, jint filesCount) {
    (void) env; (void) cls;
    print_line("onStorageInfoSuccess callbackId=%d total=%ld used=%ld files=%d",
               callbackId, (long) totalBytes, (long) usedBytes, filesCount);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_storage_BoardStorageNativeBridge_onStorageInfoError(
        JNIEnv *env, jclass cls, jint callbackId, jint errorCode, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("onStorageInfoError callbackId=%d code=%d error=%s", callbackId, errorCode, msg);
    free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onSaveGameCreated(
        JNIEnv *env, jclass cls, jint callbackId, jobject metadata, jstring errorMessage) {
    (void) cls;
    char *id = metadata_id(env, metadata), *msg = str(env, errorMessage);
    print_line("onSaveGameCreated callbackId=%d saveId=%s error=%s", callbackId, id, msg);
    free(id); free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onSaveGameUpdated(
        JNIEnv *env, jclass cls, jint callbackId, jobject metadata, jstring errorMessage) {
    (void) cls;
    char *id = metadata_id(env, metadata), *msg = str(env, errorMessage);
    print_line("onSaveGameUpdated callbackId=%d saveId=%s error=%s", callbackId, id, msg);
    free(id); free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onSaveGameLoaded(
        JNIEnv *env, jclass cls, jint callbackId, jbyteArray data, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("onSaveGameLoaded callbackId=%d bytes=%d error=%s", callbackId, length_of(env, data), msg);
    free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onSaveGameDataList(
        JNIEnv *env, jclass cls, jint callbackId, jobjectArray saveGames, jobjectArray playerInfos, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("onSaveGameDataList callbackId=%d saves=%d players=%d error=%s", callbackId,
               length_of(env, saveGames), length_of(env, playerInfos), msg);
    free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onSaveGameRemovePlayers(
        JNIEnv *env, jclass cls, jint callbackId, jboolean success, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("onSaveGameRemovePlayers callbackId=%d success=%d error=%s", callbackId, success, msg);
    free(msg);
}

JNIEXPORT void JNICALL Java_co_lornevex_board_save_BoardSaveGameNativeBridge_onCoverImageLoaded(
        JNIEnv *env, jclass cls, jint callbackId, jbyteArray coverImage, jint length, jstring errorMessage) {
    (void) cls;
    char *msg = str(env, errorMessage);
    print_line("onCoverImageLoaded callbackId=%d bytes=%d length=%d error=%s", callbackId,
               length_of(env, coverImage), length, msg);
    free(msg);
}

/* ---------- Panel and inference, plugin path. ---------- */

#define DETECTOR(name) Java_co_lornevex_board_touch_detection_RawDataGlyphDetector_##name

JNIEXPORT jboolean JNICALL DETECTOR(nativeIsPanelTES)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL DETECTOR(nativeRegisterListener)(JNIEnv *env, jclass cls, jobject callback) {
    (void) cls;
    if (callback == NULL) return JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (listener != NULL) (*env)->DeleteGlobalRef(env, listener);
    listener = (*env)->NewGlobalRef(env, callback);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL DETECTOR(nativeLoadModel)(JNIEnv *env, jclass cls, jstring path, jboolean isPanelTES) {
    (void) cls; (void) isPanelTES;
    char *p = str(env, path);
    FILE *f = path == NULL ? NULL : fopen(p, "rb");
    free(p);
    if (f == NULL) return 0;
    model_t m;
    int classes = load_model_fd(fileno(f), &m);
    fclose(f);
    if (classes < 1) return 0;
    pthread_mutex_lock(&lock);
    free_model(&plugin_model);
    plugin_model = m;
    pthread_mutex_unlock(&lock);
    return classes;
}

static void *streamer_main(void *arg) {
    (void) arg;
    JNIEnv *env;
    (*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
    int next = 0;
    while (!streamer_stop) {
        long start = now_ns();
        pthread_mutex_lock(&lock);
        jobject target = listener != NULL ? (*env)->NewLocalRef(env, listener) : NULL;
        model_t *m = &plugin_model;
        jfloatArray centers = NULL, dists = NULL;
        if (target != NULL && m->frame_count > 0) {
            frame_t *f = &m->frames[next % m->frame_count];
            next = (next + 1) % m->frame_count;
            centers = (*env)->NewFloatArray(env, f->count * 2);
            dists = (*env)->NewFloatArray(env, f->count * (m->classes + 3));
            (*env)->SetFloatArrayRegion(env, centers, 0, f->count * 2, f->centers);
            (*env)->SetFloatArrayRegion(env, dists, 0, f->count * (m->classes + 3), f->dists);
        }
        pthread_mutex_unlock(&lock);
        if (centers != NULL) {
            jclass cbClass = (*env)->GetObjectClass(env, target);
            jmethodID onFrame = (*env)->GetMethodID(env, cbClass, "onFrameData", "(JJ[F[F[B)V");
            (*env)->CallVoidMethod(env, target, onFrame, (jlong) ++frame_number_counter, (jlong) now_ns(),
                                   centers, dists, (jbyteArray) NULL);
            if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
            (*env)->DeleteLocalRef(env, cbClass);
            (*env)->DeleteLocalRef(env, centers);
            (*env)->DeleteLocalRef(env, dists);
        }
        if (target != NULL) (*env)->DeleteLocalRef(env, target);
        long left = FRAME_INTERVAL_NS - (now_ns() - start);
        if (left > 0) sleep_ns(left);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT void JNICALL DETECTOR(nativeBeginKernelStreamer)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    if (streamer_running) return;
    streamer_stop = 0;
    if (pthread_create(&streamer, NULL, streamer_main, NULL) == 0) streamer_running = 1;
}

JNIEXPORT void JNICALL DETECTOR(nativeCancelKernelStreamer)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    if (!streamer_running) return;
    streamer_stop = 1;
    pthread_join(streamer, NULL);
    streamer_running = 0;
}

JNIEXPORT void JNICALL DETECTOR(setCurrentFrameNumber)(JNIEnv *env, jclass cls, jlong frameNumber) {
    (void) env; (void) cls; (void) frameNumber;
}

JNIEXPORT void JNICALL DETECTOR(setCurrentFrameTimestampNs)(JNIEnv *env, jclass cls, jlong frameNs) {
    (void) env; (void) cls; (void) frameNs;
}

JNIEXPORT void JNICALL DETECTOR(cancelAllContacts)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
}

/* ---------- Panel and inference, HAL path. ---------- */

JNIEXPORT jboolean JNICALL DETECTOR(nativeTryHalConnect)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return JNI_TRUE;
}

/* Reads the queue (here the loaded model's frames) and keeps its class count. The descriptor stays
 * with the HAL stand-in, which can't hand it over. */
JNIEXPORT jboolean JNICALL DETECTOR(nativeInitFmqReader)(JNIEnv *env, jclass cls, jint fd, jlong dataOffset,
        jlong dataSize, jlong readPtrOffset, jlong writePtrOffset, jlong eventFlagOffset, jint numClasses) {
    (void) env; (void) cls; (void) dataOffset; (void) dataSize;
    (void) readPtrOffset; (void) writePtrOffset; (void) eventFlagOffset;
    model_t m;
    int classes = load_model_fd(fd, &m);
    if (classes < 1 || classes != numClasses) {
        if (classes >= 1) free_model(&m);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    free_model(&hal_model);
    hal_model = m;
    hal_next_frame = 0;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL DETECTOR(nativeHalStartStreaming)(JNIEnv *env, jclass cls, jobject callback) {
    (void) env; (void) cls; (void) callback;
    if (hal_model.frame_count == 0) return JNI_FALSE;
    hal_streaming = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL DETECTOR(nativeHalStopStreaming)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    hal_streaming = 0;
}

JNIEXPORT jobject JNICALL DETECTOR(nativeHalPollFrame)(JNIEnv *env, jclass cls, jfloatArray centersXY, jfloatArray bbDists) {
    (void) cls;
    if (!hal_streaming) return NULL;
    sleep_ns(FRAME_INTERVAL_NS);
    if (!hal_streaming) return NULL;
    long rx = now_ns();
    pthread_mutex_lock(&lock);
    if (hal_model.frame_count == 0) {
        pthread_mutex_unlock(&lock);
        return NULL;
    }
    frame_t *f = &hal_model.frames[hal_next_frame];
    hal_next_frame = (hal_next_frame + 1) % hal_model.frame_count;
    int classes = hal_model.classes;
    int count = f->count;
    if (count > MAX_HAL_DETECTIONS) count = MAX_HAL_DETECTIONS;
    if (count * 2 > (*env)->GetArrayLength(env, centersXY)) count = (*env)->GetArrayLength(env, centersXY) / 2;
    if (count * (classes + 3) > (*env)->GetArrayLength(env, bbDists)) count = (*env)->GetArrayLength(env, bbDists) / (classes + 3);
    (*env)->SetFloatArrayRegion(env, centersXY, 0, count * 2, f->centers);
    (*env)->SetFloatArrayRegion(env, bbDists, 0, count * (classes + 3), f->dists);
    pthread_mutex_unlock(&lock);
    jclass header = (*env)->FindClass(env, "co/lornevex/board/touch/detection/FrameHeader");
    jmethodID ctor = (*env)->GetMethodID(env, header, "<init>", "(JJIIJJJ)V");
    long popped = now_ns();
    return (*env)->NewObject(env, header, ctor, (jlong) ++hal_frame_number, (jlong) rx, (jint) count,
                             (jint) classes, (jlong) rx, (jlong) rx, (jlong) popped);
}
