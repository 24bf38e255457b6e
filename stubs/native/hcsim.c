/* Stand-in for the Hikvision native libraries libhcnetsdk.so and libPlayCtrl.so (built twice from this
 * file): each function the app calls through JNA (pl.welsano.xvms_mobile.HikRenderer.Network/.Playback)
 * forwards to a Java callback that com.hikvision.netsdk.SimNative binds with hcsim_bind, so the device
 * state lives in the Java stand-in. An unbound function answers -1 (0 for the PlayM4 functions). */
#include <string.h>

typedef int (*i_t)(int);
typedef int (*ip_t)(int, void *);
typedef int (*pp_t)(void *, void *);
typedef int (*ipp_t)(int, void *, void *);
typedef int (*ipip_t)(int, void *, int, void *);
typedef int (*iii_t)(int, int, int);
typedef int (*iiii_t)(int, int, int, int);
typedef int (*iippi_t)(int, int, void *, void *, int);

static const char *names[] = {"NET_DVR_GetPlayBackOsdTime", "NET_DVR_GetRealPlayerIndex", "NET_DVR_GetPlayBackPlayerIndex",
    "NET_DVR_Login_V40", "NET_DVR_FindFileByEvent", "PlayM4_GetPlayedFrames", "PlayM4_GetPictureSize", "PlayM4_GetJPEG",
    "PlayM4_RenderPrivateData", "PlayM4_RenderPrivateDataEx", "PlayM4_SetDisplayRegion"};
#define COUNT (int) (sizeof names / sizeof *names)
static void *slots[COUNT];

int hcsim_bind(const char *name, void *fn) {
    for (int i = 0; i < COUNT; i++) {
        if (strcmp(names[i], name) == 0) {
            slots[i] = fn;
            return 1;
        }
    }
    return 0;
}

#define CALL(i, type, none, ...) return slots[i] ? ((type) slots[i])(__VA_ARGS__) : (none)

int NET_DVR_GetPlayBackOsdTime(int h, void *t) { CALL(0, ip_t, -1, h, t); }
int NET_DVR_GetRealPlayerIndex(int h) { CALL(1, i_t, -1, h); }
int NET_DVR_GetPlayBackPlayerIndex(int h) { CALL(2, i_t, -1, h); }
int NET_DVR_Login_V40(void *info, void *dev) { CALL(3, pp_t, -1, info, dev); }
int NET_DVR_FindFileByEvent(int user, void *cond) { CALL(4, ip_t, -1, user, cond); }
int PlayM4_GetPlayedFrames(int port) { CALL(5, i_t, 0, port); }
int PlayM4_GetPictureSize(int port, int *w, int *h) { CALL(6, ipp_t, 0, port, w, h); }
int PlayM4_GetJPEG(int port, unsigned char *buf, int size, int *out) { CALL(7, ipip_t, 0, port, buf, size, out); }
int PlayM4_RenderPrivateData(int port, int info, int enable) { CALL(8, iii_t, 0, port, info, enable); }
int PlayM4_RenderPrivateDataEx(int port, int info, int sub, int enable) { CALL(9, iiii_t, 0, port, info, sub, enable); }
int PlayM4_SetDisplayRegion(int port, int index, void *rect, void *surface, int apply) { CALL(10, iippi_t, 0, port, index, rect, surface, apply); }
