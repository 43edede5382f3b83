/*
 * Stand-in for the maker's native detection library liblightIDSDK (the native methods of
 * com.altavio.lightidlib.jni.JniUtil), written for this project.
 * It reads the plain key=value config files (TYPE, LABEL, MODEL, CUSTOM), finds bright lights in
 * the Y plane of each frame, reads the 8 stripe symbols of each light, computes a pinhole pose
 * per lid size and calls back EventPublisher like the real library (formats: README, "Formats the stand-ins share").
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAXL 32      /* lights per frame */
#define MAXS 8       /* lid size indices */
#define QMAX 8       /* frames kept in the queue; pushing a ninth drops the oldest */
#define BRIGHT 64    /* Y of a light pixel */
#define MINSIDE 16   /* smallest light, pixels each way */
#define LL 200       /* length of a log line */
#define PKG "com/altavio/lightidlib/"

typedef struct { float cx, cy, conf; int x0, y0, w, h, valid, readable, index; int sym[8]; jlong code; } light_t;
typedef struct { unsigned char *y; int w, h; jlong ts; } frame_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int type_ok, label_ok, models, customs;
    int cam_w, cam_h, cam_iso; jlong cam_exp; float cam_focus;
    int nsizes; float sizes[MAXS];
    int has_intr; float fx, fy, cx, cy;
    int log_level, local, capture; char path[1024];
    long frames, lights, coded, captures; int next_index;
    int nprev; light_t prev[MAXL];
    frame_t q[QMAX]; int qhead, qcount;
} st = { .next_index = 1 };

/* Copies the value of key from key=value lines ('#' starts a comment) into out; 0 when missing. */
static int kv(const char *txt, const char *key, char *out, int n) {
    size_t kl = strlen(key);
    for (const char *l = txt; l; l = strchr(l, '\n') ? strchr(l, '\n') + 1 : NULL) {
        while (*l == ' ' || *l == '\t') l++;
        if (strncmp(l, key, kl)) continue;
        const char *p = l + kl;
        while (*p == ' ' || *p == '\t') p++;
        if (*p++ != '=') continue;
        while (*p == ' ' || *p == '\t') p++;
        int i = 0;
        while (p[i] && p[i] != '\n' && p[i] != '\r' && p[i] != '#' && i < n - 1) { out[i] = p[i]; i++; }
        while (i > 0 && (out[i - 1] == ' ' || out[i - 1] == '\t')) i--;
        out[i] = 0;
        return i > 0;
    }
    return 0;
}

static int num(const char *txt, const char *key, double *v) {
    char b[64], *e;
    if (!kv(txt, key, b, sizeof b)) return 0;
    *v = strtod(b, &e);
    return *e == 0;
}

/* JNI helpers. A missing class or member leaves its Java error pending and turns later calls into no-ops. */
static jobject make(JNIEnv *env, const char *cls) {
    jclass k = (*env)->ExceptionCheck(env) ? NULL : (*env)->FindClass(env, cls);
    jmethodID m = k ? (*env)->GetMethodID(env, k, "<init>", "()V") : NULL;
    return m ? (*env)->NewObject(env, k, m) : NULL;
}

static void call(JNIEnv *env, jobject o, const char *name, const char *sig, ...) {
    va_list a;
    jmethodID m = !o || (*env)->ExceptionCheck(env) ? NULL : (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, sig);
    if (!m) return;
    va_start(a, sig);
    (*env)->CallVoidMethodV(env, o, m, a);
    va_end(a);
}

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig) {
    return !o || (*env)->ExceptionCheck(env) ? NULL : (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
}

static void setf(JNIEnv *env, jobject o, const char *name, float v) {
    jfieldID f = fid(env, o, name, "F");
    if (f) (*env)->SetFloatField(env, o, f, v);
}

static jobject vec(JNIEnv *env, float a, float b, float c) {
    jclass k = (*env)->ExceptionCheck(env) ? NULL : (*env)->FindClass(env, PKG "engine/QCMVector3");
    jmethodID m = k ? (*env)->GetMethodID(env, k, "<init>", "(FFF)V") : NULL;
    return m ? (*env)->NewObject(env, k, m, a, b, c) : NULL;
}

/* Copies a w x h Y plane whose rows lie rs bytes apart into a new packed buffer; NULL if it does not fit. */
static unsigned char *read_y(JNIEnv *env, jobject buf, int w, int h, int rs) {
    if (!buf || w <= 0 || h <= 0) return NULL;
    if (rs < w) rs = w;
    jlong need = (jlong) (h - 1) * rs + w, cap;
    unsigned char *src = (*env)->GetDirectBufferAddress(env, buf), *copy = NULL;
    if (src) {
        cap = (*env)->GetDirectBufferCapacity(env, buf);
    } else { /* not direct: copy the whole buffer through a duplicate */
        jclass bb = (*env)->FindClass(env, "java/nio/ByteBuffer"), b = (*env)->FindClass(env, "java/nio/Buffer");
        jobject d = (*env)->CallObjectMethod(env, buf, (*env)->GetMethodID(env, bb, "duplicate", "()Ljava/nio/ByteBuffer;"));
        (*env)->CallObjectMethod(env, d, (*env)->GetMethodID(env, b, "clear", "()Ljava/nio/Buffer;"));
        cap = (*env)->CallIntMethod(env, d, (*env)->GetMethodID(env, b, "capacity", "()I"));
        jbyteArray arr = (*env)->NewByteArray(env, (jsize) cap);
        (*env)->CallObjectMethod(env, d, (*env)->GetMethodID(env, bb, "get", "([B)Ljava/nio/ByteBuffer;"), arr);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
        src = copy = malloc(cap ? cap : 1);
        (*env)->GetByteArrayRegion(env, arr, 0, (jsize) cap, (jbyte *) copy);
    }
    unsigned char *y = cap >= need ? malloc((size_t) w * h) : NULL;
    for (int r = 0; y && r < h; r++) memcpy(y + (size_t) r * w, src + (size_t) r * rs, w);
    free(copy);
    return y;
}

/* Band k of 8 (top to bottom), inner 80% of the width: s_k = clamp(round((mean - 88) / 48), 0, 3).
 * Symbols count as read when every band mean lies within 20 of its level 88 + 48 * s_k. */
static void read_symbols(const unsigned char *y, int w, light_t *l) {
    int xa = l->x0 + l->w / 10, xb = l->x0 + l->w - l->w / 10;
    float dev = 0;
    l->readable = 1;
    for (int k = 0; k < 8; k++) {
        int ya = l->y0 + k * l->h / 8, yb = l->y0 + (k + 1) * l->h / 8;
        long s = 0;
        for (int r = ya; r < yb; r++)
            for (int x = xa; x < xb; x++) s += y[(size_t) r * w + x];
        float mean = (float) s / ((yb - ya) * (xb - xa)), d;
        int v = (int) lroundf((mean - 88) / 48);
        v = v < 0 ? 0 : v > 3 ? 3 : v;
        d = fabsf(mean - (88 + 48 * v));
        if (d > 20) l->readable = 0;
        dev += d;
        l->sym[k] = v;
        l->code = l->code * 4 + v;
    }
    l->code = l->readable ? l->code + 1 : 0;
    l->conf = dev / 8 > 24 ? 0 : 1 - dev / 8 / 24;
}

/* 4-connected regions of Y >= BRIGHT at least MINSIDE pixels each way; *sum gets the sum of Y. */
static int find_lights(const unsigned char *y, int w, int h, light_t *out, double *sum) {
    unsigned char *seen = calloc((size_t) w * h, 1);
    int *stack = malloc(sizeof(int) * (size_t) w * h), n = 0;
    double s = 0;
    for (int i = 0; i < w * h; i++) {
        s += y[i];
        if (seen[i] || y[i] < BRIGHT) continue;
        int top = 0, x0 = w, y0 = h, x1 = -1, y1 = -1;
        stack[top++] = i;
        seen[i] = 1;
        while (top) {
            int p = stack[--top], px = p % w, py = p / w;
            if (px < x0) x0 = px;
            if (px > x1) x1 = px;
            if (py < y0) y0 = py;
            if (py > y1) y1 = py;
            int nb[4] = { px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1 };
            for (int k = 0; k < 4; k++)
                if (nb[k] >= 0 && !seen[nb[k]] && y[nb[k]] >= BRIGHT) { seen[nb[k]] = 1; stack[top++] = nb[k]; }
        }
        if (x1 - x0 + 1 < MINSIDE || y1 - y0 + 1 < MINSIDE || n == MAXL) continue;
        light_t *l = &out[n++];
        memset(l, 0, sizeof *l);
        l->x0 = x0; l->y0 = y0; l->w = x1 - x0 + 1; l->h = y1 - y0 + 1;
        l->cx = x0 + l->w / 2.0f; l->cy = y0 + l->h / 2.0f;
        l->valid = x0 > 0 && y0 > 0 && x1 < w - 1 && y1 < h - 1;
        read_symbols(y, w, l);
    }
    free(seen);
    free(stack);
    *sum = s;
    return n;
}

/* Under the lock: a light keeps the inner index of the nearest unmatched light of the last frame
 * whose centre lies within its own size; otherwise it gets a new index. */
static void track(light_t *cur, int n) {
    int used[MAXL] = { 0 };
    for (int i = 0; i < n; i++) {
        int best = -1;
        float bd = 0, lim = cur[i].w > cur[i].h ? cur[i].w : cur[i].h;
        for (int j = 0; j < st.nprev; j++) {
            float dx = cur[i].cx - st.prev[j].cx, dy = cur[i].cy - st.prev[j].cy, d = dx * dx + dy * dy;
            if (!used[j] && d <= lim * lim && (best < 0 || d < bd)) { best = j; bd = d; }
        }
        if (best >= 0) used[best] = 1;
        cur[i].index = best >= 0 ? st.prev[best].index : st.next_index++;
    }
    memcpy(st.prev, cur, n * sizeof *cur);
    st.nprev = n;
}

/* One BaseAltavioInfo per light; one QCMCoordinateInfo per lid size with a pinhole pose:
 * z = size * fx / pixel width, x = (u - cx) * z / fx, y = (v - cy) * z / fy; the rotation vector
 * turns the optical axis onto the light. k = fx, fy, cx, cy. */
static jobject to_java(JNIEnv *env, light_t *ls, int n, int w, int h, const float *sz, int ns, const float *k) {
    jobject list = make(env, "java/util/ArrayList");
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    for (int i = 0; i < n; i++) {
        light_t *l = &ls[i];
        (*env)->PushLocalFrame(env, 64);
        jobject o = make(env, PKG "jni/BaseAltavioInfo"), coords = make(env, "java/util/ArrayList");
        call(env, o, "setQcmPosX", "(F)V", l->cx);
        call(env, o, "setQcmPosY", "(F)V", l->cy);
        call(env, o, "setWidth", "(I)V", l->w);
        call(env, o, "setHeight", "(I)V", l->h);
        call(env, o, "setBackgroundWidth", "(I)V", w);
        call(env, o, "setBackgroundHeight", "(I)V", h);
        call(env, o, "setInnerIndex", "(I)V", l->index);
        call(env, o, "setPositioningAreaValid", "(Z)V", (jboolean) l->valid);
        call(env, o, "setConfidence", "(F)V", l->conf);
        call(env, o, "setAltavio", "(J)V", l->code);
        if (l->readable) {
            jintArray b = (*env)->NewIntArray(env, 8);
            (*env)->SetIntArrayRegion(env, b, 0, 8, l->sym);
            call(env, o, "setBuf", "([I)V", b);
        }
        for (int s = 0; s < ns; s++) {
            float z = sz[s] * k[0] / l->w, x = (l->cx - k[2]) * z / k[0], y = (l->cy - k[3]) * z / k[1];
            float r = sqrtf(x * x + y * y), a = atan2f(r, z);
            jobject ci = make(env, PKG "engine/QCMCoordinateInfo"), pos = make(env, PKG "engine/QCMRelativeCoordinates");
            setf(env, pos, "x", x);
            setf(env, pos, "y", y);
            setf(env, pos, "z", z);
            setf(env, pos, "confidenceLevel", l->conf);
            jfieldID ps = fid(env, pos, "pose_status", "Z");
            if (ps) (*env)->SetBooleanField(env, pos, ps, (jboolean) l->valid);
            call(env, ci, "setPositionInWorld", "(L" PKG "engine/QCMRelativeCoordinates;)V", pos);
            call(env, ci, "setTranslationVector", "(L" PKG "engine/QCMVector3;)V", vec(env, x, y, z));
            call(env, ci, "setRotationVector", "(L" PKG "engine/QCMVector3;)V", vec(env, r > 0 ? -y / r * a : 0, r > 0 ? x / r * a : 0, 0));
            call(env, ci, "setLidSizeIndex", "(I)V", s);
            if (ci) (*env)->CallBooleanMethod(env, coords, add, ci);
        }
        call(env, o, "setCoordinateInfoList", "(Ljava/util/ArrayList;)V", coords);
        if (o && !(*env)->ExceptionCheck(env)) (*env)->CallBooleanMethod(env, list, add, o);
        (*env)->PopLocalFrame(env, NULL);
        if ((*env)->ExceptionCheck(env)) return NULL;
    }
    return list;
}

/* Detects on a packed Y plane, captures it if asked, calls back EventPublisher (ISO from the mean Y,
 * log lines filtered by the log level) and returns the list, or NULL when no light was found. */
static jobject detect(JNIEnv *env, const unsigned char *y, int w, int h, jlong ts, int format, int frame, jobject params) {
    light_t ls[MAXL];
    char lines[MAXL + 2][LL];
    int nl = 0, ns;
    double sum;
    float k[4], sz[MAXS];
    int n = find_lights(y, w, h, ls, &sum);
    float mean = (float) (sum / ((double) w * h));
    jmethodID gp = params ? (*env)->GetMethodID(env, (*env)->GetObjectClass(env, params), "getPreISOValue", "()I") : NULL;
    int pre = gp ? (*env)->CallIntMethod(env, params, gp) : 0;

    pthread_mutex_lock(&mu);
    if (!params) pre = st.cam_iso;
    int cur = (int) lroundf(pre * 128.0f / (mean < 1 ? 1 : mean));
    track(ls, n);
    st.frames++;
    st.lights += n;
    if (st.has_intr) { k[0] = st.fx; k[1] = st.fy; k[2] = st.cx; k[3] = st.cy; }
    else { k[0] = k[1] = w; k[2] = w / 2.0f; k[3] = h / 2.0f; }
    ns = st.nsizes;
    memcpy(sz, st.sizes, sizeof sz);
    if (st.log_level <= 5)
        snprintf(lines[nl++], LL, "lightIDSDK frame=%d ts=%lld format=%d size=%dx%d meanY=%.1f lights=%d iso=%d->%d\n",
                 frame, (long long) ts, format, w, h, mean, n, pre, cur);
    for (int i = 0; i < n; i++) {
        light_t *l = &ls[i];
        if (l->code) st.coded++;
        if (st.log_level <= 3)
            snprintf(lines[nl++], LL, "lightIDSDK light index=%d center=(%.1f,%.1f) size=%dx%d code=%lld symbols=%d%d%d%d%d%d%d%d areaValid=%d\n",
                     l->index, l->cx, l->cy, l->w, l->h, (long long) l->code, l->sym[0], l->sym[1], l->sym[2], l->sym[3],
                     l->sym[4], l->sym[5], l->sym[6], l->sym[7], l->valid);
    }
    if (st.capture && st.path[0]) { /* the frame as a binary PGM of its Y plane */
        char fn[1100];
        snprintf(fn, sizeof fn, "%s/lid_%lld_%d.pgm", st.path, (long long) ts, frame);
        FILE *f = fopen(fn, "wb");
        if (f) {
            fprintf(f, "P5\n%d %d\n255\n", w, h);
            fwrite(y, 1, (size_t) w * h, f);
            fclose(f);
            st.captures++;
            if (st.log_level <= 3) snprintf(lines[nl++], LL, "lightIDSDK capture %.160s\n", fn);
        }
    }
    pthread_mutex_unlock(&mu);

    jclass ep = (*env)->ExceptionCheck(env) ? NULL : (*env)->FindClass(env, PKG "jni/EventPublisher");
    jmethodID cb = ep ? (*env)->GetStaticMethodID(env, ep, "cameraParamsCallBack", "(L" PKG "jni/CameraParams;)V") : NULL;
    jmethodID lb = cb ? (*env)->GetStaticMethodID(env, ep, "algLogsUpdateCallBack", "(Ljava/util/List;)V") : NULL;
    if (!params) {
        params = make(env, PKG "jni/CameraParams");
        call(env, params, "setPreIosValue", "(I)V", pre);
    }
    call(env, params, "setCurIosValue", "(I)V", cur);
    if (lb && !(*env)->ExceptionCheck(env)) (*env)->CallStaticVoidMethod(env, ep, cb, params);
    if (lb && nl && !(*env)->ExceptionCheck(env)) {
        jobject list = make(env, "java/util/ArrayList");
        jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
        for (int i = 0; i < nl; i++) {
            jstring s = (*env)->NewStringUTF(env, lines[i]);
            (*env)->CallBooleanMethod(env, list, add, s);
            (*env)->DeleteLocalRef(env, s);
        }
        (*env)->CallStaticVoidMethod(env, ep, lb, list);
    }
    if ((*env)->ExceptionCheck(env) || n == 0) return NULL;
    return to_java(env, ls, n, w, h, sz, ns, k);
}

static void clear_queue(void) {
    pthread_mutex_lock(&mu);
    for (; st.qcount; st.qcount--, st.qhead = (st.qhead + 1) % QMAX) free(st.q[st.qhead].y);
    pthread_mutex_unlock(&mu);
}

/* type: AlgInitType ordinal, TYPE=0 LABEL=1 MODEL=2 CUSTOM=3. 0 = accepted; -1 empty, -2 not text,
 * -3 keys missing, -4 unknown type. */
JNIEXPORT jint JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1lidAlgInit(JNIEnv *env, jclass c, jbyteArray data, jint size, jint type) {
    if (!data || size <= 0) return -1;
    if (size > (*env)->GetArrayLength(env, data)) size = (*env)->GetArrayLength(env, data);
    char *txt = malloc((size_t) size + 1);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) txt);
    txt[size] = 0;
    int ret = strlen(txt) == (size_t) size ? 0 : -2;
    double w, h, iso, ex, fo, s;
    pthread_mutex_lock(&mu);
    if (ret == 0 && type == 0) {
        if (num(txt, "width", &w) && num(txt, "height", &h) && num(txt, "iso", &iso) && num(txt, "exposure", &ex)
            && num(txt, "focus", &fo) && w > 0 && h > 0) {
            st.cam_w = (int) w; st.cam_h = (int) h; st.cam_iso = (int) iso; st.cam_exp = (jlong) ex; st.cam_focus = (float) fo;
            st.type_ok = 1;
        } else ret = -3;
    } else if (ret == 0 && type == 1) { /* size.<index> = real width of a light of that lid size, metres */
        int n = 0;
        char key[16];
        float sz[MAXS];
        for (; n < MAXS; n++) {
            snprintf(key, sizeof key, "size.%d", n);
            if (!num(txt, key, &s) || s <= 0) break;
            sz[n] = (float) s;
        }
        if (n) { memcpy(st.sizes, sz, n * sizeof *sz); st.nsizes = n; st.label_ok = 1; } else ret = -3;
    } else if (ret == 0 && type == 2) st.models++;
    else if (ret == 0 && type == 3) st.customs++;
    else if (ret == 0) ret = -4;
    pthread_mutex_unlock(&mu);
    free(txt);
    return ret;
}

JNIEXPORT jobject JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1getCameraParams(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    int ok = st.type_ok, w = st.cam_w, h = st.cam_h, iso = st.cam_iso;
    jlong ex = st.cam_exp;
    float fo = st.cam_focus;
    pthread_mutex_unlock(&mu);
    if (!ok) return NULL;
    jobject o = make(env, PKG "jni/CameraConfig");
    jfieldID f;
    if ((f = fid(env, o, "width", "I"))) (*env)->SetIntField(env, o, f, w);
    if ((f = fid(env, o, "height", "I"))) (*env)->SetIntField(env, o, f, h);
    if ((f = fid(env, o, "iso", "I"))) (*env)->SetIntField(env, o, f, iso);
    if ((f = fid(env, o, "exposure", "J"))) (*env)->SetLongField(env, o, f, ex);
    setf(env, o, "focus", fo);
    return o;
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1setAlgLogLevel(JNIEnv *env, jclass c, jint level) {
    pthread_mutex_lock(&mu);
    st.log_level = level;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1detectByLocal(JNIEnv *env, jclass c, jboolean local) {
    pthread_mutex_lock(&mu);
    st.local = local;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1isCapture(JNIEnv *env, jclass c, jboolean on) {
    pthread_mutex_lock(&mu);
    st.capture = on;
    pthread_mutex_unlock(&mu);
}

/* Called with fx, fy, cx, cy in pixels (ConfigManager passes CameraIntrinsics in that order). */
JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1setCameraOptimization(JNIEnv *env, jclass c, jfloat fx, jfloat fy, jfloat cx, jfloat cy) {
    pthread_mutex_lock(&mu);
    st.has_intr = fx > 0 && fy > 0;
    st.fx = fx; st.fy = fy; st.cx = cx; st.cy = cy;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1setCaptureCachePath(JNIEnv *env, jclass c, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&mu);
    snprintf(st.path, sizeof st.path, "%s", p ? p : "");
    pthread_mutex_unlock(&mu);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT jstring JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1getCaptureCachePath(JNIEnv *env, jclass c) {
    char p[sizeof st.path];
    pthread_mutex_lock(&mu);
    memcpy(p, st.path, sizeof p);
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, p);
}

/* Int arguments as DetectRunnable passes them: format (ImageFormat), frame width, frame height,
 * frame counter, then (last) the Y row stride. The chroma planes are not used. */
JNIEXPORT jobject JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1detectAltavio(JNIEnv *env, jclass c, jfloatArray features,
        jobject yb, jobject ub, jobject vb, jlong ts, jint format, jint w, jint h, jint frame, jobject params, jstring tag, jint rs) {
    unsigned char *y = read_y(env, yb, w, h, rs);
    if (!y) return NULL;
    jobject r = detect(env, y, w, h, ts, format, frame, params);
    free(y);
    return r;
}

/* Int arguments as pushImagesToQueue passes them: width, height, then (last) the Y row stride. 0 = queued. */
JNIEXPORT jint JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1pushImgQueue(JNIEnv *env, jclass c, jint w, jint h, jlong ts,
        jobject yb, jobject ub, jobject vb, jint rs) {
    unsigned char *y = read_y(env, yb, w, h, rs);
    if (!y) return -1;
    pthread_mutex_lock(&mu);
    if (st.qcount == QMAX) { free(st.q[st.qhead].y); st.qhead = (st.qhead + 1) % QMAX; st.qcount--; }
    st.q[(st.qhead + st.qcount++) % QMAX] = (frame_t) { y, w, h, ts };
    pthread_mutex_unlock(&mu);
    return 0;
}

/* Detects on the oldest queued frame. Int arguments as CacheDetectRunnable passes them: format, frame counter. */
JNIEXPORT jobject JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1detectAltavioByCache(JNIEnv *env, jclass c, jfloatArray features,
        jint format, jint frame, jobject params) {
    frame_t f = { 0 };
    pthread_mutex_lock(&mu);
    if (st.qcount) { f = st.q[st.qhead]; st.qhead = (st.qhead + 1) % QMAX; st.qcount--; }
    pthread_mutex_unlock(&mu);
    if (!f.y) return NULL;
    jobject r = detect(env, f.y, f.w, f.h, f.ts, format, frame, params);
    free(f.y);
    return r;
}

JNIEXPORT jboolean JNICALL Java_com_altavio_lightidlib_jni_JniUtil_isImgQueueEmpty(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    int empty = st.qcount == 0;
    pthread_mutex_unlock(&mu);
    return (jboolean) empty;
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1clearImageQueue(JNIEnv *env, jclass c) {
    clear_queue();
}

JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil_releaseImageQueue(JNIEnv *env, jclass c) {
    clear_queue();
}

/* Drops the loaded configs, the intrinsics and the tracking of the last frame; the next use needs
 * _lidAlgInit and _setCameraOptimization again. Capture path, log level, local flag, counters and the
 * inner index sequence stay. */
JNIEXPORT void JNICALL Java_com_altavio_lightidlib_jni_JniUtil_releaseAlg(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&mu);
    st.type_ok = st.label_ok = st.models = st.customs = st.nsizes = st.nprev = st.has_intr = 0;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jstring JNICALL Java_com_altavio_lightidlib_jni_JniUtil__1queryLog(JNIEnv *env, jclass c) {
    char s[512];
    pthread_mutex_lock(&mu);
    snprintf(s, sizeof s, "lightIDSDK stand-in: type=%d camera=%dx%d iso=%d label=%d sizes=%d models=%d custom=%d intrinsics=%d fx=%g fy=%g cx=%g cy=%g "
             "local=%d capture=%d logLevel=%d frames=%ld lights=%ld coded=%ld captures=%ld queue=%d",
             st.type_ok, st.cam_w, st.cam_h, st.cam_iso, st.label_ok, st.nsizes, st.models, st.customs, st.has_intr,
             st.fx, st.fy, st.cx, st.cy, st.local, st.capture, st.log_level, st.frames, st.lights, st.coded, st.captures, st.qcount);
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, s);
}
