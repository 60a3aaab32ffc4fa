/*
 * Stand-in for the account server open.usercloud.example over HTTPS (not part of the app), dalvenix-open/: userAdmin/info,
 * userAdmin/update, user/changePassword, userAdmin/downloadImage, userAdmin/uploadImage (multipart "image" +
 * "username"), user/forgetPassword and user/register, with the JSON keys AccountUtil reads. Users, passwords and
 * sessions are the sign-in stand-in's (SignInServer); a call about a user answers only for that user's session
 * cookie, register for any signed-in session (else 401). Profiles and photos live in memory, JVM-wide.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    public static final String HOST = "open.usercloud.example";
    private static final String[] FIELDS = {"nickname", "sex", "birthday", "email"};

    /** user -> profile fields (FIELDS order) */
    private static final Map<String, String[]> PROFILES = shared("stub.account.profiles");
    /** user -> photo bytes */
    private static final Map<String, byte[]> PHOTOS = shared("stub.account.photos");

    private AccountServer() {
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> shared(String key) {
        return (Map<String, V>) System.getProperties().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    public static void start() throws IOException {
        Stubs.route(443, HOST, "/dalvenix-open/", AccountServer::handle);
    }

    /** The profile the server holds for a user: {nickname, sex, birthday, email}. */
    public static String[] profile(String user) {
        String[] p = PROFILES.get(user);
        return p == null ? new String[] {"", "", "", ""} : p.clone();
    }

    public static void setProfile(String user, String nickname, String sex, String birthday, String email) {
        PROFILES.put(user, new String[] {nickname, sex, birthday, email});
    }

    public static byte[] photo(String user) {
        return PHOTOS.get(user);
    }

    @SuppressWarnings("unchecked")
    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/dalvenix-open/".length());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = type.startsWith("multipart/form-data") ? multipart(ex, type) : null;
        Map<String, String> p = parts == null ? Stubs.params(ex) : new HashMap<String, String>();
        if (parts != null && parts.containsKey("username")) {
            p.put("username", new String(parts.get("username"), StandardCharsets.UTF_8));
        }
        String user = p.get("username");
        String sessionUser = SignInServer.userOfCookie(ex.getRequestHeaders().getFirst("Cookie"));
        if (path.equals("user/register") && sessionUser != null) {
            Map<String, ?> users = (Map<String, ?>) System.getProperties().get("stub.signin.users");
            boolean ok = user != null && !user.isEmpty() && p.get("password") != null && !p.get("password").isEmpty()
                    && !users.containsKey(user);
            if (ok) {
                SignInServer.addUser(user, p.get("password"));
                setProfile(user, "", "", "", p.get("email") == null ? "" : p.get("email"));
            }
            flag(ex, ok);
            return;
        }
        if (user == null || !user.equals(sessionUser)) {
            Stubs.send(ex, 401, "text/plain", "not signed in as " + user);
            return;
        }
        switch (path) {
            case "userAdmin/info":
                try {
                    String[] profile = profile(user);
                    JSONObject json = new JSONObject().put("username", user);
                    for (int i = 0; i < FIELDS.length; i++) {
                        json.put(FIELDS[i], profile[i]);
                    }
                    Stubs.send(ex, 200, "application/json", json.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                break;
            case "userAdmin/update":
                String[] profile = new String[FIELDS.length];
                for (int i = 0; i < FIELDS.length; i++) {
                    profile[i] = p.get(FIELDS[i]) == null ? "" : p.get(FIELDS[i]);
                }
                PROFILES.put(user, profile);
                flag(ex, true);
                break;
            case "user/changePassword":
                boolean right = SignInServer.checkPassword(user, p.get("password")) && p.get("new_password") != null
                        && !p.get("new_password").isEmpty();
                if (right) {
                    SignInServer.setPassword(user, p.get("new_password"));
                }
                flag(ex, right);
                break;
            case "user/forgetPassword":
                String code = SignInServer.lastSmsCode(user);
                flag(ex, code != null && code.equals(p.get("sms_code")));
                break;
            case "userAdmin/uploadImage":
                byte[] image = parts == null ? null : parts.get("image");
                if (image != null && image.length > 0) {
                    PHOTOS.put(user, image);
                }
                flag(ex, image != null && image.length > 0);
                break;
            case "userAdmin/downloadImage":
                byte[] photo = PHOTOS.get(user);
                if (photo == null) {
                    Stubs.send(ex, 404, "text/plain", "no photo");
                } else {
                    Stubs.send(ex, 200, "image/jpeg", photo);
                }
                break;
            default:
                Stubs.send(ex, 404, "text/plain", "no such call " + path);
        }
    }

    private static void flag(HttpExchange ex, boolean flag) throws IOException {
        Stubs.send(ex, 200, "application/json", "{\"flag\":" + flag + "}");
    }

    /** The parts of a multipart/form-data body: name -> content. */
    private static Map<String, byte[]> multipart(HttpExchange ex, String type) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        int b = type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] body = Stubs.body(ex);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4)); // drop the CRLF before the delimiter
                    parts.put(name, content.toByteArray());
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
