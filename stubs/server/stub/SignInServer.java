/*
 * Stand-in for the sign-in servers the login SDK talks to (not part of the app):
 * - open.service.example over HTTPS (443): service-open/login.do, index.jsp, user/..., oauth/token, oauth/authorize,
 *   oauth/userinfo;
 * - open.example over HTTPS: dalvenix-open/user/registerSms, register, newPassword;
 * - open.cloud.example over HTTPS: cloud-open/user/forgetPassword.
 * Users, sessions, SMS codes and tokens live in memory, JVM-wide (System.getProperties()), so every Robolectric
 * sandbox and the account stand-in see the same users and sessions.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer {
    public static final String SESSION_COOKIE = "JSESSIONID";
    /** Seconds an access token from the stand-in lives. */
    public static final int TOKEN_LIFETIME = 3600;

    /** user -> {password, question, answer} */
    private static final Map<String, String[]> USERS = shared("stub.signin.users");
    /** session id -> user */
    private static final Map<String, String> SESSIONS = shared("stub.signin.sessions");
    /** phone -> last SMS code sent */
    private static final Map<String, String> SMS = shared("stub.signin.sms");
    /** access token -> user */
    private static final Map<String, String> TOKENS = shared("stub.signin.tokens");
    private static final SecureRandom RANDOM = new SecureRandom();

    private SignInServer() {
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> shared(String key) {
        return (Map<String, V>) System.getProperties().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    public static void start() throws IOException {
        Stubs.route(443, "open.service.example", "/service-open/", SignInServer::handle);
        Stubs.route(443, "open.example", "/dalvenix-open/", SignInServer::handle);
        Stubs.route(443, "open.cloud.example", "/cloud-open/", SignInServer::handle);
    }

    // ---- API for tests and the other stand-ins ----

    public static void addUser(String name, String password) {
        addUser(name, password, null, null);
    }

    /** question is one of the codes the app sends (QUESTION_STAR, ...). */
    public static void addUser(String name, String password, String question, String answer) {
        USERS.put(name, new String[] {password, question, answer});
    }

    /** The user of a valid session cookie in a Cookie header ("a=b; JSESSIONID=x;"), else null. */
    public static String userOfCookie(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String pair : cookieHeader.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(SESSION_COOKIE)) {
                String user = SESSIONS.get(pair.substring(eq + 1).trim());
                if (user != null && USERS.containsKey(user)) {
                    return user;
                }
            }
        }
        return null;
    }

    public static boolean checkPassword(String user, String password) {
        String[] u = user == null ? null : USERS.get(user);
        return u != null && u[0].equals(password);
    }

    public static void setPassword(String user, String password) {
        String[] u = USERS.get(user);
        if (u != null) {
            u[0] = password;
        }
    }

    public static String lastSmsCode(String phone) {
        return SMS.get(phone);
    }

    /** The user an access token from oauth/token or oauth/authorize was issued to, else null. */
    public static String userOfToken(String accessToken) {
        // An issued token is never checked against TOKEN_LIFETIME, so it keeps working here long
        // after the expires_in it was sent with; an OAuth 2 server rejects an access token once
        // its lifetime is over.
        return accessToken == null ? null : TOKENS.get(accessToken);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = Stubs.params(ex);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        switch (name) {
            case "login.do":
                if (checkPassword(p.get("username"), p.get("password"))) {
                    String id = random(16);
                    SESSIONS.put(id, p.get("username"));
                    ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
                    flag(ex, "true");
                } else {
                    flag(ex, "false");
                }
                break;
            case "index.jsp":
                String user = userOfCookie(cookie);
                Stubs.send(ex, 200, "application/json", user == null ? "{\"flag\":\"false\"}"
                        : "{\"flag\":\"true\",\"username\":\"" + user + "\"}");
                break;
            case "registerSms":
                if (p.get("phone") == null || p.get("phone").isEmpty()) {
                    flag(ex, "false");
                } else {
                    SMS.put(p.get("phone"), String.format("%06d", RANDOM.nextInt(1000000)));
                    flag(ex, "true");
                }
                break;
            case "register":
                register(ex, p);
                break;
            case "forgetPassword":
                forgetPassword(ex, p);
                break;
            case "newPassword":
                String[] u = USERS.get(String.valueOf(p.get("username")));
                if (u != null && answers(u, p) && p.get("password") != null && !p.get("password").isEmpty()) {
                    u[0] = p.get("password");
                    flag(ex, "true");
                } else {
                    flag(ex, "false");
                }
                break;
            case "token":
                token(ex, p);
                break;
            case "authorize":
                authorize(ex, p, cookie);
                break;
            case "userinfo":
                // For the SDK's own calls (Dalvenix.request): who holds the "OAuth2 <token>" Authorization.
                String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
                String holder = auth.startsWith("OAuth2 ") ? userOfToken(auth.substring(7)) : null;
                Stubs.send(ex, holder == null ? 401 : 200, "application/json", holder == null
                        ? "{\"error\":\"invalid_token\"}" : "{\"username\":\"" + holder + "\"}");
                break;
            default:
                Stubs.send(ex, 404, "text/plain", "no such page: " + path);
        }
    }

    private static void register(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = p.get("username");
        String code = user == null ? null : SMS.get(user);
        if (user == null || user.isEmpty() || empty(p.get("password")) || empty(p.get("question"))
                || empty(p.get("answer"))) {
            flag(ex, "error");
        } else if (USERS.containsKey(user)) {
            flag(ex, "false");
        } else if (code == null || !code.equals(p.get("sms"))) {
            flag(ex, "sms_false");
        } else {
            SMS.remove(user);
            addUser(user, p.get("password"), p.get("question"), p.get("answer"));
            flag(ex, "true");
        }
    }

    private static void forgetPassword(HttpExchange ex, Map<String, String> p) throws IOException {
        String user = p.get("username");
        if (empty(user) || empty(p.get("question")) || empty(p.get("answer"))) {
            flag(ex, "false");
        } else if (!USERS.containsKey(user)) {
            flag(ex, "user_false");
        } else if (!answers(USERS.get(user), p)) {
            flag(ex, "answer_false");
        } else {
            flag(ex, "true");
        }
    }

    /** Password grant: {access_token, expires_in, refresh_token, token_type, scope}. */
    private static void token(HttpExchange ex, Map<String, String> p) throws IOException {
        if (!"password".equals(p.get("grant_type")) || empty(p.get("client_id"))) {
            Stubs.send(ex, 400, "application/json", "{\"error\":\"invalid_request\"}");
        } else if (!checkPassword(p.get("username"), p.get("password"))) {
            Stubs.send(ex, 400, "application/json", "{\"error\":\"invalid_grant\"}");
        } else {
            String token = issue(p.get("username"));
            // The refresh_token is random and never stored, and token() takes only
            // grant_type=password, so trading it in with grant_type=refresh_token gets
            // invalid_request here; an OAuth 2 server that hands out a refresh token accepts that
            // grant for it.
            Stubs.send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\",\"expires_in\":"
                    + TOKEN_LIFETIME + ",\"refresh_token\":\"" + random(16)
                    + "\",\"token_type\":\"bearer\",\"scope\":\"all\"}");
        }
    }

    /** A valid session cookie: redirect with the token; otherwise redirect with error=access_denied. */
    private static void authorize(HttpExchange ex, Map<String, String> p, String cookie) throws IOException {
        String redirect = empty(p.get("redirect_uri")) ? "wbconnect://success" : p.get("redirect_uri");
        String user = userOfCookie(cookie);
        String query;
        if (user == null || empty(p.get("client_id"))) {
            query = "error=access_denied";
        } else {
            query = "access_token=" + issue(user) + "&expires_in=" + TOKEN_LIFETIME + "&refresh_token="
                    + random(16) + "&token_type=bearer&scope=all";
        }
        ex.getResponseHeaders().set("Location", redirect + (redirect.indexOf('?') < 0 ? "?" : "&") + query);
        Stubs.send(ex, 302, "text/plain", "");
    }

    private static String issue(String user) {
        String token = random(20);
        TOKENS.put(token, user);
        return token;
    }

    private static boolean answers(String[] u, Map<String, String> p) {
        return u[1] != null && u[1].equals(p.get("question")) && u[2] != null && u[2].equals(p.get("answer"));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void flag(HttpExchange ex, String flag) throws IOException {
        Stubs.send(ex, 200, "application/json", "{\"flag\":\"" + flag + "\"}");
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
