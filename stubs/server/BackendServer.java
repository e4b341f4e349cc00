/*
 * Stands in for the app's backend servers (service.streamhub.example, service.streaming.example,
 * service.streaming-portal.example, learning-portal.example, api.paygate.example and the data hosts):
 * the JSON services of shared/reference/api.md, worked out from this process's own state, plus the
 * payment, game and education pages and generated images. JDK only; started by the build as
 *   java stubs/server/BackendServer.java <ip> <logfile>
 * It listens on <ip>:443 (HTTPS) and <ip>:80 (HTTP), serves every host by path and runs until killed.
 * The log gets one line per request and, for each SMS it would send, a line "SMS to <phone>: code <code>".
 *
 * Certificate (run in stubs/server):
 *   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname CN=service.streamhub.example
 *     -ext SAN=dns:service.streamhub.example,dns:service.streaming.example,dns:service.streaming-portal.example,dns:learning-portal.example,dns:api.paygate.example,dns:service.tvapp.example,dns:media-host.example,dns:service.sg.streamhub.example
 *     -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias server -keystore server.p12 -storepass changeit -file /tmp/server.pem
 *   keytool -importcert -noprompt -alias server -file /tmp/server.pem -keystore truststore.p12 -storetype PKCS12 -storepass changeit
 *
 * Test-only control calls: POST https://service.streamhub.example/stub/control.php, form field action =
 *   registerPointsCard  serial, password, amount: a points card the top-up screen may then activate once
 *   markOrderPaid       order_id (Wing/iPay88 page .../pay/<id>, ACE transaction_id, iPay88 RefNo):
 *                       the order is paid, its points go to the main wallet and its page ends "======"
 * They answer {"result":0}, or -1101 (no such order / already paid) or -92 (missing field).
 *
 * Data: catalogue.json next to this file. Phones are keyed by dialling code + number without leading
 * zeros (855 + 012345678 -> 85512345678); the login account may be that key or the number alone.
 * Withdrawals: at least 5, at most 500 a day per user. State is in memory only.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public class BackendServer {
    static final String HUB = "https://service.streamhub.example", PAY = "https://api.paygate.example";
    static final double WITHDRAW_MIN = 5, WITHDRAW_DAILY = 500;
    static final Set<String> OPEN = Set.of("requestRegularLogin", "requestFacebookLogin", "requestRegularRegister",
            "requestShortMessageServiceAuthentication", "requestResendShortMessageServiceAuthentication",
            "requestValidateShortMessageServiceAuthentication", "requestForgotPasswordShortMessageServiceAuthentication",
            "requestForgotPasswordValidateShortMessageServiceAuthentication", "requestLifeContent", "requestLifeServiceContent",
            "requestLifeRadioList", "requestLifeOnlineEducationVideoList", "requestVsoonTrailAcount", "requestAppVersion");
    static final SecureRandom sRandom = new SecureRandom();
    static PrintWriter sLog;
    static Map<String, Object> sCatalogue;
    static int sSerial = 10000;
    static final Map<String, User> sUsers = new LinkedHashMap<>();
    static final Map<String, String[]> sSessions = new HashMap<>();
    static final Map<String, Pending> sPending = new HashMap<>();
    static final Map<String, Verify> sVerify = new HashMap<>();
    static final Map<String, String> sFacebook = new HashMap<>();
    static final Map<String, Order> sOrders = new HashMap<>();
    static final Map<String, Object[]> sReceipts = new HashMap<>();
    static final Map<String, Object[]> sCards = new HashMap<>();
    static final Map<String, String> sEducationTokens = new HashMap<>();

    static class User {
        String key, region, number, password, uniqueId, sipPassword, withdrawDay;
        Map<String, Object> profile;
        double main, voice, withdrawn;
        Map<String, Double> games = new HashMap<>();
        List<Object> payments = new ArrayList<>(), receipts = new ArrayList<>(), topups = new ArrayList<>(), purchases = new ArrayList<>();
    }

    static class Pending {
        String region, number, password, facebook;
    }

    static class Verify {
        String pending, key, code;
    }

    static class Order {
        String id;
        User user;
        Map<String, Object> row;
        double points;
        boolean paid;
    }

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : "127.0.0.1";
        File logFile = new File(args.length > 1 ? args[1] : "stub-server.log").getAbsoluteFile();
        logFile.getParentFile().mkdirs();
        sLog = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true), StandardCharsets.UTF_8), true);
        Path dir = Paths.get(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        sCatalogue = map(parse(Files.readString(dir.resolve("catalogue.json"))));

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log("started on " + ip + ":443 and :80");
    }

    static void log(String line) {
        synchronized (sLog) {
            sLog.println(line);
        }
    }

    // ---- HTTP ----

    static void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            Map<String, String> form = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), form);
            readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            synchronized (BackendServer.class) {
                reply = route(exchange.getRequestURI().getPath(), form, exchange.getRequestHeaders().getFirst("device-id"));
            }
        } catch (Exception e) {
            log("error " + exchange.getRequestURI() + ": " + e);
            reply = new Object[] {500, "text/plain; charset=utf-8", e.toString()};
        }
        byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : reply[2].toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", (String) reply[1]);
        exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void readForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static Object[] route(String path, Map<String, String> form, String deviceId) throws Exception {
        if (path.endsWith("/stub/control.php")) {
            Map<String, Object> reply = control(form);
            log("control " + form.get("action") + " -> " + reply.get("result"));
            return jsonReply(reply);
        }
        if (path.startsWith("/2.2/service/service/") && path.endsWith(".php")) {
            String action = form.get("action");
            Map<String, Object> content = null;
            try {
                content = map(parse(form.get("content")));
            } catch (Exception e) {
            }
            Object reply = serve(action, content == null ? new HashMap<>() : content);
            log(action + " -> " + (reply instanceof Map ? ((Map<?, ?>) reply).get("result") : "page"));
            return reply instanceof Map ? jsonReply(reply) : new Object[] {200, "text/html; charset=utf-8", reply};
        }
        if (path.equals("/api/iframe/authorize")) {
            String token = form.get("token");
            if (token != null) {
                boolean known = sEducationTokens.containsValue(token);
                return page(known ? "Online education" : "Not signed in", known ? "Signed in to online education." : "Unknown token.");
            }
            if (deviceId == null || deviceId.isEmpty()) {
                return new Object[] {400, "text/plain; charset=utf-8", "{}"};
            }
            token = sEducationTokens.computeIfAbsent(deviceId, d -> random(24));
            return new Object[] {200, "text/plain; charset=utf-8", json(m("token", token))};
        }
        int pay = path.indexOf("/pay/");
        if (pay >= 0) {
            String id = path.substring(pay + 5);
            Order order = sOrders.get(id);
            boolean paid = order != null && order.paid;
            return page(paid ? "======" : "######", "Order " + id + (paid ? " is paid." : " is not paid."));
        }
        if (path.startsWith("/game/")) {
            String[] ids = path.substring(6).split("/");
            Map<String, Object>[] found = ids.length > 1 ? findProduct("ec_providers", ids[1]) : null;
            Map<String, Object> game = found != null && ids.length > 2 ? find(list(found[1], "games"), ids[2]) : null;
            String title = game != null ? str(game, "item_name") : found != null ? localized(str(found[1], "item_title")) : null;
            return title == null ? new Object[] {404, "text/plain; charset=utf-8", "no such game"} : page(title, "Playing " + title + ".");
        }
        if (path.startsWith("/page/")) {
            return page(path.substring(6), "Page " + path.substring(6) + ".");
        }
        if (path.matches("/2\\.2/service/data/videos/\\w+\\.mp4") && list(sCatalogue, "videos").contains(path.replaceAll(".*/|\\.mp4$", ""))) {
            return new Object[] {200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'}};
        }
        if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            return new Object[] {200, "image/png", png(path)};
        }
        return new Object[] {404, "text/plain; charset=utf-8", "not found"};
    }

    static Object[] jsonReply(Object reply) {
        return new Object[] {200, "application/json; charset=utf-8", json(reply)};
    }

    static Object[] page(String title, String text) {
        return new Object[] {200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>"};
    }

    static byte[] png(String path) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, path.hashCode() & 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- control calls (tests only) ----

    static Map<String, Object> control(Map<String, String> form) {
        String action = String.valueOf(form.get("action"));
        switch (action) {
            case "registerPointsCard": {
                Double amount = number(form.get("amount"));
                if (form.get("serial") == null || form.get("password") == null || amount == null) {
                    return error(-92);
                }
                sCards.put(form.get("serial"), new Object[] {form.get("password"), amount, false});
                return ok(null);
            }
            case "markOrderPaid": {
                Order order = sOrders.get(form.get("order_id"));
                if (order == null || order.paid) {
                    return error(-1101);
                }
                order.paid = true;
                order.row.put("transaction_status", 0);
                order.row.put("order_description", "Paid");
                order.user.main = round(order.user.main + order.points);
                return ok(null);
            }
        }
        return error(-92);
    }

    // ---- services ----

    static Object serve(String action, Map<String, Object> content) {
        if (action == null) {
            return error(-92);
        }
        Map<String, Object> p = map(content.get("parameters"));
        User u = null;
        if (!OPEN.contains(action)) {
            u = sessionUser(content);
            if (u == null) {
                return error(-1003);
            }
        }
        switch (action) {
            // identity.php (session)
            case "requestRegularLogin": {
                User user = findUser(str(p, "account"));
                if (user == null || !user.password.equals(str(p, "password"))) {
                    return error(-1004);
                }
                return ok(login(user));
            }
            case "regularLogout": {
                sSessions.remove(str(map(content.get("login")), "session_id"));
                return ok(null);
            }
            case "requestFacebookLogin": {
                String facebook = str(p, "user_id");
                if (facebook == null || facebook.isEmpty()) {
                    return error(-92);
                }
                User user = sUsers.get(sFacebook.get(facebook));
                if (user != null) {
                    Map<String, Object> data = m("status", 3);
                    data.putAll(login(user));
                    return ok(data);
                }
                for (Map.Entry<String, Pending> entry : sPending.entrySet()) {
                    if (facebook.equals(entry.getValue().facebook)) {
                        return ok(m("status", 2, "unique_id", entry.getKey()));
                    }
                }
                Pending pending = new Pending();
                pending.facebook = facebook;
                String uniqueId = random(12);
                sPending.put(uniqueId, pending);
                return ok(m("status", 1, "unique_id", uniqueId));
            }
            // user.php
            case "requestGetProfile": {
                if (u.profile == null) {
                    return ok(null);
                }
                Map<String, Object> data = new LinkedHashMap<>(u.profile);
                data.put("registered_phone_number", u.key);
                return ok(data);
            }
            case "requestUpdateProfile": {
                Map<String, Object> profile = new LinkedHashMap<>();
                for (String key : new String[] {"first_name", "last_name", "birthday_date", "gender", "contact_phone_number", "email_address"}) {
                    if (p.containsKey(key)) {
                        profile.put(key, p.get(key));
                    }
                }
                u.profile = profile;
                return ok(null);
            }
            case "requestUpdateRegularLoginPassword": {
                String original = str(p, "original_password"), password = str(p, "new_password");
                if (!u.password.equals(original)) {
                    return error(-3111);
                }
                if (password == null || password.isEmpty()) {
                    return error(-3113);
                }
                if (password.equals(original)) {
                    return error(-3112);
                }
                u.password = password;
                return ok(null);
            }
            case "requestAge18Permission": {
                if (u.profile == null) {
                    return error(-3110);
                }
                int permission = 0;
                try {
                    String[] date = str(u.profile, "birthday_date").split("-");
                    LocalDate birthday = LocalDate.of(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                    permission = birthday.plusYears(18).isAfter(LocalDate.now()) ? 0 : 1;
                } catch (Exception e) {
                }
                return ok(m("age18_permission", permission));
            }
            case "requestWalletInformation":
                return ok(m("main_wallet", m("balance", u.main), "voice_wallet", m("balance", u.voice), "entertainment_wallet", m("balance", gamesTotal(u))));
            case "requestEntertainmentWalletList": {
                List<Object> data = new ArrayList<>();
                for (Object provider : list(sCatalogue, "ec_providers")) {
                    String id = str(map(provider), "unique_id");
                    data.add(m("unique_id", id, "item_name", str(map(provider), "item_name"), "balance", u.games.getOrDefault(id, 0.0)));
                }
                return ok(data);
            }
            case "requestEntertainmentWalletBalance": {
                String id = str(p, "service_provider_unique_id");
                if (find(list(sCatalogue, "ec_providers"), id) == null) {
                    return error(-1101);
                }
                return ok(m("service_provider_unique_id", id, "balance", u.games.getOrDefault(id, 0.0)));
            }
            case "requestWalletVoiceBalance":
                return ok(m("balance", u.voice));
            case "requestWalletEntertainmentBalance":
                return ok(m("balance", gamesTotal(u)));
            case "requestWalletList": {
                List<Object> data = new ArrayList<>(List.of(m("unique_id", "main", "item_name", "Main wallet", "balance", u.main),
                        m("unique_id", "voice", "item_name", "Voice wallet", "balance", u.voice)));
                for (Object provider : list(sCatalogue, "ec_providers")) {
                    String id = str(map(provider), "unique_id");
                    data.add(m("unique_id", id, "item_name", str(map(provider), "item_name"), "balance", u.games.getOrDefault(id, 0.0)));
                }
                return ok(data);
            }
            case "requestDepositToEntertainmentWallet":
            case "requestWithdrawalFromEntertainmentWallet": {
                Map<String, Object> provider = find(list(sCatalogue, "ec_providers"), str(p, "service_provider_unique_id"));
                Double amount = number(p.get("amount"));
                if (provider == null) {
                    return error(-1101);
                }
                if (amount == null || amount <= 0) {
                    return error(-92);
                }
                String id = str(provider, "unique_id"), name = str(provider, "item_name");
                double game = u.games.getOrDefault(id, 0.0);
                boolean deposit = action.equals("requestDepositToEntertainmentWallet");
                if ((deposit ? u.main : game) < amount) {
                    return error(-1402);
                }
                u.main = round(u.main + (deposit ? -amount : amount));
                u.games.put(id, round(game + (deposit ? amount : -amount)));
                (deposit ? u.payments : u.receipts).add(row(1, name, amount, next("EC"), ""));
                return ok(null);
            }
            // phone.php
            case "requestGetLoginInformation":
                return ok(m("services", sip(u)));
            // billing.php
            case "requestTopupServiceProviders":
                return ok(strip(list(sCatalogue, "topup_providers"), "products"));
            case "requestTopupServiceProviderProducts": {
                Map<String, Object> provider = find(list(sCatalogue, "topup_providers"), str(p, "service_provider_unique_id"));
                return provider == null ? error(-1101) : ok(list(provider, "products"));
            }
            case "requestTopupRequestWingPaymentOrder":
            case "requestTopupiPay88PaymentOrder":
            case "requestTopupiPay88PaymentOrderEx":
            case "requestTopupPipayPayment":
            case "requestTopupACEPaymentOrder": {
                Order order;
                if (action.equals("requestTopupiPay88PaymentOrderEx")) {
                    Map<String, Object> provider = find(list(sCatalogue, "topup_providers"), str(p, "service_provider_id"));
                    Double amount = number(p.get("transaction_amount"));
                    if (provider == null || amount == null || amount <= 0) {
                        return error(provider == null ? -1101 : -92);
                    }
                    order = order(u, str(provider, "item_name"), String.format("Top-up USD %.2f", amount), amount, amount);
                } else {
                    Map<String, Object>[] found = findProduct("topup_providers", str(p, "product_unique_id"));
                    if (found == null) {
                        return error(-1101);
                    }
                    order = order(u, str(found[0], "item_name"), str(found[1], "name"), number(found[1].get("price")), number(found[1].get("points")));
                }
                String url = PAY + "/pay/" + order.id;
                switch (action) {
                    case "requestTopupRequestWingPaymentOrder":
                        return ok(m("redirect_url", url));
                    case "requestTopupPipayPayment":
                        return ok(m("content", "<html><head><title>PiPay</title></head><body><form id=\"pay\" method=\"post\" action=\"" + url
                                + "\"><input type=\"hidden\" name=\"order_id\" value=\"" + order.id + "\"></form><script>document.getElementById('pay').submit();</script></body></html>"));
                    case "requestTopupACEPaymentOrder":
                        return ok(m("transaction_id", order.id));
                }
                String amount = String.format("%.2f", (Double) order.row.get("order_price"));
                return ok(m("redirect_url", url, "parameters", m("MerchantCode", "M00001", "RefNo", order.id, "Amount", amount, "Currency", "USD",
                        "ProdDesc", order.row.get("product_name"), "Remark", "", "Signature", sha256("M00001" + order.id + amount + "USD"),
                        "ResponseURL", url, "BackendURL", url)));
            }
            case "requestTopupACEPaymentPay": {
                Order order = sOrders.get(str(p, "transaction_id"));
                if (order == null || order.user != u) {
                    return error(-1101);
                }
                return "<html><head><title>ACE</title></head><body><form id=\"pay\" method=\"post\" action=\"./web/pay/" + order.id
                        + "\"></form><script>document.getElementById('pay').submit();</script></body></html>";
            }
            case "requestTopUpHistories":
                return ok(reversed(u.topups));
            case "requestWalletPaymentHistory":
                return ok(reversed(u.payments));
            case "requestWalletReceiptHistory":
                return ok(reversed(u.receipts));
            case "requestServiceStoreServiceProviderProducts": {
                Map<String, Object> provider = find(list(sCatalogue, "store_providers"), str(p, "service_provider_unique_id"));
                return provider == null ? error(-1101) : ok(list(provider, "products"));
            }
            case "requestServiceStorePurchaseProduct": {
                Map<String, Object>[] found = findProduct("store_providers", str(p, "product_unique_id"));
                if (found == null) {
                    return error(-1101);
                }
                return purchase(u, str(found[0], "item_name"), localized(str(found[1], "name")), number(found[1].get("price")));
            }
            case "requestServiceStoreVsoonVooTVPurchaseProduct": {
                Double price = number(p.get("package_price"));
                if (str(p, "package_id") == null || price == null || price < 0) {
                    return error(-92);
                }
                return purchase(u, "VooTV", str(p, "program") == null ? str(p, "package_id") : str(p, "program"), price);
            }
            case "requestServiceStorePurchseHistories":
                return ok(reversed(u.purchases));
            case "requestTopupActivatePointsCard": {
                String serial = str(p, "serial_number");
                Object[] card = serial == null ? null : sCards.get(serial);
                if (card == null || (Boolean) card[2] || !card[0].equals(str(p, "activation_code"))) {
                    return error(-1101);
                }
                card[2] = true;
                double amount = (Double) card[1];
                u.main = round(u.main + amount);
                String id = next("PC");
                u.topups.add(m("transaction_datetime", now(), "order_number", id, "product_name", String.format("Points card USD %.2f", amount),
                        "service_provider_name", "Points card", "transaction_status", 0, "order_description", "Activated",
                        "order_transaction_id", serial, "order_price", amount, "order_points", amount));
                return ok(null);
            }
            // wallet.php
            case "requestGenerateReceipt": {
                Double amount = number(p.get("amount"));
                if (amount == null || amount <= 0) {
                    return error(-92);
                }
                String id = random(10);
                sReceipts.put(id, new Object[] {u, round(amount), null});
                return ok(m("unique_id", id));
            }
            case "requestReceiptInformation":
            case "requestPaymentToReceipt": {
                Object[] receipt = sReceipts.get(str(p, "receipt_unique_id"));
                if (receipt == null || receipt[2] != null) {
                    return error(-1101);
                }
                User owner = (User) receipt[0];
                double amount = (Double) receipt[1];
                if (action.equals("requestReceiptInformation")) {
                    return ok(m("receipt_unique_id", str(p, "receipt_unique_id"), "receipt_amount", amount, "receipt_user", owner.key));
                }
                if (owner == u) {
                    return error(-92);
                }
                if (u.main < amount) {
                    return error(-1402);
                }
                receipt[2] = u;
                move(u, owner, amount, next("RC"));
                return ok(null);
            }
            case "requestPaymentTransfer": {
                String phone = str(p, "receiver_phone_number");
                User receiver = p.get("receiver_country_code") != null ? sUsers.get(phoneKey(p.get("receiver_country_code"), phone)) : findUser(phone);
                Double amount = number(p.get("transfer_amonut"));
                if (receiver == null) {
                    return error(-1101);
                }
                if (receiver == u || amount == null || amount <= 0) {
                    return error(-92);
                }
                if (u.main < amount) {
                    return error(-1402);
                }
                move(u, receiver, amount, next("TF"));
                return ok(null);
            }
            case "requestWithdrawalToWing":
            case "requestWithdrawalToNonWing":
            case "requestWithdrawalToAsiaWeiluy": {
                boolean wing = action.equals("requestWithdrawalToWing");
                String account = str(p, wing ? "wing_account" : "phone_number");
                Double amount = number(p.get("amount"));
                if (account == null || account.isEmpty() || amount == null) {
                    return error(-92);
                }
                String today = LocalDate.now().toString();
                if (!today.equals(u.withdrawDay)) {
                    u.withdrawDay = today;
                    u.withdrawn = 0;
                }
                if (amount < WITHDRAW_MIN) {
                    return error(-1504);
                }
                if (u.withdrawn + amount > WITHDRAW_DAILY) {
                    return error(-1505);
                }
                if (u.main < amount) {
                    return error(-1402);
                }
                u.main = round(u.main - amount);
                u.withdrawn += amount;
                String passcode = digits(6);
                String name = wing ? "Wing" : action.equals("requestWithdrawalToNonWing") ? "Wing (mobile phone)" : "Asia Weiluy";
                u.payments.add(row(1, name, amount, next("WD"), passcode));
                return ok(m(wing ? "wing_account" : "phone_number", account, "amount", amount, "passcode", passcode));
            }
            // entertainment_city.php
            case "requestEntertainmentCityServiceProviders":
                return ok(strip(list(sCatalogue, "ec_providers"), "products"));
            case "requestEntertainmentCityServiceProviderProducts": {
                Map<String, Object> provider = find(list(sCatalogue, "ec_providers"), str(p, "service_provider_unique_id"));
                return provider == null ? error(-1101) : ok(strip(list(provider, "products"), "games"));
            }
            case "requestEntertainmentCityServiceProviderProductItemList": {
                Map<String, Object>[] found = findProduct("ec_providers", str(p, "product_unique_id"));
                return found == null ? error(-1101) : ok(list(found[1], "games"));
            }
            case "requestLaunchGame": {
                String provider = str(p, "service_provider_unique_id"), product = str(p, "product_unique_id"), game = str(p, "product_item_unique_id");
                Map<String, Object>[] found = findProduct("ec_providers", product);
                if (found == null || !str(found[0], "unique_id").equals(provider) || (game != null && find(list(found[1], "games"), game) == null)) {
                    return error(-1101);
                }
                return ok(m("item_target_open_style", 0, "item_target_link_url", HUB + "/game/" + provider + "/" + product + (game == null ? "" : "/" + game)));
            }
            // service_store.php
            case "requestServiceStoreServiceProviders":
                return ok(strip(list(sCatalogue, "store_providers"), "products"));
            // streaming identity.php: registration, SMS, forgot password
            case "requestRegularRegister": {
                String key = phoneKey(p.get("region_code"), str(p, "phone_number"));
                if (local(str(p, "phone_number")).isEmpty() || str(p, "password") == null) {
                    return error(-92);
                }
                if (sUsers.containsKey(key)) {
                    return error(-1002);
                }
                Pending pending = new Pending();
                pending.region = digitsOf(p.get("region_code"));
                pending.number = local(str(p, "phone_number"));
                pending.password = str(p, "password");
                String uniqueId = random(12);
                sPending.values().removeIf(other -> other.facebook == null && key.equals(other.region + other.number));
                sPending.put(uniqueId, pending);
                return ok(m("unique_id", uniqueId));
            }
            case "requestShortMessageServiceAuthentication": {
                Pending pending = sPending.get(str(p, "unique_id"));
                String number = local(str(p, "phone_number"));
                if (pending == null) {
                    return error(-1101);
                }
                if (number.isEmpty()) {
                    return error(-92);
                }
                String key = phoneKey(p.get("phone_region_code"), number);
                if (pending.facebook == null && sUsers.containsKey(key)) {
                    return error(-1002);
                }
                pending.region = digitsOf(p.get("phone_region_code"));
                pending.number = number;
                return ok(m("temporary_code", verify(str(p, "unique_id"), key)));
            }
            case "requestResendShortMessageServiceAuthentication": {
                Verify verify = sVerify.get(str(p, "temporary_code"));
                if (verify == null || !Objects.equals(verify.pending, str(p, "unique_id"))) {
                    return error(-1101);
                }
                log("SMS to " + verify.key + ": code " + verify.code);
                return ok(null);
            }
            case "requestValidateShortMessageServiceAuthentication": {
                Verify verify = sVerify.get(str(p, "temporary_code"));
                if (verify == null || verify.pending == null) {
                    return error(-1101);
                }
                if (!verify.code.equals(str(p, "authentication_code"))) {
                    return error(-3109);
                }
                Pending pending = sPending.get(verify.pending);
                User user = sUsers.get(verify.key);
                if (pending == null) {
                    return error(-1101);
                }
                if (pending.facebook == null) {
                    if (user != null) {
                        return error(-1002);
                    }
                    newUser(pending.region, pending.number, pending.password);
                } else {
                    if (user == null) {
                        user = newUser(pending.region, pending.number, sha256(random(16)));
                    }
                    sFacebook.put(pending.facebook, user.key);
                }
                sPending.remove(verify.pending);
                sVerify.remove(str(p, "temporary_code"));
                return ok(null);
            }
            case "requestForgotPasswordShortMessageServiceAuthentication": {
                String key = phoneKey(p.get("phone_region_code"), str(p, "phone_number"));
                if (!sUsers.containsKey(key)) {
                    return error(-1001);
                }
                return ok(m("temporary_code", verify(null, key)));
            }
            case "requestForgotPasswordValidateShortMessageServiceAuthentication": {
                Verify verify = sVerify.get(str(p, "temporary_code"));
                if (verify == null || verify.pending != null) {
                    return error(-1101);
                }
                if (!verify.code.equals(str(p, "authentication_code"))) {
                    return error(-3109);
                }
                if (str(p, "password") == null || str(p, "password").isEmpty()) {
                    return error(-92);
                }
                sUsers.get(verify.key).password = str(p, "password");
                sVerify.remove(str(p, "temporary_code"));
                return ok(null);
            }
            // life.php, video.php, system.php
            case "requestLifeContent":
                return ok(sCatalogue.get("life"));
            case "requestLifeServiceContent": {
                Object items = map(sCatalogue.get("life_services")).get(str(content, "service_unique_id"));
                return items == null ? error(-1101) : ok(m("content", items));
            }
            case "requestLifeRadioList":
                return ok(sCatalogue.get("radio"));
            case "requestLifeOnlineEducationVideoList":
                return ok(sCatalogue.get("education_videos"));
            case "requestVsoonTrailAcount":
                return str(p, "device_unique_id") == null ? error(-92) : ok(null);
            case "requestAppVersion":
                return ok(null);
        }
        return error(-92);
    }

    // ---- state helpers ----

    static User sessionUser(Map<String, Object> content) {
        Map<String, Object> login = map(content.get("login"));
        String id = str(login, "session_id"), token = str(login, "session_token");
        if (id == null) {
            id = str(content, "session_id");
            token = str(content, "session_token");
        }
        String[] session = id == null ? null : sSessions.get(id);
        return session == null || !session[0].equals(token) ? null : sUsers.get(session[1]);
    }

    static Map<String, Object> login(User user) {
        String id = random(16), token = random(32);
        sSessions.put(id, new String[] {token, user.key});
        return m("unique_id", user.uniqueId, "session_id", id, "session_token", token, "services", sip(user));
    }

    static Map<String, Object> sip(User user) {
        return m("sip", m("account", user.key, "password", user.sipPassword));
    }

    static User findUser(String account) {
        String all = digitsOf(account), number = local(account);
        for (User user : sUsers.values()) {
            if (!number.isEmpty() && (user.key.equals(all) || user.number.equals(number))) {
                return user;
            }
        }
        return null;
    }

    static User newUser(String region, String number, String password) {
        User user = new User();
        user.region = region;
        user.number = number;
        user.key = region + number;
        user.password = password;
        user.uniqueId = random(12);
        user.sipPassword = random(10);
        sUsers.put(user.key, user);
        log("user " + user.key + " activated");
        return user;
    }

    static String verify(String pending, String key) {
        Verify verify = new Verify();
        verify.pending = pending;
        verify.key = key;
        verify.code = digits(6);
        String temporaryCode = random(20);
        sVerify.put(temporaryCode, verify);
        log("SMS to " + key + ": code " + verify.code);
        return temporaryCode;
    }

    static Order order(User user, String provider, String product, double price, double points) {
        Order order = new Order();
        order.id = next("OD");
        order.user = user;
        order.points = points;
        order.row = m("transaction_datetime", now(), "order_number", order.id, "product_name", product, "service_provider_name", provider,
                "transaction_status", 1, "order_description", "Unpaid", "order_transaction_id", order.id, "order_price", price, "order_points", points);
        user.topups.add(order.row);
        sOrders.put(order.id, order);
        return order;
    }

    static Map<String, Object> purchase(User user, String provider, String product, double price) {
        if (user.main < price) {
            return error(-1402);
        }
        user.main = round(user.main - price);
        String id = next("PO");
        user.purchases.add(m("transaction_datetime", now(), "order_number", id, "product_name", product, "service_provider_name", provider,
                "order_transaction_id", id, "order_price", price, "order_points", String.format("%.2f", price)));
        user.payments.add(row(1, provider, price, id, ""));
        return ok(null);
    }

    static void move(User from, User to, double amount, String id) {
        from.main = round(from.main - amount);
        to.main = round(to.main + amount);
        from.payments.add(row(0, to.key, amount, id, ""));
        to.receipts.add(row(0, from.key, amount, id, ""));
    }

    static Map<String, Object> row(int type, String who, double amount, String id, String passcode) {
        return m("transaction_datetime", now(), "type", type, type == 0 ? "receipt_user" : "service_provider_name", who,
                "dollar_type", 0, "amount", amount, "transaction_id", id, "transaction_passcode", passcode);
    }

    static double gamesTotal(User user) {
        return round(user.games.values().stream().mapToDouble(Double::doubleValue).sum());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object>[] findProduct(String providers, String id) {
        for (Object provider : list(sCatalogue, providers)) {
            Map<String, Object> product = find(list(map(provider), "products"), id);
            if (product != null) {
                return new Map[] {map(provider), product};
            }
        }
        return null;
    }

    static Map<String, Object> find(List<Object> items, String id) {
        for (Object item : items) {
            if (id != null && id.equals(str(map(item), "unique_id"))) {
                return map(item);
            }
        }
        return null;
    }

    static List<Object> strip(List<Object> items, String key) {
        List<Object> result = new ArrayList<>();
        for (Object item : items) {
            Map<String, Object> copy = new LinkedHashMap<>(map(item));
            copy.remove(key);
            result.add(copy);
        }
        return result;
    }

    static List<Object> reversed(List<Object> items) {
        List<Object> result = new ArrayList<>(items);
        Collections.reverse(result);
        return result;
    }

    static String localized(String name) {
        try {
            return str(map(parse(name)), "1033");
        } catch (Exception e) {
            return name;
        }
    }

    static String phoneKey(Object region, String number) {
        return digitsOf(region) + local(number);
    }

    static String digitsOf(Object text) {
        return text == null ? "" : text.toString().replaceAll("\\D", "");
    }

    static String local(String number) {
        return digitsOf(number).replaceFirst("^0+", "");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String next(String prefix) {
        return prefix + (++sSerial);
    }

    static String random(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(sRandom.nextInt(chars.length())));
        }
        return builder.toString();
    }

    static String digits(int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(sRandom.nextInt(10));
        }
        return builder.toString();
    }

    static String sha256(String text) {
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // ---- JSON ----

    static Map<String, Object> ok(Object data) {
        return data == null ? m("result", 0) : m("result", 0, "data", data);
    }

    static Map<String, Object> error(int code) {
        return m("result", code);
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : value instanceof Double ? json(value) : value.toString();
    }

    static Double number(Object value) {
        try {
            return value == null ? null : Double.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Object parse(String text) {
        int[] at = {0};
        Object value = parseValue(text, at);
        skip(text, at);
        if (at[0] != text.length()) {
            throw new IllegalArgumentException("trailing text");
        }
        return value;
    }

    static void skip(String text, int[] at) {
        while (at[0] < text.length() && Character.isWhitespace(text.charAt(at[0]))) {
            at[0]++;
        }
    }

    static Object parseValue(String text, int[] at) {
        skip(text, at);
        char c = text.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            skip(text, at);
            if (text.charAt(at[0]) == (object ? '}' : ']')) {
                at[0]++;
            } else {
                do {
                    if (object) {
                        String key = (String) parseValue(text, at);
                        skip(text, at);
                        if (text.charAt(at[0]++) != ':') {
                            throw new IllegalArgumentException("':' expected");
                        }
                        map.put(key, parseValue(text, at));
                    } else {
                        list.add(parseValue(text, at));
                    }
                    skip(text, at);
                    c = text.charAt(at[0]++);
                } while (c == ',');
                if (c != (object ? '}' : ']')) {
                    throw new IllegalArgumentException("bad JSON at " + at[0]);
                }
            }
            return object ? map : list;
        }
        if (c == '"') {
            StringBuilder builder = new StringBuilder();
            at[0]++;
            while ((c = text.charAt(at[0]++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(at[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else {
                        int i = "nrtbf".indexOf(c);
                        c = i >= 0 ? "\n\r\t\b\f".charAt(i) : c;
                    }
                }
                builder.append(c);
            }
            return builder.toString();
        }
        for (String word : new String[] {"true", "false", "null"}) {
            if (text.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at[0];
        while (at[0] < text.length() && "+-0123456789.eE".indexOf(text.charAt(at[0])) >= 0) {
            at[0]++;
        }
        return Double.valueOf(text.substring(start, at[0]));
    }

    static String json(Object value) {
        StringBuilder builder = new StringBuilder();
        write(builder, value);
        return builder.toString();
    }

    static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            String separator = "{";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                separator = ",";
                write(out, entry.getKey().toString());
                out.append(':');
                write(out, entry.getValue());
            }
            out.append(separator.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            String separator = "[";
            for (Object item : (List<?>) value) {
                out.append(separator);
                separator = ",";
                write(out, item);
            }
            out.append(separator.equals("[") ? "[]" : "]");
        } else if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            out.append(((Double) value).longValue());
        } else {
            out.append(value);
        }
    }
}
