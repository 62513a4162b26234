/*
 * Stand-in for the SDK's backend (config, sign-in, SMS, real name, role reports, billing), which is not here.
 * One plain HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at the port given at its start
 * (0 = a free port). It answers every route that the SDK's ApiService declares, by path, since the SDK keeps the
 * hosts written in its code and config and only RetrofitUrlManager's global domain sends them here. Its init
 * answer carries the config and the endpoint addresses, all pointing at itself.
 *
 * Wire form (the SDK's ParamUtil): the body is the request JSON in UTF-8, header "sign" = lower-case hex MD5 of
 * the body bytes (the fusion order notify is plain JSON without sign). Answers are JSON whose keys follow the
 * getters of the SDK's Result* classes; errors are {"status":"fail","errmsg":"..."}.
 *
 * State is kept in memory: accounts and tokens (guest, account/password, phone, token, WeChat code, one-click,
 * channel oauth), SMS codes (printed to stdout and readable by a test), bound phones, real names, role reports,
 * orders. Passwords arrive as the SDK's PasswordUtil form (MD5 hex) and are kept in that form; accounts the
 * server makes up get a plain password in the answer. Orders are created unpaid; only a test's own call to
 * markPaid(orderId) marks one paid. Orders offer the wallet methods and order extras carry no popup unless a
 * test's call (setPayMethods, setOrderExtraPopup) sets what the next orders offer; init answers carry both
 * one-click services' keys unless a test's call (leaveOutOneClickSecret) asks otherwise.
 */
package com.lorlenix.backend;

import com.lorlenix.google.gson.JsonArray;
import com.lorlenix.google.gson.JsonElement;
import com.lorlenix.google.gson.JsonObject;
import com.lorlenix.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

    // routes; the init answer hands them out as full addresses
    public static final String INIT = "/sdk/init";
    public static final String REDIRECT = "/sdk/redirect";
    public static final String GUEST_LOGIN = "/user/guest_login";
    public static final String LOGIN = "/user/login";
    public static final String MOBILE_LOGIN = "/user/mobile_login";
    public static final String WX_LOGIN = "/user/wx_login";
    public static final String TOKEN_LOGIN = "/user/token_login";
    public static final String ONE_CLICK_LOGIN = "/user/one_click_login";
    public static final String REGISTER = "/user/register";
    public static final String SMS_CODE = "/user/sms_code";
    public static final String BIND_PHONE = "/user/bind_phone";
    public static final String WX_BIND = "/user/wx_bind";
    public static final String RESET_PASSWORD = "/user/reset_password";
    public static final String CHANGE_PASSWORD = "/user/change_password";
    public static final String REAL_NAME = "/user/real_name";
    public static final String ACCOUNT_REMOVE = "/user/account_remove";
    public static final String SEND_ROLE_INFO = "/role/report";
    public static final String CREATE_ORDER = "/order/create";
    public static final String COIN_ORDER = "/order/coin_create";
    public static final String ORDER_EXTRA = "/order/extra";
    public static final String COIN_ORDER_EXTRA = "/order/coin_extra";
    public static final String CHECK_ORDER = "/order/check";
    public static final String COIN_ORDER_CHECK = "/order/coin_check";
    public static final String NOTIFY_ORDER = "/order/notify";
    public static final String PAY_PAGE = "/pay/page";
    public static final String OPEN_CLOSE_APP = "/report/open_close";
    public static final String AD_VIEW = "/report/ad_view";
    public static final String TEST_REPORT = "/report/test";
    public static final String VIVO_REPORT = "/report/vivo";
    public static final String BOOST = "/report/boost";
    public static final String APLIST = "/report/aplist";
    public static final String SUBSCRIBE = "/msg/subscribe";
    public static final String PAGE = "/page/";
    public static final String AGREEMENT_PAGE = PAGE + "agreement";
    public static final String PRIVACY_PAGE = PAGE + "privacy";

    // the pay methods orders offer unless a test sets others
    private static final String WALLET_METHODS = "[{\"name\":\"微信支付\",\"type\":\"h5_weixin\"},"
            + "{\"name\":\"支付宝支付\",\"type\":\"h5_alipay\"}]";

    private static final class Account {
        String id;
        String name;
        String password;   // PasswordUtil form (md5 hex)
        String token;
        String phone = "";
        String realName = "";
        String wxCode = "";
        String oauthKey = "";
    }

    private static final class Order {
        String id;
        String amount;
        boolean paid;
    }

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<String>> requests = new HashMap<>();
    private final Map<String, String> requiredActions = new LinkedHashMap<>();
    private int nextUid = 10001;
    private int nextOrder = 1;
    private String mqttBroker = "";
    private JsonArray payMethods = new JsonParser().parse(WALLET_METHODS).getAsJsonArray();
    private JsonObject orderExtraPopup;
    private boolean oneClickSecret = true;

    public BackendServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- calls a test (or the example) makes ----

    /** The last SMS code sent to this phone, or null. */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks an order paid, as the payment provider's notice would; false for an unknown order. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    /**
     * From now on, login answers list this action ("mobile" or "real_name") while the account has no bound phone
     * or real name; force "1" means it must be done.
     */
    public synchronized void requireAction(String type, String force) {
        requiredActions.put(type, force);
    }

    /** An MQTT broker address (e.g. "tcp://127.0.0.1:1883"); set, init turns messages on and subscribe answers it. */
    public synchronized void setMqttBroker(String broker) {
        mqttBroker = broker == null ? "" : broker;
    }

    /**
     * The pay methods the next orders offer: a JSON array as the create-order answer's pay_method carries it;
     * fields left out get the defaults (popup "0", order_url this server's pay page for the order). Null = the
     * wallet methods.
     */
    public synchronized void setPayMethods(String json) {
        payMethods = new JsonParser().parse(json == null ? WALLET_METHODS : json).getAsJsonArray();
    }

    /** The popup the next order-extra answers carry (JSON as the answer carries it); null = none. */
    public synchronized void setOrderExtraPopup(String json) {
        orderExtraPopup = json == null ? null : new JsonParser().parse(json).getAsJsonObject();
    }

    /** From now on, init answers leave one_click_secret (the first one-click service's key) out. */
    public synchronized void leaveOutOneClickSecret() {
        oneClickSecret = false;
    }

    /** The bodies received at a route, oldest first. */
    public synchronized List<String> getRequests(String path) {
        List<String> list = requests.get(path);
        return list == null ? Collections.<String>emptyList() : new ArrayList<>(list);
    }

    // ---- dispatch ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if ("GET".equals(exchange.getRequestMethod())) {
            if (AGREEMENT_PAGE.equals(path) || PRIVACY_PAGE.equals(path)) {
                // the SDK shows these as text in a TextView (a WebView shows plain text too)
                String title = AGREEMENT_PAGE.equals(path) ? "用户协议" : "隐私政策";
                respond(exchange, "text/plain; charset=utf-8", title + "\n本地测试游戏的" + title + "正文。");
                return;
            }
            respond(exchange, "text/html; charset=utf-8", page(path, exchange.getRequestURI()));
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject answer;
        synchronized (this) {
            List<String> list = requests.get(path);
            if (list == null) {
                list = new ArrayList<>();
                requests.put(path, list);
            }
            list.add(text);
            answer = answer(path, body, text, exchange.getRequestHeaders().getFirst("sign"));
        }
        respond(exchange, "application/json; charset=utf-8", answer.toString());
    }

    private JsonObject answer(String path, byte[] body, String text, String sign) {
        JsonObject req;
        try {
            JsonElement parsed = new JsonParser().parse(text);
            if (!parsed.isJsonObject()) {
                return fail("参数格式错误");
            }
            req = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("参数格式错误");
        }
        if (!NOTIFY_ORDER.equals(path) && !md5(body).equals(sign)) {
            return fail("签名错误");
        }
        switch (path) {
            case INIT:
            case REDIRECT:
                return init(req);
            case GUEST_LOGIN:
            case LOGIN:
            case MOBILE_LOGIN:
            case WX_LOGIN:
            case TOKEN_LOGIN:
            case ONE_CLICK_LOGIN:
                return login(req);
            case REGISTER:
                return register(req);
            case SMS_CODE:
                return smsCode(req);
            case RESET_PASSWORD:
                return resetPassword(req);
            case BIND_PHONE:
            case WX_BIND:
            case CHANGE_PASSWORD:
            case REAL_NAME:
            case ACCOUNT_REMOVE:
            case SEND_ROLE_INFO:
            case SUBSCRIBE:
                return signedIn(path, req);
            case CREATE_ORDER:
            case COIN_ORDER:
                return createOrder(req);
            case ORDER_EXTRA:
            case COIN_ORDER_EXTRA:
                return orderExtra(req);
            case CHECK_ORDER:
            case COIN_ORDER_CHECK:
                return checkOrder(req);
            case NOTIFY_ORDER:
                return notifyOrder(req);
            case OPEN_CLOSE_APP:
            case AD_VIEW:
            case TEST_REPORT:
            case VIVO_REPORT:
            case BOOST:
            case APLIST:
                return ok();
            default:
                return fail("接口不存在: " + path);
        }
    }

    // the routes for the signed-in user{id,token} of the request
    private JsonObject signedIn(String path, JsonObject req) {
        Account account = auth(req);
        if (account == null) {
            return fail("登录已失效，请重新登录");
        }
        switch (path) {
            case BIND_PHONE:
                return bindPhone(req, account);
            case WX_BIND:
                return wxBind(req, account);
            case CHANGE_PASSWORD:
                return changePassword(req, account);
            case REAL_NAME:
                return realName(req, account);
            case ACCOUNT_REMOVE:
                return accountRemove(account);
            case SEND_ROLE_INFO:
                return roleInfo(req);
            default:
                return subscribe(req, account);
        }
    }

    // ---- init ----

    private String runMode = "release";

    /** The environment init answers with ("release", or "test" for the test environment). */
    public synchronized void setRunMode(String mode) {
        runMode = mode;
    }

    private JsonObject init(JsonObject req) {
        if (str(req, "app_id").isEmpty()) {
            return fail("app_id 不能为空");
        }
        String base = getBaseUrl();
        JsonObject config = new JsonObject();
        config.addProperty("run_mode", runMode);
        config.addProperty("server_version", "1.0");
        config.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        config.addProperty("message", "");
        config.addProperty("test_env_info", "");
        config.addProperty("product_id", str(req, "package_id"));
        config.addProperty("product_name", "本地测试游戏");
        config.addProperty("game_id", str(req, "app_id"));
        config.addProperty("game_name", "本地测试游戏");
        config.addProperty("h5_game_url", base + PAGE + "game");
        config.addProperty("api_url", base + "/");
        config.addProperty("default_url", base + PAGE + "home");
        config.addProperty("fallback_url", base + PAGE + "home");
        config.addProperty("full_screen", "0");
        config.addProperty("splash_notify_init", "0");
        config.addProperty("wx_app_id", "wx0standin0app");
        config.addProperty("mqtt", mqttBroker.isEmpty() ? "0" : "1");
        config.addProperty("spl", "0");
        config.addProperty("spl_key", "");
        config.addProperty("switch_account", "1");
        config.addProperty("switch_account_after_remove", "1");
        config.addProperty("disable_register", "0");
        config.addProperty("web_pay_show", "0");
        config.addProperty("service_phone", "");
        config.addProperty("service_qq", "");
        config.addProperty("service_url", base + PAGE + "service");
        config.addProperty("privacy_page", base + PRIVACY_PAGE);
        config.addProperty("privacy_dialog_url", base + PRIVACY_PAGE);
        config.addProperty("agreement_page", base + AGREEMENT_PAGE);
        config.addProperty("agreement_dialog_url", base + AGREEMENT_PAGE);
        config.addProperty("mini_game_url", base + PAGE + "mini_game");
        config.addProperty("mini_game_config", "");
        config.addProperty("mini_game_cache_key", "wy_mini_game_");
        config.addProperty("one_click", "1");
        if (oneClickSecret) {
            config.addProperty("one_click_secret", "standin-one-click-secret");
        }
        config.addProperty("one_click_app_id", "standin-one-click-app");
        config.addProperty("one_click_app_key", "standin-one-click-key");

        JsonObject url = new JsonObject();
        url.addProperty("guest_login", base + GUEST_LOGIN);
        url.addProperty("login", base + LOGIN);
        url.addProperty("mobile_login", base + MOBILE_LOGIN);
        url.addProperty("wx_login", base + WX_LOGIN);
        url.addProperty("token_login", base + TOKEN_LOGIN);
        url.addProperty("one_click_login", base + ONE_CLICK_LOGIN);
        url.addProperty("order_extra", base + ORDER_EXTRA);
        url.addProperty("coin_order_extra", base + COIN_ORDER_EXTRA);
        url.addProperty("create_order", base + CREATE_ORDER);
        url.addProperty("coin_order", base + COIN_ORDER);
        url.addProperty("check_order", base + CHECK_ORDER);
        url.addProperty("coin_order_check", base + COIN_ORDER_CHECK);
        url.addProperty("register", base + REGISTER);
        url.addProperty("bind_phone", base + BIND_PHONE);
        url.addProperty("wx_bind", base + WX_BIND);
        url.addProperty("sms_code", base + SMS_CODE);
        url.addProperty("reset_password", base + RESET_PASSWORD);
        url.addProperty("change_password", base + CHANGE_PASSWORD);
        url.addProperty("account_remove", base + ACCOUNT_REMOVE);
        url.addProperty("send_role_info", base + SEND_ROLE_INFO);
        url.addProperty("open_close_app", base + OPEN_CLOSE_APP);
        url.addProperty("real_name", base + REAL_NAME);
        url.addProperty("ad_view", base + AD_VIEW);
        url.addProperty("subscribe", base + SUBSCRIBE);
        url.addProperty("test_report", base + TEST_REPORT);
        url.addProperty("vivo_report", base + VIVO_REPORT);
        url.addProperty("boost", base + BOOST);
        url.addProperty("redirect", "");

        JsonObject center = new JsonObject();
        center.addProperty("disable", "0");
        center.addProperty("image", "");
        center.addProperty("hide_left_image", "");
        center.addProperty("hide_right_image", "");
        center.addProperty("red_dot_image", "");
        center.addProperty("red_dot_offset_x", "0");
        center.addProperty("red_dot_offset_y", "0");
        center.addProperty("h5_url", base + PAGE + "center");
        center.addProperty("h5_width", "");
        center.addProperty("url_with_token", "1");

        JsonObject login = new JsonObject();
        login.add("guest", loginWay("游客登录"));
        login.add("register", loginWay("账号登录"));
        login.add("mobile", loginWay("手机登录"));
        login.add("weixin", loginWay("微信登录"));
        login.add("one_click", loginWay("一键登录"));
        JsonObject skin = new JsonObject();
        skin.addProperty("logo", "");
        skin.addProperty("theme_color", "#FF8A00");
        skin.addProperty("text_color", "#333333");
        skin.addProperty("background_color", "#FFFFFF");
        skin.add("login", login);

        JsonObject answer = ok();
        answer.add("config", config);
        answer.add("url", url);
        answer.add("center", center);
        answer.add("skin", skin);
        return answer;
    }

    private static JsonObject loginWay(String text) {
        JsonObject way = new JsonObject();
        way.addProperty("show", "1");
        way.addProperty("img", "");
        way.addProperty("text", text);
        way.addProperty("text_color", "#333333");
        return way;
    }

    // ---- accounts ----

    private JsonObject login(JsonObject req) {
        JsonObject user = obj(req, "user");
        if (req.has("oauth") && req.get("oauth").isJsonObject()) {
            return oauthLogin(req.getAsJsonObject("oauth"));
        }
        String type = str(req, "login_type");
        switch (type) {
            case "0": {
                String[] plain = new String[1];
                return loginAnswer(newAccount("wy", plain), true, plain[0]);
            }
            case "1": {
                Account account = byName(str(user, "name"));
                if (account == null || !account.password.equals(str(user, "password"))) {
                    return fail("账号或密码错误");
                }
                return loginAnswer(account, false, "");
            }
            case "3": {
                String phone = str(req, "phone");
                if (!useSmsCode(phone, str(req, "sms_code"))) {
                    return fail("验证码错误");
                }
                return phoneAccount(phone);
            }
            case "4": {
                Account account = accounts.get(str(user, "id"));
                if (account != null && !str(user, "token").isEmpty() && account.token.equals(str(user, "token"))) {
                    return loginAnswer(account, false, "");
                }
                account = byName(str(user, "name"));
                if (account != null && account.password.equals(str(user, "password"))) {
                    return loginAnswer(account, false, "");
                }
                JsonObject answer = fail("登录已失效，请重新登录");
                answer.addProperty("status", "relogin");
                return answer;
            }
            case "5": {
                String code = str(req, "wx_code");
                if (code.isEmpty()) {
                    return fail("微信授权码不能为空");
                }
                Account account = find(a -> code.equals(a.wxCode));
                if (account != null) {
                    return loginAnswer(account, false, "");
                }
                String[] plain = new String[1];
                account = newAccount("wx", plain);
                account.wxCode = code;
                return loginAnswer(account, true, plain[0]);
            }
            case "6": {
                // the one-click stand-ins sign a SIM in with the token "sim-" + number
                String token = str(req, "one_click_token");
                if (!token.startsWith("sim-") || token.length() == 4) {
                    return fail("一键登录token无效");
                }
                return phoneAccount(token.substring(4));
            }
            default:
                return fail("登录方式类型错误: " + type);
        }
    }

    private JsonObject oauthLogin(JsonObject oauth) {
        JsonObject oauthUser = obj(oauth, "user");
        if (str(oauthUser, "uid").isEmpty() || str(oauthUser, "token").isEmpty()) {
            return fail("渠道用户信息不完整");
        }
        String key = str(oauth, "type") + ":" + str(obj(oauth, "app"), "id") + ":" + str(oauthUser, "uid");
        Account account = find(a -> key.equals(a.oauthKey));
        String[] plain = new String[]{""};
        boolean created = account == null;
        if (created) {
            account = newAccount("ch", plain);
            account.oauthKey = key;
        }
        JsonObject answer = loginAnswer(account, created, plain[0]);
        JsonObject returned = new JsonObject();
        returned.addProperty("uid", str(oauthUser, "uid"));
        JsonObject o = new JsonObject();
        o.add("user", returned);
        answer.getAsJsonObject("user").add("oauth", o);
        return answer;
    }

    private JsonObject phoneAccount(String phone) {
        Account account = byPhone(phone);
        if (account != null) {
            return loginAnswer(account, false, "");
        }
        String[] plain = new String[1];
        account = newAccount("m", plain);
        account.phone = phone;
        return loginAnswer(account, true, plain[0]);
    }

    private JsonObject register(JsonObject req) {
        JsonObject user = obj(req, "user");
        String name = str(user, "name");
        String password = str(user, "password");
        if (name.isEmpty() || password.isEmpty()) {
            return fail("账号和密码不能为空");
        }
        if (byName(name) != null) {
            return fail("账号已存在");
        }
        Account account = newAccount(name, null);
        account.name = name;
        account.password = password;
        return loginAnswer(account, true, "");
    }

    private JsonObject smsCode(JsonObject req) {
        String phone = str(req, "phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[backend] sms code for " + phone + " (" + str(req, "type") + "): " + code);
        return ok();
    }

    private JsonObject bindPhone(JsonObject req, Account account) {
        String phone = str(req, "phone");
        if (!useSmsCode(phone, str(req, "sms_code"))) {
            return fail("验证码错误");
        }
        Account other = byPhone(phone);
        if (other != null && other != account) {
            return fail("该手机号已绑定其他账号");
        }
        account.phone = phone;
        return ok();
    }

    private JsonObject wxBind(JsonObject req, Account account) {
        if (str(req, "wx_code").isEmpty()) {
            return fail("微信授权码不能为空");
        }
        account.wxCode = str(req, "wx_code");
        return ok();
    }

    private JsonObject resetPassword(JsonObject req) {
        String phone = str(req, "phone");
        if (!useSmsCode(phone, str(req, "sms_code"))) {
            return fail("验证码错误");
        }
        if (str(req, "password").isEmpty()) {
            return fail("密码不能为空");
        }
        Account account = byPhone(phone);
        if (account == null) {
            return fail("该手机号未绑定账号");
        }
        account.password = str(req, "password");
        JsonObject user = new JsonObject();
        user.addProperty("name", account.name);
        JsonObject answer = ok();
        answer.add("user", user);
        return answer;
    }

    private JsonObject changePassword(JsonObject req, Account account) {
        if (!account.password.equals(str(req, "old_password"))) {
            return fail("原密码错误");
        }
        if (str(req, "password").isEmpty()) {
            return fail("新密码不能为空");
        }
        account.password = str(req, "password");
        return ok();
    }

    private JsonObject realName(JsonObject req, Account account) {
        if (str(req, "real_name").isEmpty() || !str(req, "id_card").matches("\\d{17}[\\dXx]")) {
            return fail("姓名或身份证号错误");
        }
        account.realName = str(req, "real_name");
        return ok();
    }

    private JsonObject accountRemove(Account account) {
        accounts.remove(account.id);
        JsonObject answer = ok();
        answer.addProperty("uid", account.id);
        return answer;
    }

    private JsonObject roleInfo(JsonObject req) {
        JsonObject role = obj(req, "role");
        if (str(role, "id").isEmpty() || str(role, "server").isEmpty()) {
            return fail("角色信息不完整");
        }
        return ok();
    }

    private JsonObject subscribe(JsonObject req, Account account) {
        if (mqttBroker.isEmpty()) {
            return fail("消息服务未开启");
        }
        JsonArray topics = new JsonArray();
        topics.add("wy/user/" + account.id);
        topics.add("wy/app/" + str(req, "app_id"));
        JsonObject answer = ok();
        answer.addProperty("host", mqttBroker);
        answer.add("topics", topics);
        return answer;
    }

    // ---- orders ----

    private JsonObject createOrder(JsonObject req) {
        Account account = auth(req);
        if (account == null) {
            return fail("请先登录");
        }
        JsonObject o = obj(req, "order");
        String amount = str(o, "amount");
        if (!amount.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            return fail("订单金额错误");
        }
        Order order = new Order();
        order.id = String.format("WY%08d", nextOrder++);
        order.amount = amount;
        orders.put(order.id, order);

        JsonArray methods = new JsonArray();
        for (JsonElement given : payMethods) {
            methods.add(payMethod(given.getAsJsonObject(), order.id));
        }
        JsonObject returned = new JsonObject();
        returned.addProperty("id", order.id);
        returned.addProperty("sign", md5((order.id + "|" + order.amount).getBytes(StandardCharsets.UTF_8)));
        returned.add("pay_method", methods);
        JsonObject answer = ok();
        answer.add("order", returned);
        return answer;
    }

    // the given method with the fields it leaves out filled in
    private JsonObject payMethod(JsonObject given, String orderId) {
        JsonObject method = new JsonObject();
        method.addProperty("name", "");
        method.addProperty("logo", "");
        method.addProperty("note", "");
        method.addProperty("order_url", getBaseUrl() + PAY_PAGE + "?order_id=" + orderId + "&type=" + str(given, "type"));
        method.addProperty("type", "");
        method.addProperty("popup", "0");
        for (Map.Entry<String, JsonElement> field : given.entrySet()) {
            method.add(field.getKey(), field.getValue());
        }
        return method;
    }

    private JsonObject orderExtra(JsonObject req) {
        if (!orders.containsKey(str(req, "order_id"))) {
            return fail("订单不存在");
        }
        JsonObject answer = ok();
        if (orderExtraPopup != null) {
            answer.add("popup", orderExtraPopup);
        }
        return answer;
    }

    private JsonObject checkOrder(JsonObject req) {
        Order order = orders.get(str(req, "order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        JsonObject returned = new JsonObject();
        returned.addProperty("id", order.id);
        returned.addProperty("amount", order.amount);
        returned.addProperty("pay_status", order.paid ? "1" : "0");
        JsonObject answer = ok();
        answer.add("order", returned);
        return answer;
    }

    private JsonObject notifyOrder(JsonObject req) {
        Order order = orders.get(str(req, "order_id"));
        if (order == null) {
            return fail("订单不存在");
        }
        return order.paid ? ok() : fail("订单未支付");
    }

    // ---- pages the SDK opens in web views or the browser ----

    private String page(String path, URI uri) {
        String title = path;
        if (PAY_PAGE.equals(path)) {
            title = "订单 " + uri.getQuery();
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><p>" + title + "</p></body></html>";
    }

    // ---- helpers ----

    private JsonObject loginAnswer(Account account, boolean created, String plainPassword) {
        JsonObject user = new JsonObject();
        user.addProperty("id", account.id);
        user.addProperty("name", account.name);
        user.addProperty("password", plainPassword);
        user.addProperty("token", account.token);
        user.addProperty("created", created ? "1" : "0");
        JsonArray actions = new JsonArray();
        for (Map.Entry<String, String> required : requiredActions.entrySet()) {
            boolean done = "mobile".equals(required.getKey()) ? !account.phone.isEmpty()
                    : "real_name".equals(required.getKey()) && !account.realName.isEmpty();
            if (!done) {
                actions.add(action(required.getKey(), required.getValue()));
            }
        }
        if (!mqttBroker.isEmpty()) {
            actions.add(action("subscribe", "0"));
        }
        JsonObject answer = ok();
        answer.add("user", user);
        answer.add("actions", actions);
        return answer;
    }

    private static JsonObject action(String type, String force) {
        JsonObject action = new JsonObject();
        action.addProperty("type", type);
        action.addProperty("force", force);
        return action;
    }

    // a new account with a made-up name and plain password (returned in plain[0]); token fresh
    private Account newAccount(String prefix, String[] plain) {
        Account account = new Account();
        account.id = String.valueOf(nextUid++);
        account.name = prefix + account.id;
        account.token = randomHex(16);
        if (plain != null) {
            plain[0] = randomHex(4);
            account.password = md5(plain[0].getBytes(StandardCharsets.UTF_8));
        }
        accounts.put(account.id, account);
        return account;
    }

    private Account byName(String name) {
        return find(a -> a.name.equals(name));
    }

    // the account a phone is bound to (one at most), or null
    private Account byPhone(String phone) {
        return find(a -> phone.equals(a.phone));
    }

    // the first account that matches, or null
    private Account find(Predicate<Account> match) {
        for (Account account : accounts.values()) {
            if (match.test(account)) {
                return account;
            }
        }
        return null;
    }

    // the account of the request's user{id,token}, or null
    private Account auth(JsonObject req) {
        JsonObject user = obj(req, "user");
        Account account = accounts.get(str(user, "id"));
        if (account == null || !account.token.equals(str(user, "token"))) {
            return null;
        }
        return account;
    }

    private boolean useSmsCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("errmsg", "");
        return answer;
    }

    private static JsonObject fail(String errmsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "fail");
        answer.addProperty("errmsg", errmsg);
        return answer;
    }

    private static JsonObject obj(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject parent, String name) {
        JsonElement e = parent.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Starts the server on the given port (0 or none = a free one) and prints its address. */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("[backend] listening on " + server.getBaseUrl());
    }
}
