// Stand-in for the housing fund centre's server, used by the tests and the start command; it is
// not the real server. It serves on 127.0.0.1 and computes every answer from the request and the
// data file stubs/server/data/fund.json (path relative to the project root).
package fundserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundServer {
    private static final Path DATA = Path.of("stubs/server/data");
    private static final String COMMON = "/wechat/app_common.do", DOWNLOAD = "/titan/tt_downfile";
    private static final String[] SUMS = {"bj", "lx", "fx", "hj"};

    private final JSONObject data;
    private final HttpServer http;
    private int requests;
    private Map<String, String> lastForm = new LinkedHashMap<>();

    private FundServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Reads the data file, binds 127.0.0.1 on a free port and starts serving. */
    public static FundServer start() throws IOException {
        FundServer server;
        try {
            server = new FundServer(new JSONObject(Files.readString(DATA.resolve("fund.json"))));
        } catch (JSONException e) {
            throw new IOException("bad data file", e);
        }
        server.http.start();
        return server;
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + COMMON;
    }

    public String downloadUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + DOWNLOAD;
    }

    /** How many requests have been answered so far. */
    public synchronized int requests() {
        return requests;
    }

    /** The form parameters (query and body) of the last request. */
    public synchronized Map<String, String> lastForm() {
        return new LinkedHashMap<>(lastForm);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FundServer server = start();
        System.out.println(server.serverUrl());
        System.out.println(server.downloadUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        readForm(ex.getRequestURI().getRawQuery(), form);
        readForm(new String(ex.getRequestBody().readAllBytes(), UTF_8), form);
        synchronized (this) {
            requests++;
            lastForm = form;
        }
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
        byte[] body = null;
        int status = 200;
        try {
            if (path.equals(DOWNLOAD)) {
                String name = form.getOrDefault("filename", "");
                Path file = DATA.resolve(name);
                if (!name.isEmpty() && !name.contains("/") && !name.contains("..") && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                    type = "application/octet-stream";
                }
            } else if (path.startsWith(COMMON)) {
                Object answer = answer(path.substring(COMMON.length()), form);
                if (answer != null) body = answer.toString().getBytes(UTF_8);
            }
            if (body == null) status = 404;
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = null;
        }
        if (body == null) body = new byte[0];
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) form.put(URLDecoder.decode(pair, UTF_8), "");
            else form.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    /** The answer to what follows app_common.do in the path, or null for an unknown path. */
    private Object answer(String rest, Map<String, String> form) throws JSONException {
        switch (rest) {
            case "": return common(new JSONObject(form.getOrDefault("jsonbody", "{}")));
            case "api/gjj/login": return login(form.get("username"), form.get("password"));
            case "api/gjj/logout": return new JSONObject().put("code", "1");
            case "api/gjj/branch": return data.getJSONArray("branches");
            case "api/msg/": return data.getJSONArray("messages");
            case "api/update/":
                return new JSONObject().put("dataset", new JSONObject().put("rows", new JSONArray().put(data.getJSONObject("update"))));
            case "api/gjj/dkss": return dkss(form.getOrDefault("ic_xml", ""));
            default: return null;
        }
    }

    private JSONObject login(String username, String password) throws JSONException {
        String field = data.getString("loginBy");
        for (JSONObject person : list(data.getJSONArray("people"))) {
            JSONObject account = person.getJSONObject("account");
            if (account.getString(field).equals(username) && person.getString("password").equals(password))
                return new JSONObject().put("code", "1").put("spcode", account.getString("grzh"));
        }
        return new JSONObject().put("code", "0").put("msg", "用户名或密码错误");
    }

    /** A jsonbody request: the key/values of the objects in "array" select what "transcode" asks for. */
    private JSONObject common(JSONObject request) throws JSONException {
        Map<String, String> p = new HashMap<>();
        JSONArray array = request.optJSONArray("array");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                p.put(key, o.optString(key));
            }
        }
        JSONArray out = new JSONArray();
        JSONObject person = person(p.get("grzh"));
        switch (request.optString("transcode")) {
            case "020340":
                out.put(new JSONObject().put("sjbz", data.getString("sjbz")));
                break;
            case "020101":
                if (person != null) out.put(person.getJSONObject("account"));
                break;
            case "020102":
                if (person == null) break;
                for (JSONObject d : list(person.getJSONArray("deposits")))
                    if (within(d.getString("qrrq"), p.get("start"), p.get("end"))) out.put(d);
                break;
            case "020104":
                if (person != null) out = person.getJSONArray("loans");
                break;
            case "020105":
                repayments(p.get("dkzh"), p.get("kshkrq"), p.get("jshkrq"), out);
                break;
            case "020106":
                plan(p.get("dkzh"), out);
                break;
            case "020401":
                List<JSONObject> news = list(data.getJSONObject("news").optJSONArray(p.getOrDefault("id", "")));
                news.sort(Comparator.comparing((JSONObject n) -> n.optString("lrrq"))
                        .thenComparingInt(n -> Integer.parseInt(n.optString("dm"))).reversed());
                for (JSONObject n : news) out.put(n);
                break;
            default:
        }
        return new JSONObject().put("accInfoList", out);
    }

    /** A totals element over the loan's repayments dated within [from, to], then those repayments. */
    private void repayments(String hkzh, String from, String to, JSONArray out) throws JSONException {
        JSONArray all = data.getJSONObject("repayments").optJSONArray(hkzh == null ? "" : hkzh);
        if (all == null) return;
        BigDecimal[] sums = new BigDecimal[SUMS.length];
        Arrays.fill(sums, BigDecimal.ZERO);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : list(all)) {
            if (!within(r.getString("hkrq"), from, to)) continue;
            rows.add(r);
            for (int i = 0; i < SUMS.length; i++) sums[i] = sums[i].add(new BigDecimal(r.getString(SUMS[i])));
        }
        JSONObject totals = new JSONObject();
        for (int i = 0; i < SUMS.length; i++) totals.put(SUMS[i], money(sums[i]));
        out.put(totals);
        for (JSONObject r : rows) out.put(r);
    }

    /** Equal monthly instalments of the balance over the loan's remaining months, from the month after its last repayment. */
    private void plan(String hkzh, JSONArray out) throws JSONException {
        JSONObject loan = null;
        for (JSONObject person : list(data.getJSONArray("people")))
            for (JSONObject l : list(person.getJSONArray("loans")))
                if (l.getString("hkzh").equals(hkzh)) loan = l;
        if (loan == null) return;
        List<JSONObject> paid = list(data.getJSONObject("repayments").optJSONArray(hkzh));
        LocalDate last = LocalDate.now();
        if (!paid.isEmpty())
            last = LocalDate.parse(paid.stream().map(r -> r.optString("hkrq")).max(Comparator.naturalOrder()).get());
        int n = loan.getInt("jkqx") - paid.size();
        double rate = loan.getDouble("dklv") / 1200, growth = Math.pow(1 + rate, n);
        BigDecimal balance = new BigDecimal(loan.getString("dkye"));
        BigDecimal instalment = BigDecimal.valueOf(balance.doubleValue() * rate * growth / (growth - 1)).setScale(2, RoundingMode.HALF_UP);
        for (int q = 1; q <= n; q++) {
            BigDecimal lx = balance.multiply(BigDecimal.valueOf(rate)).setScale(2, RoundingMode.HALF_UP);
            BigDecimal bj = q == n ? balance : instalment.subtract(lx).min(balance);
            balance = balance.subtract(bj);
            out.put(new JSONObject().put("qc", String.valueOf(q)).put("hkrq", last.plusMonths(q).toString())
                    .put("bj", money(bj)).put("lx", money(lx)).put("hj", money(bj.add(lx))).put("bjye", money(balance)));
        }
    }

    /**
     * Loan trial: je = fj times the loan ratio of house type zflx, capped at maxJe; qx = maxQx months,
     * and when polxjc is 1 no later than the spouse's retirement year ponl, but at least minQx.
     */
    private JSONObject dkss(String xml) throws JSONException {
        JSONObject settings = data.getJSONObject("dkss"), answer = new JSONObject();
        try {
            double ratio = settings.getJSONObject("ratio").getDouble(tag(xml, "zflx"));
            double je = Math.min(Double.parseDouble(tag(xml, "fj")) * ratio, settings.getDouble("maxJe"));
            int qx = settings.getInt("maxQx");
            if (tag(xml, "polxjc").equals("1"))
                qx = Math.max(settings.getInt("minQx"), Math.min(qx, (Integer.parseInt(tag(xml, "ponl")) - Year.now().getValue()) * 12));
            return answer.put("je", Math.round(je * 100) / 100.0).put("qx", qx);
        } catch (JSONException | RuntimeException e) {
            return answer.put("je", 0.0).put("qx", 0);
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private JSONObject person(String grzh) throws JSONException {
        for (JSONObject person : list(data.getJSONArray("people")))
            if (person.getJSONObject("account").getString("grzh").equals(grzh)) return person;
        return null;
    }

    /** Whether a yyyy-MM-dd or yyyyMMdd date lies within [from, to]; a missing bound is open. */
    private static boolean within(String date, String from, String to) {
        String d = date.replace("-", "");
        return (from == null || d.compareTo(from.replace("-", "")) >= 0) && (to == null || d.compareTo(to.replace("-", "")) <= 0);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) items.add(array.getJSONObject(i));
        return items;
    }
}
