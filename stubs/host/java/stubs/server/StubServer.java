// Stand-in for the app's content server (intro, concert list, picker info, seat lookups, posters)
// and for the live API of com.evvavel.vlive (scenes, current scene, FSM info and files, error log),
// on the JDK's HTTP server. Answers are computed from the JSON files in stubs/host/data and the
// request; "{base}" in those files stands for this server's base URL.
package stubs.server;

import com.evvavel.vlive.api.ApiManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import kr.co.evvavel.jo1.global.GlobalApp;

public class StubServer {
    public static final String INTRO = "/appinfo/app_intro_ver.json";
    public static final String CONCERTS = "/appinfo/concertlist/app_concert_list.json";
    public static final String PICKER = "/appinfo/concertlist/picker_info.php";
    public static final String SEAT = "/appinfo/concertlist/concert_data_return.php";
    public static final String SEAT_MANUAL = "/appinfo/concertlist/concert_data_return_manual.php";
    public static final String SEAT_CHECK = "/appinfo/concertlist/concert_data_return_check.php";
    /** Live API result codes (ApiManager.ResultCode: 0 is OK; the others as ApiErrorLog maps them). */
    public static final int OK = 0, NO_CONCERT = 4000, NO_SCENE = 4001, NO_FILE = 4002;

    static final File DATA = new File(System.getProperty("stubs.data", "stubs/host/data"));

    /** Intro keys served differently from intro.json: a null value drops the key, "[..." / "{..." is JSON. */
    public final Map<String, String> intro = Collections.synchronizedMap(new HashMap<String, String>());
    /** HTTP status answered (with no body) on a path instead of its content, e.g. INTRO -> 500. */
    public final Map<String, Integer> status = new ConcurrentHashMap<>();
    /** Seat descs served differently from seats.json, by barcode id. */
    public final Map<String, String> desc = new ConcurrentHashMap<>();
    /** Bodies posted to API_URL/addErrorLog, in order. */
    public final List<String> errorLog = new CopyOnWriteArrayList<>();
    /** Scene starts in live.json are milliseconds from this time. */
    public final long startMillis = System.currentTimeMillis();
    private final HttpServer server;

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points GlobalApp's server URLs and ApiManager.API_URL / API_URL2 at this server. */
    public void pointApp() {
        GlobalApp app = GlobalApp.getInstance();
        app.setUrl_appintrover(baseUrl() + INTRO);
        app.setUrl_appconcertlist(baseUrl() + CONCERTS);
        app.setUrl_seatdata_datareturn(baseUrl() + SEAT + "?");
        app.setUrl_seatdata_datareturn_manual(baseUrl() + SEAT_MANUAL + "?");
        app.setUrl_seatdata_datareturn_check(baseUrl() + SEAT_CHECK + "?");
        ApiManager.INSTANCE.setAPI_URL(baseUrl() + "/api");
        ApiManager.INSTANCE.setAPI_URL2(baseUrl() + "/api2");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = ex.getRequestBody();
        for (int b; (b = is.read()) >= 0; ) in.write(b);
        String body = new String(in.toByteArray(), StandardCharsets.UTF_8);
        Integer code = status.get(path);
        byte[] out;
        try {
            if (code != null) {
                out = null;
            } else if (path.equals(INTRO)) {
                Map<String, Object> m = map(map(load("intro.json")).get("intro"));
                synchronized (intro) {
                    for (Map.Entry<String, String> e : intro.entrySet()) {
                        String v = e.getValue();
                        if (v == null) m.remove(e.getKey());
                        else m.put(e.getKey(), v.startsWith("[") || v.startsWith("{") ? parse(v) : v);
                    }
                }
                out = bytes(Collections.singletonMap("intro", m));
            } else if (path.equals(CONCERTS)) {
                out = bytes(load("concerts.json"));
            } else if (path.equals(PICKER)) {
                out = bytes(Collections.singletonMap("PickerInfo", pickers(q.get("ci"))));
            } else if (path.equals(SEAT) || path.equals(SEAT_MANUAL) || path.equals(SEAT_CHECK)) {
                out = bytes(Collections.singletonMap("seatdata", seats(path, q)));
            } else if (p[0].equals("appinfo") && path.endsWith(".png")) {
                BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, path.hashCode());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                out = png.toByteArray();
            } else if (p[0].equals("fsm") && p.length == 2) {
                out = bytes(load("fsm/" + p[1]));
            } else if (path.equals("/api2/getSceneList")) {
                List<Map<String, Object>> scenes = scenes(map(parse(body)).get("concertId"));
                List<Object> data = new ArrayList<>();
                for (int i = 0; scenes != null && i < scenes.size(); i++) data.add(obj("sceneId", scenes.get(i).get("sceneId"), "sceneNo", i));
                out = scenes == null ? result(NO_CONCERT, null) : result(OK, data);
            } else if (path.equals("/api/checkLiveSceneLocalTime")) {
                Map<String, Object> req = map(parse(body));
                List<Map<String, Object>> scenes = scenes(req.get("concertId"));
                long localTime = Long.parseLong(String.valueOf(req.get("localTime")));
                int no = -1;
                for (int i = 0; scenes != null && i < scenes.size(); i++) if (sceneTime(scenes.get(i)) <= localTime) no = i;
                SimpleDateFormat kst = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                kst.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
                out = scenes == null ? result(NO_CONCERT, null) : no < 0 ? result(NO_SCENE, null) : result(OK, obj("sceneNo", no,
                        "sceneTime", sceneTime(scenes.get(no)), "sceneTimeKst", kst.format(sceneTime(scenes.get(no))), "offset", 0));
            } else if (path.equals("/api/addErrorLog")) {
                errorLog.add(body);
                out = result(OK, null);
            } else if (p.length == 3 && (p[0].equals("api") || p[0].equals("api-old"))) {
                List<Map<String, Object>> scenes = scenes(p[1]);
                int no = p[2].matches("\\d{1,6}") ? Integer.parseInt(p[2]) : -1;
                Map<String, Object> scene = scenes != null && no >= 0 && no < scenes.size() ? scenes.get(no) : null;
                String fsm = scene == null ? null : "fsm/" + scene.get("fsm");
                out = scenes == null ? result(NO_CONCERT, null) : scene == null ? result(NO_SCENE, null)
                        : !new File(DATA, fsm).isFile() ? result(NO_FILE, null)
                        : p[0].equals("api-old") ? result(OK, load(fsm))
                        : result(OK, obj("sceneId", scene.get("sceneId"), "sceneNo", no, "url", baseUrl() + "/" + fsm));
            } else {
                out = null;
            }
        } catch (IOException | RuntimeException e) {
            out = null;
        }
        ex.sendResponseHeaders(code != null ? code : out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    /** Model 0: the first picker (PickerLabel1/PickerArray1); model k+1: the other pickers for the first picker's row k. */
    private List<Object> pickers(String ci) throws IOException {
        Map<String, List<Map<String, Object>>> byFirst = new LinkedHashMap<>();
        for (Map<String, Object> s : seatTable()) {
            if (!Objects.equals(ci, s.get("ci"))) continue;
            if (!byFirst.containsKey(cell(s, 0))) byFirst.put(cell(s, 0), new ArrayList<Map<String, Object>>());
            byFirst.get(cell(s, 0)).add(s);
        }
        List<Object> models = new ArrayList<>();
        for (List<Map<String, Object>> group : byFirst.values()) {
            String[] labels = String.valueOf(group.get(0).get("desc")).split(":")[0].split("\\|");
            if (models.isEmpty()) models.add(obj("PickerLabel1", labels[0], "PickerArray1", new ArrayList<>(byFirst.keySet())));
            Map<String, Object> model = new LinkedHashMap<>();
            for (int j = 1; j < labels.length; j++) {
                Set<String> rows = new LinkedHashSet<>();
                for (Map<String, Object> s : group) rows.add(cell(s, j));
                model.put("PickerLabel" + (j + 1), labels[j]);
                model.put("PickerArray" + (j + 1), new ArrayList<>(rows));
            }
            models.add(model);
        }
        return models;
    }

    /** A picker row "shown:code" for picker j of seat s: the text from its desc, the code from its data. */
    private static String cell(Map<String, Object> s, int j) {
        return String.valueOf(s.get("desc")).split(":")[1].split("\\|")[j] + ":" + ((List<?>) s.get("data")).get(j);
    }

    /** Seats of concert ci matching ti (barcodeid), d1..d10 (data) or tci (id); one row with id "" when none. */
    private List<Object> seats(String path, Map<String, String> q) throws IOException {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> s : seatTable()) {
            boolean match = q.get("ci") != null && q.get("ci").equals(s.get("ci"));
            List<?> data = (List<?>) s.get("data");
            for (int k = 1; k <= 10 && path.equals(SEAT_MANUAL); k++) {
                String d = q.get("d" + k);
                match &= (d == null ? "" : d).equals(k <= data.size() ? data.get(k - 1) : "");
            }
            if (path.equals(SEAT)) match &= Objects.equals(q.get("ti"), s.get("barcodeid"));
            if (path.equals(SEAT_CHECK)) match &= Objects.equals(q.get("tci"), s.get("id"));
            if (match) {
                Map<String, Object> row = seatRow(s);
                if (desc.containsKey(s.get("barcodeid"))) row.put("desc", desc.get(s.get("barcodeid")));
                found.add(row);
            }
        }
        if (found.isEmpty()) found.add(seatRow(new HashMap<String, Object>()));
        return found;
    }

    private static Map<String, Object> seatRow(Map<String, Object> s) {
        Map<String, Object> row = new LinkedHashMap<>();
        List<?> a = s.containsKey("a") ? (List<?>) s.get("a") : Collections.emptyList();
        List<?> data = s.containsKey("data") ? (List<?>) s.get("data") : Collections.emptyList();
        row.put("id", text(s.get("id")));
        row.put("concertno", text(s.get("concertno")));
        for (int i = 1; i <= 53; i++) row.put("a" + i, i <= a.size() ? text(a.get(i - 1)) : "");
        row.put("barcodeid", text(s.get("barcodeid")));
        row.put("desc", text(s.get("desc")));
        for (int i = 1; i <= 10; i++) row.put("data" + i, i <= data.size() ? text(data.get(i - 1)) : "");
        return row;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> seatTable() throws IOException {
        return (List<Map<String, Object>>) map(load("seats.json")).get("seats");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> scenes(Object key) throws IOException {
        return (List<Map<String, Object>>) map(load("live.json")).get(String.valueOf(key));
    }

    private long sceneTime(Map<String, Object> scene) {
        return startMillis + ((Number) scene.get("start")).longValue();
    }

    private static byte[] result(int code, Object data) {
        Map<String, Object> m = obj("result", obj("code", code, "message", code == OK ? "OK" : code == NO_CONCERT
                ? "no concert" : code == NO_SCENE ? "no scene" : "no FSM file"));
        if (data != null) m.put("data", data);
        return bytes(m);
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    private Object load(String name) throws IOException {
        return parse(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl()));
    }

    private static byte[] bytes(Object o) {
        return json(o).getBytes(StandardCharsets.UTF_8);
    }

    static Object parse(String s) {
        try {
            return plain(new JSONTokener(s).nextValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** org.json's values as maps and lists, so the data can be filtered and put together. */
    private static Object plain(Object o) throws JSONException {
        if (o instanceof JSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext(); ) {
                String key = k.next();
                m.put(key, plain(((JSONObject) o).get(key)));
            }
            return m;
        }
        if (o instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) o).length(); i++) l.add(plain(((JSONArray) o).get(i)));
            return l;
        }
        return o == JSONObject.NULL ? null : o;
    }

    /** Non-ASCII text goes out as \\uXXXX, so the reader's default charset doesn't matter. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        for (char c : JSONObject.wrap(o).toString().toCharArray()) {
            if (c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }
}
