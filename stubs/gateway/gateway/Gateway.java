/*
 * Stand-in for the payment gateway (a server that can't be had here). It answers the app's calls on
 * a loopback port from the merchants, rates and earlier trades in stubs/gateway/gateway.json, and
 * keeps new tokens and orders in memory:
 *   doLogin, doLogout, queryTransList, transformExRate, unifiedorder (form posts), queryAppUpdate
 *   (GET), plus pay?id= (the codeUrl of an order) and download (the offered APK, honouring Range).
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=gateway.Gateway
 *        -Dexec.args="--port 18089 [--data FILE] [--apk FILE --apk-version N]"
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class Gateway {
    public static final String OK = "0000";
    public static final String PAID = "S0000000";
    public static final String DECLINED = "F0000001";
    public static final String BAD_SIGNATURE = "1001";
    public static final String BAD_TOKEN = "1002";
    public static final String BAD_LOGIN = "1003";
    public static final String BAD_CURRENCY = "1004";
    public static final String BAD_REQUEST = "1005";
    static final int PAGE_SIZE = 10;

    static class Trade {
        String orderNo, orderState, payType, fkCurrency, fkCurrencyName;
        long fkAmount, amount, orderTime;
    }

    static class Merchant {
        String merNo, supportCurrency;
        Map<String, String> users;
        final List<Trade> trades = new ArrayList<>();
    }

    static class Session {
        final Merchant merchant;
        final PublicKey publicKey;

        Session(Merchant merchant, PublicKey publicKey) {
            this.merchant = merchant;
            this.publicKey = publicKey;
        }
    }

    private final HttpServer server;
    private final String base;
    private final Map<String, Double> rates = new HashMap<>();
    private final Map<String, String> currencyNames = new HashMap<>();
    private final Map<String, Merchant> merchants = new HashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Trade> codeOrders = new ConcurrentHashMap<>();
    private volatile File apk;
    private volatile int apkVersion;

    public Gateway(int port, File data, File apk, int apkVersion) throws IOException {
        this.apk = apk;
        this.apkVersion = apkVersion;
        load(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        server.createContext("/app/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return base;
    }

    /** Offers this APK file as the app's version apkVersion; null offers none. */
    public void offer(File apk, int apkVersion) {
        this.apk = apk;
        this.apkVersion = apkVersion;
    }

    /** The merchant's order numbers, newest first. */
    public List<String> orderNos(String merNo) {
        List<Trade> trades;
        synchronized (merchants.get(merNo).trades) {
            trades = new ArrayList<>(merchants.get(merNo).trades);
        }
        trades.sort((a, b) -> Long.compare(b.orderTime, a.orderTime));
        List<String> orderNos = new ArrayList<>();
        for (Trade trade : trades) {
            orderNos.add(trade.orderNo);
        }
        return orderNos;
    }

    public void stop() {
        server.stop(0);
    }

    private void load(File data) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8)) {
            JsonObject root = new Gson().fromJson(reader, JsonObject.class);
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("rates").entrySet()) {
                rates.put(e.getKey(), e.getValue().getAsDouble());
            }
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("currencyNames").entrySet()) {
                currencyNames.put(e.getKey(), e.getValue().getAsString());
            }
            for (JsonElement m : root.getAsJsonArray("merchants")) {
                JsonObject mo = m.getAsJsonObject();
                Merchant merchant = new Merchant();
                merchant.merNo = mo.get("merNo").getAsString();
                merchant.supportCurrency = mo.get("supportCurrency").getAsString();
                merchant.users = new HashMap<>();
                for (Map.Entry<String, JsonElement> u : mo.getAsJsonObject("users").entrySet()) {
                    merchant.users.put(u.getKey(), u.getValue().getAsString());
                }
                for (JsonElement t : mo.getAsJsonArray("trades")) {
                    JsonObject to = t.getAsJsonObject();
                    Trade trade = new Trade();
                    trade.orderNo = to.get("orderNo").getAsString();
                    trade.orderState = to.get("orderState").getAsString();
                    trade.payType = to.get("payType").getAsString();
                    trade.fkCurrency = to.get("fkCurrency").getAsString();
                    trade.fkCurrencyName = currencyNames.get(trade.fkCurrency);
                    trade.fkAmount = to.get("fkAmount").getAsLong();
                    trade.amount = convert(trade.fkAmount, trade.fkCurrency, "CNY");
                    try {
                        trade.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(to.get("orderTime").getAsString()).getTime();
                    } catch (ParseException e) {
                        throw new IOException("bad orderTime in " + data, e);
                    }
                    merchant.trades.add(trade);
                }
                merchants.put(merchant.merNo, merchant);
            }
        }
    }

    private double rate(String from, String to) {
        return rates.get(from) / rates.get(to);
    }

    private long convert(long amount, String from, String to) {
        return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rate(from, to)))
                .setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** An amount given as whole or decimal text ("13.0"), rounded to whole minor units. */
    private static long minorUnits(String text) {
        return new BigDecimal(String.valueOf(text)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/app/".length());
        try {
            if (endpoint.equals("download")) {
                download(exchange);
                return;
            }
            String raw = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                    : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parse(raw);
            if (endpoint.equals("pay")) {
                Trade trade = codeOrders.remove(String.valueOf(params.get("id")));
                if (trade != null) {
                    trade.orderState = "PAIED";
                }
                send(exchange, 200, "text/plain; charset=utf-8", trade != null ? "paid " + trade.orderNo : "no such order");
                return;
            }
            JsonObject answer = answer(endpoint, params);
            if (answer == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such endpoint");
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", e.toString());
        }
    }

    public JsonObject answer(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "doLogin":
                return checkMd5(params) ? doLogin(params) : result(BAD_SIGNATURE, "bad signature");
            case "queryAppUpdate":
                return checkMd5(params) ? queryAppUpdate() : result(BAD_SIGNATURE, "bad signature");
            case "transformExRate":
            case "unifiedorder":
                if (!checkMd5(params)) {
                    return result(BAD_SIGNATURE, "bad signature");
                }
                Session session = sessions.get(String.valueOf(params.get("token")));
                if (session == null) {
                    return result(BAD_TOKEN, "invalid token");
                }
                return endpoint.equals("unifiedorder") ? unifiedorder(session, params) : transformExRate(params);
            case "queryTransList":
            case "doLogout":
                Session signed = sessions.get(String.valueOf(params.get("token")));
                if (signed == null) {
                    return result(BAD_TOKEN, "invalid token");
                }
                if (!checkRsa(params, signed.publicKey)) {
                    return result(BAD_SIGNATURE, "bad signature");
                }
                if (endpoint.equals("doLogout")) {
                    sessions.remove(params.get("token"));
                    return result(OK, "logged out");
                }
                return queryTransList(signed.merchant, params);
            default:
                return null;
        }
    }

    private JsonObject doLogin(Map<String, String> params) {
        Merchant merchant = merchants.get(String.valueOf(params.get("merNo")));
        String password = merchant == null ? null : merchant.users.get(String.valueOf(params.get("userName")));
        if (password == null || !password.equals(params.get("password"))) {
            return result(BAD_LOGIN, "wrong merchant no, user name or password");
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, new Session(merchant, pair.getPublic()));
            JsonObject answer = result(OK, "login success");
            answer.addProperty("token", token);
            answer.addProperty("secretKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
            answer.addProperty("merNo", merchant.merNo);
            answer.addProperty("supportCurrency", merchant.supportCurrency);
            return answer;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject transformExRate(Map<String, String> params) {
        String from = params.get("fromCurrency");
        String to = params.get("toCurrency");
        if (!rates.containsKey(from) || !rates.containsKey(to)) {
            return result(BAD_CURRENCY, "unsupported currency");
        }
        long amount;
        try {
            amount = minorUnits(params.get("amount"));
        } catch (NumberFormatException e) {
            return result(BAD_REQUEST, "bad amount");
        }
        JsonObject answer = result(OK, "success");
        answer.addProperty("rate", BigDecimal.valueOf(rate(from, to)).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
        answer.addProperty("amount", String.valueOf(amount));
        answer.addProperty("toAmount", String.valueOf(convert(amount, from, to)));
        return answer;
    }

    private JsonObject unifiedorder(Session session, Map<String, String> params) {
        Trade trade = new Trade();
        try {
            trade.fkAmount = minorUnits(params.get("fkAmount"));
            trade.amount = minorUnits(params.get("cnyAmount"));
        } catch (NumberFormatException e) {
            return result(BAD_REQUEST, "bad amount");
        }
        trade.orderNo = params.get("orderNo");
        trade.payType = params.get("payType");
        trade.fkCurrency = params.get("fkCurrency");
        trade.fkCurrencyName = currencyNames.containsKey(trade.fkCurrency) ? currencyNames.get(trade.fkCurrency) : trade.fkCurrency;
        trade.orderTime = System.currentTimeMillis();
        String authCode = params.get("authCode");
        JsonObject answer;
        if (authCode != null) {
            boolean paid = authCode.matches("[0-9]+");
            trade.orderState = paid ? "PAIED" : "FAILED";
            answer = paid ? result(PAID, "paid") : result(DECLINED, "payer's code declined");
        } else {
            trade.orderState = "READY";
            String id = UUID.randomUUID().toString().replace("-", "");
            codeOrders.put(id, trade);
            answer = result(OK, "order created");
            answer.addProperty("codeUrl", base + "pay?id=" + id);
        }
        synchronized (session.merchant.trades) {
            session.merchant.trades.add(trade);
        }
        answer.addProperty("orderNo", trade.orderNo);
        return answer;
    }

    private JsonObject queryTransList(Merchant merchant, Map<String, String> params) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long start = Long.MIN_VALUE;
        long end = Long.MAX_VALUE;
        int page;
        try {
            if (params.get("orderDateStart") != null) {
                start = day.parse(params.get("orderDateStart")).getTime();
            }
            if (params.get("orderDateEnd") != null) {
                end = day.parse(params.get("orderDateEnd")).getTime();
            }
            page = Integer.parseInt(String.valueOf(params.get("startPos")));
        } catch (ParseException | NumberFormatException e) {
            return result(BAD_REQUEST, "bad date or startPos");
        }
        List<Trade> matching = new ArrayList<>();
        synchronized (merchant.trades) {
            for (Trade trade : merchant.trades) {
                if (trade.orderTime >= start && trade.orderTime < end) {
                    matching.add(trade);
                }
            }
        }
        matching.sort((a, b) -> Long.compare(b.orderTime, a.orderTime));
        long total = 0;
        for (Trade trade : matching) {
            total += trade.fkAmount;
        }
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(matching.size(), page * PAGE_SIZE); i++) {
            Trade trade = matching.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("orderNo", trade.orderNo);
            row.addProperty("orderState", trade.orderState);
            row.addProperty("amount", trade.amount);
            row.addProperty("orderTime", trade.orderTime);
            row.addProperty("fkCurrency", trade.fkCurrency);
            row.addProperty("fkCurrencyName", trade.fkCurrencyName);
            row.addProperty("payType", trade.payType);
            row.addProperty("fkAmount", trade.fkAmount);
            data.add(row);
        }
        JsonObject answer = result(OK, "success");
        answer.addProperty("orderCount", String.valueOf(matching.size()));
        answer.addProperty("totalAmount", String.valueOf(total));
        answer.addProperty("data", data.toString());
        return answer;
    }

    private JsonObject queryAppUpdate() {
        JsonObject answer = result(OK, "success");
        if (apk != null) {
            answer.addProperty("appVersion", String.valueOf(apkVersion));
            answer.addProperty("appName", apk.getName().replaceAll("\\.apk$", ""));
            answer.addProperty("appUrl", base + "download");
        }
        return answer;
    }

    private void download(HttpExchange exchange) throws IOException {
        if (apk == null || !apk.isFile()) {
            send(exchange, 404, "text/plain", "nothing to download");
            return;
        }
        byte[] file = Files.readAllBytes(apk.toPath());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(exchange, 200, "application/vnd.android.package-archive", file);
            return;
        }
        int from = Integer.parseInt(range.substring("bytes=".length()).split("-")[0]);
        if (from >= file.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(exchange, 416, "text/plain", "range not satisfiable");
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        byte[] part = new byte[file.length - from];
        System.arraycopy(file, from, part, 0, part.length);
        send(exchange, 206, "application/vnd.android.package-archive", part);
    }

    private static JsonObject result(String code, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("respCode", code);
        answer.addProperty("respDesc", desc);
        return answer;
    }

    /** The signed text: every parameter but the signature, sorted by name, as name=value joined by &. */
    static String content(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getKey().equals("signature")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static boolean checkMd5(Map<String, String> params) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content(params).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(params.get("signature"));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkRsa(Map<String, String> params, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(content(params).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(String.valueOf(params.get("signature"))));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 18089;
        File data = new File("stubs/gateway/gateway.json");
        File apk = null;
        int apkVersion = 0;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = new File(args[i + 1]); break;
                case "--apk": apk = new File(args[i + 1]); break;
                case "--apk-version": apkVersion = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Gateway gateway = new Gateway(port, data, apk, apkVersion);
        System.out.println("gateway stand-in listening on " + gateway.base());
    }
}
