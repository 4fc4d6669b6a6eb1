// Stand-in for the back end Pei calls (the token server, the electronic-ID server and the
// payments API), which can't be had here: a small HTTPS server on 127.0.0.1:443 that answers
// the calls the app makes and no others. It keeps its data in memory, loaded from a seed JSON
// (stubs/seed.json unless a caller hands it its own); installment months in the seed are
// counted from the current month. SMS pins are printed on the console instead of being sent.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackEnd {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final SecureRandom random = new SecureRandom();

    final HttpsServer server;
    final JSONObject data;
    final Map<String, String> tokens = new HashMap<>();
    /** SMS pins sent, by kennitala: what the SMS would have told the buyer. */
    public final Map<String, String> smsPins = new HashMap<>();

    public static BackEnd start() throws Exception {
        return start(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.seed"))), StandardCharsets.UTF_8));
    }

    public static BackEnd start(String seed) throws Exception {
        return new BackEnd(new JSONObject(seed));
    }

    BackEnd(JSONObject data) throws Exception {
        this.data = data;
        LocalDate month = LocalDate.now().withDayOfMonth(1);
        for (JSONObject order : list(data, "orders")) {
            for (JSONObject installment : list(order, "installments")) {
                LocalDate due = month.plusMonths(installment.getInt("month"));
                installment.put("dueDate", DATE.format(due.atStartOfDay()));
                installment.put("finalDueDate", DATE.format(due.plusDays(14).atStartOfDay()));
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An answer: a status and a body, which may be empty. */
    static class Answer {
        final int status;
        final String body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body == null ? "" : body.toString();
        }
    }

    static final Answer OK = new Answer(200, null);
    static final Answer NOT_FOUND = new Answer(404, null);

    void handle(HttpExchange exchange) {
        Answer answer;
        try {
            String body = read(exchange.getRequestBody());
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    params(exchange.getRequestURI().getRawQuery()), body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            answer = new Answer(400, JSONObject.quote(String.valueOf(e)));
        }
        try {
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    synchronized Answer route(String method, String path, Map<String, String> query, String body, String auth) throws Exception {
        String[] p = path.substring(1).split("/");
        if (method.equals("POST") && path.equals("/core/connect/token")) {
            return token(params(body));
        }
        if (method.equals("GET") && path.equals("/api/authorization")) {
            JSONObject buyer = find(list(data, "buyers"), "mobile", query.get("phonenumber"));
            return buyer == null ? NOT_FOUND : new Answer(200, new JSONObject().put("ssn", buyer.getString("ssn")));
        }
        if (p.length == 4 && p[1].equals("buyers")) {
            JSONObject buyer = find(list(data, "buyers"), "ssn", p[2]);
            if (buyer == null) {
                return NOT_FOUND;
            }
            switch (method + " " + p[3]) {
                case "POST sendsignuppin":
                    return sendSignUpPin(buyer, field(body, "mobileNumber"));
                case "POST signup":
                    return signUp(buyer, field(body, "signUpPin"), field(body, "logInPin"));
                case "GET isconfirmed":
                    return new Answer(200, new JSONObject().put("isConfirmed", buyer.getBoolean("confirmed"))
                            .put("email", buyer.getString("email")));
                case "PUT confirm":
                    return confirm(buyer, params(body));
                default:
            }
        }
        // Every token that token() hands out is accepted here for as long as this server runs,
        // although the answer gives it an expires_in of 3600; under OAuth 2, which the password
        // grant at /core/connect/token follows, that value is the token's lifetime in seconds.
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
            return new Answer(401, null);
        }
        if (p.length == 4 && p[1].equals("buyers") && method.equals("GET")) {
            JSONObject buyer = find(list(data, "buyers"), "ssn", p[2]);
            switch (p[3]) {
                case "allowance":
                    return allowance(buyer);
                case "authorizationcode":
                    return new Answer(200, JSONObject.quote(String.format("%08d%08d", random.nextInt(100000000), random.nextInt(100000000))));
                case "installmentsgraphdata":
                    return graph(buyer);
                case "terms":
                    return new Answer(200, new JSONObject().put("name", buyer.getJSONObject("terms").getString("name"))
                            .put("data", pdf(buyer.getJSONObject("terms").getString("text"))));
                default:
            }
        }
        if (!method.equals("GET") && !(method.equals("POST") && p.length == 5)) {
            return NOT_FOUND;
        }
        if (path.equals("/api/merchantcategories")) {
            return new Answer(200, data.getJSONArray("categories"));
        }
        if (path.equals("/api/v2/merchants")) {
            JSONArray merchants = new JSONArray();
            for (JSONObject merchant : list(data, "merchants")) {
                if (String.valueOf(merchant.getInt("categoryId")).equals(query.get("categoryIds"))) {
                    merchants.put(new JSONObject().put("id", merchant.getInt("id")).put("name", merchant.getString("name")));
                }
            }
            return new Answer(200, merchants);
        }
        if (p.length == 3 && p[1].equals("merchants")) {
            JSONObject merchant = find(list(data, "merchants"), "id", p[2]);
            return merchant == null ? NOT_FOUND : new Answer(200, merchant);
        }
        if (path.equals("/api/orders")) {
            JSONArray orders = new JSONArray();
            for (JSONObject order : list(data, "orders")) {
                if (order.getString("buyerSsn").equals(query.get("buyerSsn"))) {
                    orders.put(new JSONObject().put("merchant", new JSONObject().put("name", merchantName(order)))
                            .put("saleDate", order.getString("saleDate")).put("paymentMethod", order.getString("paymentMethod"))
                            .put("kaupId", order.getInt("kaupId")).put("orderId", order.getString("orderId"))
                            .put("remainingAmount", remaining(order)).put("amount", order.getDouble("amount"))
                            .put("status", order.getInt("status")));
                }
            }
            return new Answer(200, orders);
        }
        JSONObject order = p.length >= 3 && p[1].equals("orders") ? find(list(data, "orders"), "orderId", p[2]) : null;
        if (order == null) {
            return NOT_FOUND;
        }
        if (p.length == 3) {
            return new Answer(200, new JSONObject().put("items", order.getJSONArray("items"))
                    .put("paymentPlan", new JSONObject().put("installments", totals(list(order, "installments")))));
        }
        String action = method + " " + path.substring(path.indexOf("/", 12) + 1);
        switch (action) {
            case "GET modify/options":
                return new Answer(200, new JSONObject().put("canPostpone", order.getBoolean("canPostpone"))
                        .put("canDistribute", order.getBoolean("canDistribute")));
            case "GET modify/paymentoptions":
                return new Answer(200, new JSONObject().put("claimOptions", new JSONObject()
                        .put("availableExtraMonths", order.getInt("availableExtraMonths"))
                        .put("minNumberOfInstallments", order.getInt("minNumberOfInstallments"))
                        .put("maxNumberOfInstallments", order.getInt("maxNumberOfInstallments"))));
            case "GET modify/postponepreview":
                return postpone(order, Integer.parseInt(query.get("extraMonths")), false);
            case "POST modify/postpone":
                return postpone(order, Integer.parseInt(field(body, "extraMonths")), true);
            case "GET modify/distributepaymentpreview":
                return distribute(order, Integer.parseInt(query.get("numberOfInstallments")), false);
            case "POST modify/distributepayment":
                return distribute(order, Integer.parseInt(field(body, "numberOfInstallments")), true);
            case "GET documents/modify/postpone":
                return new Answer(200, new JSONObject().put("data", pdf("Skilmalar: frestun pontunar "
                        + order.getString("orderId") + " um " + query.get("extraMonths") + " manudi")));
            case "GET documents/modify/distributepayment":
                return new Answer(200, new JSONObject().put("data", pdf("Skilmalar: dreifing pontunar "
                        + order.getString("orderId") + " a " + query.get("numberOfInstallments") + " greidslur")));
            default:
                return NOT_FOUND;
        }
    }

    Answer token(Map<String, String> form) throws Exception {
        JSONObject buyer = find(list(data, "buyers"), "ssn", form.get("username"));
        if (!"password".equals(form.get("grant_type")) || buyer == null || buyer.getString("pin").isEmpty()
                || !buyer.getString("pin").equals(form.get("password"))) {
            return new Answer(400, new JSONObject().put("error", "invalid_grant"));
        }
        String token = new java.math.BigInteger(130, random).toString(32);
        tokens.put(token, buyer.getString("ssn"));
        return new Answer(200, new JSONObject().put("access_token", token).put("expires_in", 3600));
    }

    Answer sendSignUpPin(JSONObject buyer, String mobile) throws Exception {
        if (!buyer.getString("mobile").equals(mobile)) {
            return new Answer(400, new JSONObject().put("message", "Kennitala og símanúmer passa ekki saman"));
        }
        String pin = String.format("%04d", random.nextInt(10000));
        smsPins.put(buyer.getString("ssn"), pin);
        System.out.println("SMS to " + mobile + ": Pei PIN " + pin);
        return OK;
    }

    Answer signUp(JSONObject buyer, String smsPin, String loginPin) throws Exception {
        String sent = smsPins.get(buyer.getString("ssn"));
        if (sent == null || !sent.equals(smsPin) || loginPin == null || loginPin.isEmpty()) {
            return new Answer(400, new JSONObject().put("message", "Rangt PIN"));
        }
        smsPins.remove(buyer.getString("ssn"));
        buyer.put("pin", loginPin);
        return OK;
    }

    Answer confirm(JSONObject buyer, Map<String, String> form) throws Exception {
        if (form.get("loginPin") == null || form.get("loginPin").isEmpty()) {
            return new Answer(400, new JSONObject().put("message", "PIN vantar"));
        }
        buyer.put("email", form.get("email")).put("mobile", form.get("mobileNumber"))
                .put("pin", form.get("loginPin")).put("confirmed", true);
        return OK;
    }

    Answer allowance(JSONObject buyer) throws Exception {
        double used = 0;
        for (JSONObject order : list(data, "orders")) {
            if (order.getString("buyerSsn").equals(buyer.getString("ssn")) && order.getInt("status") != 2) {
                used += remaining(order);
            }
        }
        double max = buyer.getDouble("maxAllowance");
        return new Answer(200, new JSONObject().put("maxAllowance", max).put("netAllowance", max - used));
    }

    /** The buyer's unpaid installments summed per month, in month order. */
    Answer graph(JSONObject buyer) throws Exception {
        Map<String, double[]> months = new TreeMap<>();
        for (JSONObject order : list(data, "orders")) {
            if (!order.getString("buyerSsn").equals(buyer.getString("ssn")) || order.getInt("status") == 2) {
                continue;
            }
            for (JSONObject installment : unpaid(order)) {
                String month = installment.getString("dueDate").substring(0, 8) + "01T00:00:00";
                double[] sum = months.computeIfAbsent(month, m -> new double[2]);
                sum[0]++;
                sum[1] += total(installment);
            }
        }
        JSONArray graph = new JSONArray();
        for (Map.Entry<String, double[]> month : months.entrySet()) {
            graph.put(new JSONObject().put("date", month.getKey()).put("count", (int) month.getValue()[0])
                    .put("total", month.getValue()[1]));
        }
        return new Answer(200, graph);
    }

    /** Moves the first unpaid installment extraMonths on, at the postponement fee a month. */
    Answer postpone(JSONObject order, int extraMonths, boolean apply) throws Exception {
        List<JSONObject> unpaid = unpaid(order);
        if (extraMonths < 1 || extraMonths > order.getInt("availableExtraMonths") || unpaid.isEmpty()) {
            return new Answer(400, new JSONObject().put("error", "Ekki hægt að fresta"));
        }
        JSONObject first = apply ? unpaid.get(0) : new JSONObject(unpaid.get(0).toString());
        first.put("dueDate", DATE.format(LocalDateTime.parse(first.getString("dueDate"), DATE).plusMonths(extraMonths)));
        first.put("finalDueDate", DATE.format(LocalDateTime.parse(first.getString("finalDueDate"), DATE).plusMonths(extraMonths)));
        first.put("lendingFee", first.getDouble("lendingFee") + extraMonths * data.getDouble("postponeFee"));
        if (apply) {
            return OK;
        }
        unpaid.set(0, first);
        return new Answer(200, new JSONObject().put("installments", totals(unpaid)));
    }

    /**
     * Spreads the remaining amount over count monthly installments from the first unpaid one. The
     * minimum count is only advice here.
     */
    Answer distribute(JSONObject order, int count, boolean apply) throws Exception {
        List<JSONObject> unpaid = unpaid(order);
        if (count < 1 || count > order.getInt("maxNumberOfInstallments") || unpaid.isEmpty()) {
            return new Answer(400, new JSONObject().put("error", "Ekki hægt að dreifa"));
        }
        double rate = order.getDouble("contractInterestRate");
        double balance = remaining(order);
        double principal = Math.floor(balance / count);
        LocalDateTime due = LocalDateTime.parse(unpaid.get(0).getString("dueDate"), DATE);
        List<JSONObject> installments = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double part = i == count - 1 ? balance : principal;
            installments.add(new JSONObject().put("principal", part).put("lendingFee", 0)
                    .put("contractInterest", Math.round(balance * rate / 100 / 12))
                    .put("installmentFee", data.getDouble("installmentFee")).put("noticeAndPaymentFee", 0)
                    .put("collectionStatus", "Open").put("paymentMethod", 0).put("status", 0)
                    .put("dueDate", DATE.format(due.plusMonths(i))).put("finalDueDate", DATE.format(due.plusMonths(i).plusDays(14))));
            balance -= part;
        }
        if (!apply) {
            return new Answer(200, new JSONObject().put("annualPercentageRate", order.getDouble("annualPercentageRate"))
                    .put("contractInterestRate", rate).put("installments", totals(installments)));
        }
        JSONArray kept = new JSONArray();
        for (JSONObject installment : list(order, "installments")) {
            if (!unpaid.contains(installment)) {
                kept.put(installment);
            }
        }
        for (JSONObject installment : installments) {
            kept.put(installment);
        }
        order.put("installments", kept);
        return OK;
    }

    String merchantName(JSONObject order) throws Exception {
        return find(list(data, "merchants"), "id", String.valueOf(order.getInt("merchantId"))).getString("name");
    }

    /** Installments neither paid (1) nor cancelled (2). */
    static List<JSONObject> unpaid(JSONObject order) throws Exception {
        List<JSONObject> unpaid = new ArrayList<>();
        for (JSONObject installment : list(order, "installments")) {
            if (installment.getInt("status") != 1 && installment.getInt("status") != 2) {
                unpaid.add(installment);
            }
        }
        return unpaid;
    }

    static double remaining(JSONObject order) throws Exception {
        double remaining = 0;
        for (JSONObject installment : unpaid(order)) {
            remaining += installment.getDouble("principal");
        }
        return remaining;
    }

    static double total(JSONObject i) throws Exception {
        return i.getDouble("principal") + i.getDouble("lendingFee") + i.getDouble("contractInterest")
                + i.getDouble("installmentFee") + i.getDouble("noticeAndPaymentFee");
    }

    static JSONArray totals(List<JSONObject> installments) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject installment : installments) {
            out.put(new JSONObject(installment.toString()).put("total", total(installment)));
        }
        return out;
    }

    static List<JSONObject> list(JSONObject parent, String name) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static JSONObject find(List<JSONObject> list, String key, String value) throws Exception {
        for (JSONObject o : list) {
            if (String.valueOf(o.get(key)).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** A value from the app's hand-built bodies such as "{extraMonths: 2}", as a JSON parser reads it. */
    static String field(String body, String name) throws Exception {
        JSONObject json = new JSONObject(body);
        return json.has(name) ? String.valueOf(json.get(name)) : null;
    }

    static Map<String, String> params(String raw) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A one-page PDF showing text (Latin-1), as base64. */
    static String pdf(String text) throws Exception {
        String content = "BT /F1 12 Tf 72 720 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
