/*
 * Stand-in for the Wi-Fi dash cam device, for runs and tests on this machine; not shipped in the
 * app. It listens on 127.0.0.1 only: commands on TCP 7878 (framed JSON), the card's files over
 * HTTP on 8080 and uploads on 8787. It keeps the cam's state (sessions, settings, SD card and
 * its NOR/EVT/PHO folders, held in memory) and carries out each command on that state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class DashCam {
    public static final int CMD_PORT = 7878, WEB_PORT = 8080, UPLOAD_PORT = 8787;
    private static final String REQUEST_HEAD = "0000ABBC00000001", REPLY_HEAD = "0000ABBCFFFFFFFF";
    private static final String[] FOLDERS = {"NOR", "EVT", "PHO"};
    private static final int PAGE = 15, THUMB_W = 192, THUMB_H = 90, THUMB_OFF = 32;
    private static final int TOTAL_MB = 29819, EVENT_MS = 3000;
    private static final DateTimeFormatter NAME_DATE = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
    private static final DateTimeFormatter LOG_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final class CamFile {
        final int index, off;
        final long time;
        final String date;
        final byte[] data;

        CamFile(int index, long time, int off, byte[] data) {
            this.index = index;
            this.time = time;
            this.date = NAME_DATE.format(zoned(time));
            this.off = off;
            this.data = data;
        }
    }

    private final List<List<CamFile>> folders = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private final Set<Integer> tokens = new HashSet<>();
    private final List<String> errors = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final long bootTime = System.currentTimeMillis();
    private int nextToken = ThreadLocalRandom.current().nextInt(1000, 1000000);
    private int nextIndex = 1;
    private boolean cardPresent = true;
    private long recordStart = bootTime, eventEnd, eventStamp;
    private int duration = 1, parkTime = 0, resolution = 0, sensity = 2, audio = 1;
    private String essid = "DashCam-0001", password = "12345678";
    private byte[] log;

    private ServerSocket cmdServer;
    private HttpServer webServer, uploadServer;
    private ExecutorService pool;

    public DashCam() {
        // The card starts with a fixed set of generated files rather than recordings: 17 NOR files
        // a minute apart, 4 EVT files and 5 PHO files, all dated from three hours before this
        // object was built. The third NOR file is made damaged and gets a matching entry in the
        // error log.
        long base = bootTime - 3 * 3600_000L;
        for (int i = 0; i < 17; i++) {
            addFile(0, base + i * 60_000L, i == 2);
        }
        for (int i = 0; i < 4; i++) {
            addFile(1, base + 90_000L + i * 240_000L, false);
        }
        for (int i = 0; i < 5; i++) {
            addFile(2, base + 150_000L + i * 180_000L, false);
        }
        CamFile damaged = folders.get(0).get(2);
        errors.add(LOG_DATE.format(zoned(damaged.time)) + " " + path(0, damaged) + " damaged: recording cut off");
    }

    public DashCam start() throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dashcam");
            t.setDaemon(true);
            return t;
        });
        try {
            cmdServer = new ServerSocket();
            cmdServer.setReuseAddress(true);
            cmdServer.bind(new InetSocketAddress(host, CMD_PORT));
            webServer = HttpServer.create(new InetSocketAddress(host, WEB_PORT), 0);
            webServer.createContext("/", this::serveFile);
            webServer.setExecutor(pool);
            uploadServer = HttpServer.create(new InetSocketAddress(host, UPLOAD_PORT), 0);
            uploadServer.createContext("/", this::receiveUpload);
            uploadServer.setExecutor(pool);
        } catch (IOException e) {
            stop();
            throw e;
        }
        webServer.start();
        uploadServer.start();
        ServerSocket server = cmdServer;
        pool.execute(() -> accept(server));
        return this;
    }

    public void stop() {
        closeQuietly(cmdServer);
        if (webServer != null) webServer.stop(0);
        if (uploadServer != null) uploadServer.stop(0);
        clients.forEach(DashCam::closeQuietly);
        clients.clear();
        if (pool != null) {
            pool.shutdownNow();
            // The command port is free only once the thread blocked in accept has left it.
            try {
                pool.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        cmdServer = null;
        webServer = uploadServer = null;
        pool = null;
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void setCardPresent(boolean present) {
        tick();
        if (present && !cardPresent) recordStart = System.currentTimeMillis();
        if (!present) eventEnd = 0;
        cardPresent = present;
    }

    public synchronized int fileCount(int path) {
        tick();
        return folders.get(path).size();
    }

    public synchronized String essid() {
        return essid;
    }

    public synchronized int sessions() {
        return tokens.size();
    }

    public synchronized int audio() {
        return audio;
    }

    public static void main(String[] args) throws Exception {
        new DashCam().start();
        System.out.println("Dash cam stand-in listening on 127.0.0.1: commands TCP " + CMD_PORT
                + ", files http://127.0.0.1:" + WEB_PORT + "/DCIM/, uploads port " + UPLOAD_PORT);
        Thread.currentThread().join();
    }

    // ---- command channel ----

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                pool.execute(() -> serveClient(s));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serveClient(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            byte[] buf = new byte[4096], pending = new byte[0];
            int n;
            while ((n = in.read(buf)) > 0) {
                pending = Arrays.copyOf(pending, pending.length + n);
                System.arraycopy(buf, 0, pending, pending.length - n, n);
                int p = 0;
                while (pending.length - p >= 24) {
                    String head = new String(pending, p, 24, StandardCharsets.ISO_8859_1);
                    boolean framed = head.startsWith(REQUEST_HEAD) && head.substring(16).matches("[0-9a-fA-F]{8}");
                    int len = framed ? Integer.parseInt(head.substring(16), 16) : -1;
                    if (len < 0) {
                        p++;
                        continue;
                    }
                    if (pending.length - p - 24 < len) break;
                    String json = new String(pending, p + 24, len, StandardCharsets.UTF_8);
                    p += 24 + len;
                    byte[] body = handle(json).getBytes(StandardCharsets.UTF_8);
                    String header = REPLY_HEAD + String.format("%08x", body.length);
                    byte[] frame = Arrays.copyOf(header.getBytes(StandardCharsets.US_ASCII), 24 + body.length);
                    System.arraycopy(body, 0, frame, 24, body.length);
                    out.write(frame);
                    out.flush();
                }
                pending = Arrays.copyOfRange(pending, p, pending.length);
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
        }
    }

    synchronized String handle(String json) {
        tick();
        Map<String, String> m = parse(json);
        int id = num(m, "msg_id", -1), param = num(m, "param", -1), token = num(m, "token", 0);
        if (id != 257 && !tokens.contains(token)) return obj("msg_id", id, "rval", -4);
        switch (id) {
            case 257:
                tokens.add(nextToken);
                return obj("msg_id", id, "rval", 0, "param", nextToken++);
            case 258:
                tokens.remove(token);
                return obj("msg_id", id, "rval", 0);
            case 1796:
                return heartbeat(token);
            case 319:
                return figures(id, 0);
            case 1798:
                if (param != 0 && param != 1) return figures(id, fail(id, "bad param " + param));
                audio = param;
                return figures(id, 0);
            case 1799:
                if (param < 0 || param > 2) return result(id, fail(id, "bad param " + param));
                duration = param;
                return result(id, 0);
            case 1824:
                if (param < 0 || param > 2) return result(id, fail(id, "bad param " + param));
                parkTime = param;
                return result(id, 0);
            case 321:
                if (param != 0 && param != 1) return result(id, fail(id, "bad param " + param));
                resolution = param;
                return result(id, 0);
            case 1800:
                if (param < 1 || param > 3) return result(id, fail(id, "bad param " + param));
                sensity = param;
                return result(id, 0);
            case 769:
                if (!cardPresent) return result(id, fail(id, "no card"));
                addFile(2, System.currentTimeMillis(), false);
                return result(id, 0);
            case 1795:
                if (!cardPresent) return result(id, fail(id, "no card"));
                if (eventEnd != 0) return result(id, fail(id, "event recording already running"));
                eventStamp = System.currentTimeMillis();
                eventEnd = System.currentTimeMillis() + EVENT_MS;
                return result(id, 0);
            case 1794:
                return list(m);
            case 1797:
                return delete(m);
            case 4:
                if (!cardPresent) return result(id, fail(id, "no card"));
                folders.forEach(List::clear);
                log = null;
                return obj("msg_id", id, "rval", 0, "param", "C");
            case 1557:
                return obj("msg_id", id, "rval", 0, "ESSID", essid);
            case 1556: {
                String name = m.getOrDefault("ESSID", ""), pass = m.getOrDefault("PASSWORD", "");
                if (name.length() < 4 || pass.length() < 8) return result(id, fail(id, "bad Wi-Fi name or password"));
                essid = name;
                password = pass;
                return result(id, 0);
            }
            case 1849: {
                if (!cardPresent) return result(id, fail(id, "no card"));
                StringBuilder sb = new StringBuilder();
                errors.forEach(e -> sb.append(e).append('\n'));
                log = (sb.length() == 0 ? "no errors\n" : sb.toString()).getBytes(StandardCharsets.UTF_8);
                return result(id, 0);
            }
            default:
                return result(id, fail(id, "unknown command"));
        }
    }

    private String heartbeat(int token) {
        long now = System.currentTimeMillis();
        // Speed is not measured. It follows a sine of the time since start, 48 ± 12, so it always
        // stays between 36 and 60, and it is 48 at start.
        int speed = (int) Math.round(48 + 12 * Math.sin((now - bootTime) / 20000.0));
        return obj("msg_id", 1796, "rval", 0, "token", token, "WorkAPPMode", 0,
                "WorkStatus", !cardPresent ? 2 : eventEnd != 0 ? 1 : 0,
                "record_time", cardPresent ? (int) ((now - recordStart) / 1000) : 0,
                "SdcardStatus", cardPresent ? 0 : 1, "DVREnable", 1, "AudioRecordStatus", audio,
                "MicStatus", audio, "ParkMonitorEnable", 1, "ParkMonitorSensity", sensity,
                "EvtRecordSensity", sensity, "Resolution", resolution, "Duration", duration,
                "WaterMark", 0, "Speed", speed);
    }

    private String figures(int id, int rval) {
        // The card's size is the fixed TOTAL_MB whatever card a real cam would hold, and
        // McuVersion, SocVersion and WaterMark are fixed values. The fixed total is split by
        // integer division: 29819 gives 1490 MB for photos (1/20), 7454 MB for events (1/4) and
        // the remaining 20875 MB for normal video.
        int nor = usedMb(0), evt = usedMb(1), pho = usedMb(2), total = cardPresent ? TOTAL_MB : 0;
        return obj("msg_id", id, "rval", rval,
                "PhotoSpace", total / 20, "PhotoUsedSpace", pho,
                "EvtVideoSpace", total / 4, "EvtVideoUsedSpace", evt,
                "NorVideoSpace", total - total / 20 - total / 4, "NorVideoUsedSpace", nor,
                "TotalSpace", total, "UsedSpace", nor + evt + pho,
                "AudioRecordStatus", audio, "ParkMonitorEnable", 1, "ParkMonitorSensity", sensity,
                "EvtRecordSensity", sensity, "Resolution", resolution, "Duration", duration, "WaterMark", 0,
                "PakrMonitorTime", parkTime, "McuVersion", 1.1, "SocVersion", 1.6);
    }

    private int usedMb(int path) {
        if (!cardPresent) return 0;
        long bytes = 0;
        for (CamFile f : folders.get(path)) bytes += f.data.length;
        return (int) ((bytes + (1 << 20) - 1) >> 20);
    }

    private String list(Map<String, String> m) {
        int path = num(m, "path", -1), num = num(m, "num", PAGE);
        if (!cardPresent || path < 0 || path > 2) {
            return obj("msg_id", 1794, "rval", fail(1794, cardPresent ? "bad path " + path : "no card"),
                    "path", path, "validTotal", 0);
        }
        List<CamFile> files = folders.get(path);
        StringBuilder arr = new StringBuilder("[");
        for (int k = Math.max(0, num - PAGE); k < Math.min(num, files.size()); k++) {
            CamFile f = files.get(files.size() - 1 - k);
            if (arr.length() > 1) arr.append(',');
            arr.append(obj("size", f.data.length, "off", f.off, "date", f.date, "suf", path == 2 ? 1 : 0, "index", f.index));
        }
        return obj("msg_id", 1794, "rval", 0, "path", path, "validTotal", files.size(), "file", arr.append(']'));
    }

    private String delete(Map<String, String> m) {
        int path = num(m, "path", -1);
        if (!cardPresent || path < 0 || path > 2) {
            return obj("msg_id", 1797, "rval", fail(1797, cardPresent ? "bad path " + path : "no card"), "path", path);
        }
        List<CamFile> files = folders.get(path), doomed = new ArrayList<>();
        for (int k = 0; m.containsKey("index" + k); k++) {
            int index = num(m, "index" + k, -1);
            CamFile found = files.stream().filter(f -> f.index == index).findFirst().orElse(null);
            if (found == null) return obj("msg_id", 1797, "rval", fail(1797, "no file with index " + index), "path", path);
            doomed.add(found);
        }
        files.removeAll(doomed);
        return obj("msg_id", 1797, "rval", 0, "path", path);
    }

    private String result(int id, int rval) {
        return obj("msg_id", id, "rval", rval);
    }

    private int fail(int id, String why) {
        errors.add(LOG_DATE.format(zoned(System.currentTimeMillis())) + " msg_id " + id + " failed: " + why);
        return -1;
    }

    private void tick() {
        if (eventEnd != 0 && System.currentTimeMillis() >= eventEnd) {
            eventEnd = 0;
            addFile(1, eventStamp, false);
        }
    }

    // ---- files ----

    private void addFile(int path, long when, boolean damaged) {
        int index = nextIndex++;
        Color c = Color.getHSBColor((index * 0.13f + path * 0.33f) % 1f, 0.6f, 0.85f);
        byte[] data = path == 2 ? jpeg(c) : video(c, damaged);
        List<CamFile> files = folders.get(path);
        // Names are made from the second, so a folder's files stay a second apart and in order.
        long time = files.isEmpty() ? when : Math.max(when, files.get(files.size() - 1).time + 1000);
        files.add(new CamFile(index, time / 1000 * 1000, path == 2 ? 0 : damaged ? -1 : THUMB_OFF, data));
    }

    private static ZonedDateTime zoned(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
    }

    /** An MP4 "ftyp" box, then a "free" box holding the raw thumbnail (at THUMB_OFF) and padding. */
    private static byte[] video(Color c, boolean damaged) {
        // A video holds no encoded frames, so a player finds nothing to decode. It has only the
        // ftyp box and a free box carrying one raw thumbnail and 8192 bytes of zero padding. The
        // thumbnail is 192×90 luma bytes, then 192×90 bytes of alternating U and V, from the
        // BT.601 formulas below. The file is 32 + 34560 + 8192 = 42784 bytes, or 8224 when damaged
        // and without the thumbnail.
        int frame = THUMB_W * THUMB_H, size = THUMB_OFF + (damaged ? 0 : frame * 2) + 8192;
        ByteBuffer b = ByteBuffer.allocate(size);
        b.putInt(24).put("ftypmp42".getBytes(StandardCharsets.US_ASCII)).putInt(0)
                .put("mp42isom".getBytes(StandardCharsets.US_ASCII)).putInt(size - 24)
                .put("free".getBytes(StandardCharsets.US_ASCII));
        if (!damaged) {
            int r = c.getRed(), g = c.getGreen(), bl = c.getBlue();
            byte y = (byte) (16 + ((66 * r + 129 * g + 25 * bl + 128) >> 8));
            byte u = (byte) (128 + ((-38 * r - 74 * g + 112 * bl + 128) >> 8));
            byte v = (byte) (128 + ((112 * r - 94 * g - 18 * bl + 128) >> 8));
            byte[] thumb = new byte[frame * 2];
            Arrays.fill(thumb, 0, frame, y);
            for (int i = frame; i < thumb.length; i += 2) {
                thumb[i] = u;
                thumb[i + 1] = v;
            }
            b.put(thumb);
        }
        return b.array();
    }

    private static byte[] jpeg(Color c) {
        // A photo is a flat 320×180 fill of the file's colour, not a captured picture.
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private synchronized byte[] fileAt(String uri) {
        tick();
        if (!cardPresent) return null;
        if (uri.equals("/DCIM/log.txt")) return log;
        for (int p = 0; p < 3; p++) {
            for (CamFile f : folders.get(p)) {
                if (uri.equals(path(p, f))) return f.data;
            }
        }
        return null;
    }

    private static String path(int p, CamFile f) {
        return "/DCIM/" + FOLDERS[p] + "/" + FOLDERS[p] + "_" + f.date + (p == 2 ? ".JPG" : ".MP4");
    }

    private void serveFile(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().getPath();
            byte[] data = fileAt(uri);
            if (data == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0, to = data.length - 1, code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", 2);
                try {
                    from = Integer.parseInt(r[0].trim());
                    if (r.length > 1 && !r[1].isBlank()) to = Math.min(to, Integer.parseInt(r[1].trim()));
                } catch (NumberFormatException e) {
                    from = to + 1;
                }
                if (from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Type",
                    uri.endsWith(".JPG") ? "image/jpeg" : uri.endsWith(".MP4") ? "video/mp4" : "text/plain");
            int len = to - from + 1;
            ex.sendResponseHeaders(code, len == 0 ? -1 : len);
            ex.getResponseBody().write(data, from, len);
        } finally {
            ex.close();
        }
    }

    private void receiveUpload(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                uploads.put(ex.getRequestURI().getPath(), body);
            }
            ex.sendResponseHeaders(200, -1);
        } finally {
            ex.close();
        }
    }

    // ---- minimal JSON for flat objects ----

    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        int i = s.indexOf('{') + 1;
        while (i > 0) {
            int k = s.indexOf('"', i), ke = k < 0 ? -1 : s.indexOf('"', k + 1);
            int colon = ke < 0 ? -1 : s.indexOf(':', ke);
            if (colon < 0) break;
            int j = colon + 1;
            while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
            StringBuilder v = new StringBuilder();
            if (j < s.length() && s.charAt(j) == '"') {
                for (j++; j < s.length() && s.charAt(j) != '"'; j++) {
                    char ch = s.charAt(j);
                    if (ch == '\\' && j + 1 < s.length()) {
                        ch = s.charAt(++j);
                        if (ch == 'u' && s.substring(j + 1, Math.min(j + 5, s.length())).matches("[0-9a-fA-F]{4}")) {
                            ch = (char) Integer.parseInt(s.substring(j + 1, j + 5), 16);
                            j += 4;
                        }
                    }
                    v.append(ch);
                }
                j++;
            } else {
                while (j < s.length() && ",}".indexOf(s.charAt(j)) < 0) v.append(s.charAt(j++));
            }
            m.put(s.substring(k + 1, ke), v.toString().trim());
            i = j;
        }
        return m;
    }

    private static int num(Map<String, String> m, String key, int def) {
        try {
            return (int) Double.parseDouble(m.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** Strings are quoted; numbers and already-built JSON (a StringBuilder) go in as they are. */
    private static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append('"').append(kv[i]).append("\":");
            if (kv[i + 1] instanceof String) {
                sb.append('"');
                for (char ch : ((String) kv[i + 1]).toCharArray()) {
                    if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                    else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
                sb.append('"');
            } else {
                sb.append(kv[i + 1]);
            }
        }
        return sb.append('}').toString();
    }
}
