/*
 * Stand-in for the native DNS-filter engine lanvivex_core, which this project does not have.
 * Written from its Java callers (com.lanvivex.app.core.LanviVexNative and its users); only the
 * JNI methods those callers need are here (no nativeDestroy, nativeCheckDomain, nativeCheckUrl).
 *
 * It keeps domain rules (named filter lists, a custom blacklist and whitelist) in hash sets,
 * answers DNS queries read from a TUN fd (NXDOMAIN for blocked names, otherwise the answer of a
 * DNS-over-HTTPS upstream, RFC 8484 POST) and keeps query stats and a log of recent queries.
 * Limits: only plain http upstreams are contacted (an https upstream answers SERVFAIL); queries
 * are handled one at a time on the tunnel thread; IP fragments and IPv6 extension headers are
 * dropped. The jlong handle is a pointer to the engine struct.
 *
 * Build: gcc -shared -fPIC -O2 -pthread -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/liblanvivex_core.so stubs/native/lanvivex_core.c
 */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define LOG_CAP 1000
#define POLL_MS 150
#define NET_TIMEOUT_MS 3000
#define STARTER_LIST "\n||doubleclick.net^\n||googlesyndication.com^\n||googleadservices.com^\n" \
    "||adservice.google.com^\n||ads.youtube.com^\n||ad.twitch.tv^\n||spade.twitch.tv^\n"        \
    "||unityads.unity3d.com^\n||applovin.com^\n||taboola.com^\n||outbrain.com^\n||ads-twitter.com^\n"

/* ---------- string hash set (open addressing, linear probing, tombstones) ---------- */

typedef struct {
    char **slot;
    size_t cap, count, used; /* used = live keys + tombstones; cap is a power of two */
} set_t;

static char TOMB[1];

static uint32_t hash_str(const char *s, size_t n) {
    uint32_t h = 2166136261u;
    while (n--) { h ^= (unsigned char)*s++; h *= 16777619u; }
    return h;
}

/* Slot holding key k (*found = 1), or the slot where it would be inserted; -1 if no table. */
static long set_probe(const set_t *s, const char *k, size_t n, int *found) {
    *found = 0;
    if (!s->cap) return -1;
    size_t i = hash_str(k, n) & (s->cap - 1);
    long tomb = -1;
    for (;;) {
        char *e = s->slot[i];
        if (!e) return tomb >= 0 ? tomb : (long)i;
        if (e == TOMB) { if (tomb < 0) tomb = (long)i; }
        else if (strncmp(e, k, n) == 0 && e[n] == '\0') { *found = 1; return (long)i; }
        i = (i + 1) & (s->cap - 1);
    }
}

static int set_has(const set_t *s, const char *k, size_t n) {
    int found;
    set_probe(s, k, n, &found);
    return found;
}

static int set_rehash(set_t *s, size_t cap) {
    char **ns = calloc(cap, sizeof *ns);
    if (!ns) return 0;
    for (size_t i = 0; i < s->cap; i++) {
        char *e = s->slot[i];
        if (!e || e == TOMB) continue;
        size_t j = hash_str(e, strlen(e)) & (cap - 1);
        while (ns[j]) j = (j + 1) & (cap - 1);
        ns[j] = e;
    }
    free(s->slot);
    s->slot = ns; s->cap = cap; s->used = s->count;
    return 1;
}

/* 1 = added, 0 = already there, -1 = out of memory. */
static int set_add(set_t *s, const char *k, size_t n) {
    if ((s->used + 1) * 2 > s->cap) {
        size_t cap = 64;
        while (cap < (s->count + 1) * 4) cap *= 2;
        if (!set_rehash(s, cap)) return -1;
    }
    int found;
    long i = set_probe(s, k, n, &found);
    if (found) return 0;
    char *copy = strndup(k, n);
    if (!copy) return -1;
    if (!s->slot[i]) s->used++;
    s->slot[i] = copy;
    s->count++;
    return 1;
}

static int set_remove(set_t *s, const char *k, size_t n) {
    int found;
    long i = set_probe(s, k, n, &found);
    if (!found) return 0;
    free(s->slot[i]);
    s->slot[i] = TOMB;
    s->count--;
    return 1;
}

static void set_free(set_t *s) {
    for (size_t i = 0; i < s->cap; i++)
        if (s->slot[i] && s->slot[i] != TOMB) free(s->slot[i]);
    free(s->slot);
    memset(s, 0, sizeof *s);
}

/* 1 when d (length n) or one of its parent domains is in s. */
static int set_has_suffix(const set_t *s, const char *d, size_t n) {
    for (size_t i = 0; i < n; i++)
        if ((i == 0 || d[i - 1] == '.') && set_has(s, d + i, n - i)) return 1;
    return 0;
}

/* ---------- engine ---------- */

typedef struct list {
    char *name;
    set_t rules;
    struct list *next;
} list_t;

typedef struct {
    int https;
    char host[256], port[6], path[1024], hosthdr[300];
} upstream_t;

typedef struct {
    char domain[256];
    int blocked;
    long long ts;
} log_entry;

typedef struct {
    pthread_mutex_t lock; /* rules, upstream, stats and logs */
    set_t black, white;
    list_t *lists;
    upstream_t up;
    long long total, blocked, allowed;
    log_entry logs[LOG_CAP];
    int log_next, log_count;

    pthread_mutex_t tun_lock; /* serialises start/stop */
    pthread_t thread;
    int tun_active, fd;
    atomic_int stop, done;
} engine;

#define ENG(h) ((engine *)(intptr_t)(h))

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static char lower(char c) { return (c >= 'A' && c <= 'Z') ? (char)(c + 32) : c; }

static int is_blank(char c) { return c == ' ' || c == '\t' || c == '\r' || c == '\n'; }

static int is_alnum(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
}

/* Letters, digits, '-', '_' and '.', no empty label, labels up to 63, total up to 253. */
static int valid_domain(const char *d, size_t n) {
    if (n == 0 || n > 253 || d[0] == '.' || d[n - 1] == '.') return 0;
    size_t label = 0;
    for (size_t i = 0; i < n; i++) {
        char c = d[i];
        if (c == '.') {
            if (label == 0) return 0;
            label = 0;
        } else if (!(is_alnum(c) || c == '-' || c == '_') || ++label > 63) {
            return 0;
        }
    }
    return 1;
}

static void add_list_domain(set_t *s, const char *d, size_t n) {
    char buf[256];
    if (n > 0 && d[n - 1] == '.') n--;
    if (n == 0 || n > 253) return;
    for (size_t i = 0; i < n; i++) buf[i] = lower(d[i]);
    if (valid_domain(buf, n)) set_add(s, buf, n);
}

static int token_is(const char *p, size_t n, const char *word) {
    return strlen(word) == n && memcmp(p, word, n) == 0;
}

/* One filter-list line [p, end): `||domain^[$opts]`, hosts line or bare domain; rest skipped. */
static void parse_line(set_t *s, const char *p, const char *end) {
    while (p < end && is_blank(*p)) p++;
    while (end > p && is_blank(end[-1])) end--;
    if (p == end || *p == '!' || *p == '#' || *p == '[') return;
    if (end - p > 2 && p[0] == '|' && p[1] == '|') {
        const char *d = p + 2, *caret = memchr(d, '^', (size_t)(end - d));
        if (caret && (caret + 1 == end || caret[1] == '$')) add_list_domain(s, d, (size_t)(caret - d));
        return;
    }
    const char *t = p;
    while (t < end && !is_blank(*t)) t++;
    if (t == end) { add_list_domain(s, p, (size_t)(end - p)); return; } /* bare domain */
    size_t fl = (size_t)(t - p);
    if (!token_is(p, fl, "0.0.0.0") && !token_is(p, fl, "127.0.0.1")) return;
    for (;;) { /* hosts line: every following name up to a '#' comment */
        while (t < end && is_blank(*t)) t++;
        if (t == end || *t == '#') return;
        const char *w = t;
        while (t < end && !is_blank(*t)) t++;
        size_t wl = (size_t)(t - w);
        if (!token_is(w, wl, "localhost") && !token_is(w, wl, "localhost.localdomain") &&
            !token_is(w, wl, "local") && !token_is(w, wl, "broadcasthost") && !token_is(w, wl, "0.0.0.0"))
            add_list_domain(s, w, wl);
    }
}

static long load_list(engine *e, const char *name, const char *content) {
    set_t rules = {0};
    for (const char *p = content; *p;) {
        const char *nl = strchr(p, '\n');
        const char *end = nl ? nl : p + strlen(p);
        parse_line(&rules, p, end);
        p = nl ? nl + 1 : end;
    }
    long count = (long)rules.count;
    pthread_mutex_lock(&e->lock);
    list_t *l = e->lists;
    while (l && strcmp(l->name, name) != 0) l = l->next;
    if (l) {
        set_free(&l->rules);
        l->rules = rules;
    } else if ((l = calloc(1, sizeof *l)) && (l->name = strdup(name))) {
        l->rules = rules;
        l->next = e->lists;
        e->lists = l;
    } else {
        free(l);
        set_free(&rules);
        count = 0;
    }
    pthread_mutex_unlock(&e->lock);
    return count;
}

/* Caller holds e->lock; d is lowercase without trailing dot. */
static int is_blocked_locked(engine *e, const char *d) {
    size_t n = strlen(d);
    if (set_has_suffix(&e->white, d, n)) return 0;
    if (set_has_suffix(&e->black, d, n)) return 1;
    for (list_t *l = e->lists; l; l = l->next)
        if (set_has_suffix(&l->rules, d, n)) return 1;
    return 0;
}

/* http(s)://host[:port][/path]; host is a name or IPv4 literal or [IPv6]. */
static int parse_upstream(const char *url, upstream_t *u) {
    const char *p = url;
    while (is_blank(*p)) p++;
    size_t n = strlen(p);
    while (n && is_blank(p[n - 1])) n--;
    for (size_t i = 0; i < n; i++)
        if ((unsigned char)p[i] <= ' ' || (unsigned char)p[i] >= 0x7f) return 0;
    memset(u, 0, sizeof *u);
    if (n >= 8 && strncasecmp(p, "https://", 8) == 0) { u->https = 1; p += 8; n -= 8; }
    else if (n >= 7 && strncasecmp(p, "http://", 7) == 0) { p += 7; n -= 7; }
    else return 0;
    size_t a = 0;
    while (a < n && p[a] != '/' && p[a] != '?' && p[a] != '#') a++;
    if (a == 0 || a >= sizeof u->hosthdr) return 0;
    const char *host = p, *port = NULL, *aend = p + a;
    size_t hl;
    if (p[0] == '[') {
        const char *rb = memchr(p, ']', a);
        if (!rb) return 0;
        host = p + 1; hl = (size_t)(rb - host);
        for (size_t i = 0; i < hl; i++)
            if (!(is_alnum(host[i]) || host[i] == ':' || host[i] == '.')) return 0;
        if (rb + 1 < aend) { if (rb[1] != ':') return 0; port = rb + 2; }
    } else {
        const char *colon = memchr(p, ':', a);
        hl = colon ? (size_t)(colon - p) : a;
        for (size_t i = 0; i < hl; i++)
            if (!(is_alnum(host[i]) || host[i] == '-' || host[i] == '.' || host[i] == '_')) return 0;
        if (colon) port = colon + 1;
    }
    if (hl == 0 || hl >= sizeof u->host) return 0;
    memcpy(u->host, host, hl);
    if (port) {
        size_t pl = (size_t)(aend - port);
        if (pl == 0 || pl > 5) return 0;
        for (size_t i = 0; i < pl; i++) if (port[i] < '0' || port[i] > '9') return 0;
        memcpy(u->port, port, pl);
        if (atoi(u->port) < 1 || atoi(u->port) > 65535) return 0;
    } else {
        strcpy(u->port, u->https ? "443" : "80");
    }
    memcpy(u->hosthdr, p, a);
    const char *path = aend, *frag = memchr(aend, '#', n - a);
    size_t pl = (size_t)((frag ? frag : p + n) - path);
    if (pl == 0) strcpy(u->path, "/dns-query");
    else if (*path != '/' || pl >= sizeof u->path) return 0;
    else memcpy(u->path, path, pl);
    return 1;
}

/* ---------- DNS-over-HTTP client (plain http only) ---------- */

static int connect_timeout(const struct addrinfo *ai) {
    int fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC | SOCK_NONBLOCK, ai->ai_protocol);
    if (fd < 0) return -1;
    if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
        struct pollfd pf = {fd, POLLOUT, 0};
        int err = 0; socklen_t el = sizeof err;
        if (errno != EINPROGRESS || poll(&pf, 1, NET_TIMEOUT_MS) != 1 ||
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &el) != 0 || err != 0) {
            close(fd);
            return -1;
        }
    }
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
    struct timeval tv = {NET_TIMEOUT_MS / 1000, (NET_TIMEOUT_MS % 1000) * 1000};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    return fd;
}

static int send_all(int fd, const void *buf, size_t n) {
    const char *p = buf;
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return 0;
        p += w; n -= (size_t)w;
    }
    return 1;
}

/* Body of a 200 response in buf[0..len) (buf[len] must be writable) copied to ans.
 * Returns its length, -1 on error, -2 when more data is needed (only if !eof). */
static int http_body(char *buf, size_t len, uint8_t *ans, size_t cap, int eof) {
    int more = eof ? -1 : -2;
    buf[len] = '\0';
    char *he = memmem(buf, len, "\r\n\r\n", 4);
    if (!he) return more;
    if (strncmp(buf, "HTTP/1.", 7) != 0 || buf[8] != ' ' || strncmp(buf + 9, "200", 3) != 0 ||
        (buf[12] != ' ' && buf[12] != '\r')) return -1;
    long clen = -1;
    int chunked = 0;
    for (char *l = (char *)memmem(buf, (size_t)(he + 2 - buf), "\r\n", 2) + 2; l < he;) {
        char *le = memmem(l, (size_t)(he + 2 - l), "\r\n", 2); /* found at he at the latest */
        *le = '\0';
        if (strncasecmp(l, "content-length:", 15) == 0) clen = strtol(l + 15, NULL, 10);
        if (strncasecmp(l, "transfer-encoding:", 18) == 0 && strcasestr(l, "chunked")) chunked = 1;
        *le = '\r';
        l = le + 2;
    }
    const char *b = he + 4;
    size_t bl = (size_t)(buf + len - b), n = 0;
    if (chunked) {
        for (size_t i = 0;;) {
            const char *nl = memmem(b + i, bl - i, "\r\n", 2);
            if (!nl) return more;
            unsigned long sz = strtoul(b + i, NULL, 16);
            i = (size_t)(nl + 2 - b);
            if (sz == 0) break;
            if (sz > bl - i) return more;
            if (n + sz > cap) return -1;
            memcpy(ans + n, b + i, sz); n += sz; i += sz + 2;
            if (i > bl) return more;
        }
    } else if (clen >= 0) {
        if (bl < (size_t)clen) return more;
        n = (size_t)clen;
        if (n <= cap) memcpy(ans, b, n);
    } else {
        if (!eof) return -2;
        n = bl;
        if (n <= cap) memcpy(ans, b, n);
    }
    if (n < 12 || n > cap || !(ans[2] & 0x80)) return -1;
    return (int)n;
}

/* POSTs the DNS query q to the upstream; the answer goes to ans. Returns its length or -1. */
static int doh_query(const upstream_t *u, const uint8_t *q, size_t ql, uint8_t *ans, size_t cap) {
    if (u->https || !u->host[0]) return -1;
    struct addrinfo hints = {.ai_family = AF_UNSPEC, .ai_socktype = SOCK_STREAM}, *res = NULL;
    if (getaddrinfo(u->host, u->port, &hints, &res) != 0) return -1;
    int fd = -1;
    for (struct addrinfo *ai = res; ai && fd < 0; ai = ai->ai_next) fd = connect_timeout(ai);
    freeaddrinfo(res);
    if (fd < 0) return -1;

    char hdr[1600];
    int hl = snprintf(hdr, sizeof hdr,
                      "POST %s HTTP/1.1\r\nHost: %s\r\nContent-Type: application/dns-message\r\n"
                      "Accept: application/dns-message\r\nContent-Length: %zu\r\nConnection: close\r\n\r\n",
                      u->path, u->hosthdr, ql);
    int n = -1;
    size_t rcap = 65536 + 16384, got = 0;
    char *buf = malloc(rcap + 1);
    if (buf && send_all(fd, hdr, (size_t)hl) && send_all(fd, q, ql)) {
        for (;;) {
            ssize_t r = got < rcap ? recv(fd, buf + got, rcap - got, 0) : 0;
            if (r < 0 && errno == EINTR) continue;
            if (r < 0) break; /* timeout or error */
            got += (size_t)r;
            n = http_body(buf, got, ans, cap, r == 0);
            if (n != -2) break;
        }
    }
    free(buf); close(fd);
    return n < 0 ? -1 : n;
}

/* ---------- tunnel ---------- */

static unsigned rd16(const uint8_t *p) { return (unsigned)p[0] << 8 | p[1]; }
static void wr16(uint8_t *p, unsigned v) { p[0] = (uint8_t)(v >> 8); p[1] = (uint8_t)v; }

static uint32_t csum_add(uint32_t sum, const uint8_t *p, size_t n) {
    for (; n > 1; p += 2, n -= 2) sum += rd16(p);
    if (n) sum += (uint32_t)p[0] << 8;
    return sum;
}

static unsigned csum_fold(uint32_t sum) {
    while (sum >> 16) sum = (sum & 0xffff) + (sum >> 16);
    return ~sum & 0xffff;
}

/* Lowercase dotted first question name into name (256 bytes); returns the offset after its
 * QTYPE/QCLASS, or 0 when malformed (compression pointers are not expected in queries). */
static size_t parse_qname(const uint8_t *q, size_t ql, char *name) {
    size_t i = 12, n = 0;
    for (;;) {
        if (i >= ql) return 0;
        size_t l = q[i++];
        if (l == 0) break;
        if (l > 63 || i + l > ql || n + 1 + l > 254) return 0;
        if (n) name[n++] = '.';
        for (size_t k = 0; k < l; k++) name[n++] = q[i + k] ? lower((char)q[i + k]) : '?';
        i += l;
    }
    name[n] = '\0';
    return i + 4 <= ql ? i + 4 : 0;
}

/* Error answer: the query's header and first question, QR=1, opcode/RD copied, RA=1. */
static size_t make_error(const uint8_t *q, size_t qend, uint8_t *ans, int rcode) {
    memcpy(ans, q, qend);
    ans[2] = (uint8_t)(0x80 | (q[2] & 0x79));
    ans[3] = (uint8_t)(0x80 | rcode);
    wr16(ans + 4, 1); memset(ans + 6, 0, 6); /* QDCOUNT 1, no other records */
    return qend;
}

static void write_all(int fd, const uint8_t *p, size_t n) {
    while (n > 0) {
        ssize_t w = write(fd, p, n);
        if (w < 0 && errno == EAGAIN) { struct pollfd pf = {fd, POLLOUT, 0}; poll(&pf, 1, POLL_MS); }
        if (w < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (w <= 0) return;
        p += w; n -= (size_t)w;
    }
}

static void add_log_locked(engine *e, const char *domain, int blocked) {
    log_entry *l = &e->logs[e->log_next];
    snprintf(l->domain, sizeof l->domain, "%s", domain);
    l->blocked = blocked; l->ts = now_ms();
    e->log_next = (e->log_next + 1) % LOG_CAP;
    if (e->log_count < LOG_CAP) e->log_count++;
}

/* One complete IP packet; answers DNS queries to UDP port 53, drops everything else. */
static void handle_packet(engine *e, const uint8_t *pkt, size_t len, uint8_t *out) {
    int v6 = (pkt[0] >> 4) == 6;
    size_t ihl = v6 ? 40 : (size_t)(pkt[0] & 15) * 4, oh = v6 ? 40 : 20;
    if (v6 ? (len < 48 || pkt[6] != 17)
           : (ihl < 20 || len < ihl + 8 || pkt[9] != 17 || (pkt[6] & 0x3f) || pkt[7])) return;
    const uint8_t *udp = pkt + ihl, *q = udp + 8;
    size_t ulen = rd16(udp + 4);
    if (rd16(udp + 2) != 53 || ulen < 8 + 12 || ulen > len - ihl) return;
    size_t ql = ulen - 8;
    if ((q[2] & 0x80) || rd16(q + 4) == 0) return; /* a response, or no question */
    char name[256];
    size_t qend = parse_qname(q, ql, name);
    if (!qend) return;

    upstream_t up;
    pthread_mutex_lock(&e->lock);
    int blocked = is_blocked_locked(e, name);
    up = e->up;
    e->total++;
    if (blocked) e->blocked++; else e->allowed++;
    add_log_locked(e, name, blocked);
    pthread_mutex_unlock(&e->lock);

    uint8_t *u = out + oh, *ans = u + 8;
    size_t cap = 65535 - oh - 8, alen;
    if (blocked) {
        alen = make_error(q, qend, ans, 3);
    } else {
        int n = doh_query(&up, q, ql, ans, cap);
        if (n > 0) { alen = (size_t)n; memcpy(ans, q, 2); } /* answer id = query id */
        else alen = make_error(q, qend, ans, 2);
    }

    size_t ul = 8 + alen, total = oh + ul;
    memcpy(u, udp + 2, 2); memcpy(u + 2, udp, 2); /* ports swapped */
    wr16(u + 4, (unsigned)ul); wr16(u + 6, 0);
    memset(out, 0, oh);
    uint32_t sum;
    if (v6) { /* version 6, payload length, next header UDP, hop limit 64, addresses swapped */
        out[0] = 0x60; wr16(out + 4, (unsigned)ul); out[6] = 17; out[7] = 64;
        memcpy(out + 8, pkt + 24, 16); memcpy(out + 24, pkt + 8, 16);
        sum = csum_add(0, out + 8, 32);
    } else { /* IHL 5, total length, DF, TTL 64, UDP, header checksum, addresses swapped */
        out[0] = 0x45; wr16(out + 2, (unsigned)total); out[6] = 0x40; out[8] = 64; out[9] = 17;
        memcpy(out + 12, pkt + 16, 4); memcpy(out + 16, pkt + 12, 4);
        wr16(out + 10, csum_fold(csum_add(0, out, 20)));
        sum = csum_add(0, out + 12, 8);
    }
    sum = csum_add(sum + 17 + (uint32_t)ul, u, ul); /* pseudo header + UDP */
    unsigned c = csum_fold(sum);
    wr16(u + 6, c ? c : 0xffff);
    write_all(e->fd, out, total);
}

/* Reads packets from e->fd. The fd may not keep packet boundaries (a pty in tests), so the
 * bytes are buffered and split by the IP header's length. */
static void *tun_main(void *arg) {
    engine *e = arg;
    size_t cap = 2 * 65536, have = 0;
    uint8_t *buf = malloc(cap), *out = malloc(65536);
    while (buf && out && !atomic_load(&e->stop)) {
        struct pollfd pf = {e->fd, POLLIN, 0};
        int r = poll(&pf, 1, POLL_MS);
        if (r < 0 && errno == EINTR) continue;
        if (r < 0 || (pf.revents & POLLNVAL)) break;
        if (r == 0) continue;
        ssize_t n = read(e->fd, buf + have, cap - have);
        if (n < 0 && (errno == EINTR || errno == EAGAIN)) continue;
        if (n <= 0) break;
        have += (size_t)n;
        size_t off = 0;
        while (off < have) {
            const uint8_t *p = buf + off;
            size_t avail = have - off, plen;
            if ((p[0] >> 4) == 4) {
                if (avail < 20) break;
                plen = rd16(p + 2);
                if (plen < 20) { off = have; break; } /* garbage: drop what is buffered */
            } else if ((p[0] >> 4) == 6) {
                if (avail < 40) break;
                plen = 40 + rd16(p + 4);
            } else {
                off = have;
                break;
            }
            if (avail < plen) break;
            handle_packet(e, p, plen, out);
            off += plen;
        }
        memmove(buf, buf + off, have - off);
        have -= off;
    }
    free(buf); free(out);
    atomic_store(&e->done, 1);
    return NULL;
}

/* ---------- JNI ---------- */

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return NULL;
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_lanvivex_app_core_LanviVexNative_##name

JNI(jlong, nativeInit)(JNIEnv *env, jobject thiz) {
    engine *e = calloc(1, sizeof *e);
    if (!e) return 0;
    pthread_mutex_init(&e->lock, NULL); pthread_mutex_init(&e->tun_lock, NULL);
    e->fd = -1;
    load_list(e, "starter", STARTER_LIST);
    return (jlong)(intptr_t)e;
}

JNI(jlong, nativeLoadFilterList)(JNIEnv *env, jobject thiz, jlong h, jstring name, jstring content) {
    char *n = jstr(env, name), *c = jstr(env, content);
    long count = (ENG(h) && n && c) ? load_list(ENG(h), n, c) : 0;
    free(n); free(c);
    return count;
}

JNI(void, nativeClearFilterLists)(JNIEnv *env, jobject thiz, jlong h) {
    engine *e = ENG(h);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    for (list_t *l = e->lists, *next; l; l = next) {
        next = l->next;
        set_free(&l->rules); free(l->name); free(l);
    }
    e->lists = NULL;
    pthread_mutex_unlock(&e->lock);
}

static jboolean custom_rule(JNIEnv *env, jlong h, jstring pattern, int white, int add) {
    engine *e = ENG(h);
    char *s = jstr(env, pattern);
    int r = 0;
    if (e && s) {
        size_t n = strlen(s);
        for (size_t i = 0; i < n; i++) s[i] = lower(s[i]);
        if (!add || valid_domain(s, n)) {
            pthread_mutex_lock(&e->lock);
            set_t *t = white ? &e->white : &e->black;
            r = add ? set_add(t, s, n) >= 0 : set_remove(t, s, n);
            pthread_mutex_unlock(&e->lock);
        }
    }
    free(s);
    return r ? JNI_TRUE : JNI_FALSE;
}

#define CUSTOM_RULE(name, white, add) \
    JNI(jboolean, name)(JNIEnv *env, jobject thiz, jlong h, jstring p) { return custom_rule(env, h, p, white, add); }
CUSTOM_RULE(nativeAddBlacklist, 0, 1)
CUSTOM_RULE(nativeRemoveBlacklist, 0, 0)
CUSTOM_RULE(nativeAddWhitelist, 1, 1)
CUSTOM_RULE(nativeRemoveWhitelist, 1, 0)

JNI(jboolean, nativeSetUpstream)(JNIEnv *env, jobject thiz, jlong h, jstring url) {
    engine *e = ENG(h);
    char *s = jstr(env, url);
    upstream_t u;
    int ok = e && s && parse_upstream(s, &u);
    if (ok) {
        pthread_mutex_lock(&e->lock);
        e->up = u;
        pthread_mutex_unlock(&e->lock);
    }
    free(s);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNI(jboolean, nativeStartTunFd)(JNIEnv *env, jobject thiz, jlong h, jint fd) {
    engine *e = ENG(h);
    if (!e) return JNI_FALSE;
    int ok = 0;
    pthread_mutex_lock(&e->tun_lock);
    if (e->tun_active && atomic_load(&e->done)) { /* the loop ended on its own (fd error) */
        pthread_join(e->thread, NULL);
        e->tun_active = 0;
    }
    if (!e->tun_active && fd >= 0 && fcntl(fd, F_GETFD) != -1) {
        e->fd = fd;
        atomic_store(&e->stop, 0);
        atomic_store(&e->done, 0);
        ok = e->tun_active = pthread_create(&e->thread, NULL, tun_main, e) == 0;
    }
    pthread_mutex_unlock(&e->tun_lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNI(void, nativeStopTun)(JNIEnv *env, jobject thiz, jlong h) {
    engine *e = ENG(h);
    if (!e) return;
    pthread_mutex_lock(&e->tun_lock);
    if (e->tun_active) {
        atomic_store(&e->stop, 1);
        pthread_join(e->thread, NULL);
        e->tun_active = 0;
    }
    pthread_mutex_unlock(&e->tun_lock);
}

JNI(jstring, nativeGetRecentLogsJson)(JNIEnv *env, jobject thiz, jlong h, jint limit) {
    engine *e = ENG(h);
    if (!e || limit <= 0) return (*env)->NewStringUTF(env, "[]");
    pthread_mutex_lock(&e->lock);
    int n = limit < e->log_count ? limit : e->log_count;
    size_t cap = (size_t)n * (6 * 256 + 80) + 3, len = 0;
    char *js = malloc(cap);
    if (js) {
        js[len++] = '[';
        for (int i = 0; i < n; i++) {
            const log_entry *l = &e->logs[(e->log_next - 1 - i + 2 * LOG_CAP) % LOG_CAP];
            len += (size_t)sprintf(js + len, "%s{\"domain\":\"", i ? "," : "");
            for (const unsigned char *c = (const unsigned char *)l->domain; *c; c++) {
                if (*c == '"' || *c == '\\') { js[len++] = '\\'; js[len++] = (char)*c; }
                else if (*c < 0x20 || *c >= 0x7f) len += (size_t)sprintf(js + len, "\\u%04x", *c);
                else js[len++] = (char)*c;
            }
            len += (size_t)sprintf(js + len, "\",\"blocked\":%s,\"timestamp\":%lld}",
                                   l->blocked ? "true" : "false", l->ts);
        }
        js[len++] = ']';
        js[len] = '\0';
    }
    pthread_mutex_unlock(&e->lock);
    jstring r = (*env)->NewStringUTF(env, js ? js : "[]");
    free(js);
    return r;
}

JNI(jstring, nativeGetStatsJson)(JNIEnv *env, jobject thiz, jlong h) {
    engine *e = ENG(h);
    long long t = 0, b = 0, a = 0;
    if (e) {
        pthread_mutex_lock(&e->lock);
        t = e->total; b = e->blocked; a = e->allowed;
        pthread_mutex_unlock(&e->lock);
    }
    char js[128];
    snprintf(js, sizeof js, "{\"totalQueries\":%lld,\"blockedQueries\":%lld,\"allowedQueries\":%lld}", t, b, a);
    return (*env)->NewStringUTF(env, js);
}

JNI(void, nativeResetStats)(JNIEnv *env, jobject thiz, jlong h) {
    engine *e = ENG(h);
    if (!e) return;
    pthread_mutex_lock(&e->lock);
    e->total = e->blocked = e->allowed = 0;
    pthread_mutex_unlock(&e->lock);
}
