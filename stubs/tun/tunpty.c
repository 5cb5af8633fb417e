/* Test stand-in for the VPN TUN device, which the JVM does not have: JNI for a raw pseudo-terminal
   whose slave plays the TUN fd and whose master plays the apps (see ShadowVpnServiceBuilder). */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <poll.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>
#define F(n) JNICALL Java_tunstub_ShadowVpnServiceBuilder_##n

/* Master fd into out[0]; returns the raw slave's path, or null. */
JNIEXPORT jstring F(openPty)(JNIEnv *e, jclass c, jintArray out) {
  struct termios t;
  int m = posix_openpt(O_RDWR | O_NOCTTY), s = -1, ok = 0;
  char *p = m < 0 || grantpt(m) || unlockpt(m) ? NULL : ptsname(m);
  if (p && (s = open(p, O_RDWR | O_NOCTTY)) >= 0 && !tcgetattr(s, &t)) {
    cfmakeraw(&t);
    ok = !tcsetattr(s, TCSANOW, &t);
  }
  if (s >= 0) close(s);
  if (!ok) { if (m >= 0) close(m); return NULL; }
  (*e)->SetIntArrayRegion(e, out, 0, 1, &m);
  return (*e)->NewStringUTF(e, p);
}

/* Up to len bytes within ms: the count, 0 on timeout, -1 on error or hang-up. */
JNIEXPORT jint F(nRead)(JNIEnv *e, jclass c, jint fd, jbyteArray b, jint off, jint len, jint ms) {
  struct pollfd p = {fd, POLLIN, 0};
  char buf[65536];
  int n = poll(&p, 1, ms);
  if (n <= 0) return n;
  n = read(fd, buf, len < (int) sizeof buf ? len : (int) sizeof buf);
  if (n > 0) (*e)->SetByteArrayRegion(e, b, off, n, (jbyte *) buf);
  return n > 0 ? n : -1;
}

/* Writes all of b; 0, or -1 on error. */
JNIEXPORT jint F(nWrite)(JNIEnv *e, jclass c, jint fd, jbyteArray b) {
  jsize len = (*e)->GetArrayLength(e, b), done = 0, n = 1;
  jbyte *d = (*e)->GetByteArrayElements(e, b, NULL);
  while (done < len && (n = write(fd, d + done, len - done)) > 0) done += n;
  (*e)->ReleaseByteArrayElements(e, b, d, JNI_ABORT);
  return done == len ? 0 : -1;
}

JNIEXPORT void F(nClose)(JNIEnv *e, jclass c, jint fd) { close(fd); }
