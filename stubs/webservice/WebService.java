/*
 * Stand-in for the app's web service (both of its base addresses, module_login.php and mob_services_11.php)
 * and for its SMS gateway, which it replaces by printing each code that it "texts". Users live in memory;
 * courses, sub courses and topics come from stubs/courses.tsv. Form posts in, JSON out.
 * Start it from the project's root: java stubs/webservice/WebService.java [port, 8765 by default]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebService {

    static class User {
        String password, phone, code;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> userIdsByEmail = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<String[]> subCourses = new ArrayList<>(); // course_id, sub_course_id, sub_course_name, topics split by ';'
    private final HttpServer server;
    // the SMS gateway's outbox: the last code texted to each number
    public final Map<String, String> texted = new ConcurrentHashMap<>();

    public WebService(int port, Path courses) throws IOException {
        for (String line : Files.readAllLines(courses)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                subCourses.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new WebService(port, Path.of("stubs/courses.tsv"));
        System.out.println("Web service stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        switch (path) {
            case "/app/client_services/module_login.php/signup": reply = signup(form); break;
            case "/app/client_services/module_login.php/send_code": reply = sendCode(form); break;
            case "/app/client_services/module_login.php/verify_resend_code": reply = verifyCode(form); break;
            case "/app/client_services/error_report.php":
                System.out.println("Error report: " + form);
                reply = json("success", 1, "message", "Report received");
                break;
            case "/app/classroom_b2b_services/mob_services_11.php": reply = mobServices(form); break;
            default: reply = refuse("Unknown service " + path);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String signup(Map<String, String> form) {
        String email = form.getOrDefault("email", "").toLowerCase();
        if (userIdsByEmail.containsKey(email)) {
            return refuse("The email " + email + " is already registered. Please log in.");
        }
        String userId = String.valueOf(1000 + users.size() + 1);
        User user = new User();
        user.password = form.get("password");
        users.put(userId, user);
        userIdsByEmail.put(email, userId);
        text(user, form.get("mobile"));
        return json("success", 1, "message", "Signed up. A verification code has been sent to your mobile.", "user_id", userId);
    }

    private String sendCode(Map<String, String> form) {
        User user = users.get(form.get("user_id"));
        if (user == null) {
            return refuse("Unknown user. Please sign up again.");
        }
        text(user, form.get("phone"));
        return json("success", 1, "message", "A verification code has been sent to " + user.phone);
    }

    private String verifyCode(Map<String, String> form) {
        User user = users.get(form.get("user_id"));
        if (user == null || user.code == null || !user.code.equals(form.get("code")) || !user.phone.equals(form.get("phone"))) {
            return refuse("The verification code is wrong. Please check it or resend it.");
        }
        return json("success", 1, "message", "Your mobile number is verified.");
    }

    private void text(User user, String phone) {
        user.phone = phone;
        user.code = String.format("%04d", random.nextInt(10000));
        texted.put(phone, user.code);
        System.out.println("SMS to +91 " + phone + ": your verification code is " + user.code);
    }

    private String mobServices(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        List<String> data = new ArrayList<>();
        switch (action) {
            case "change_password":
                User user = users.get(form.get("user_id"));
                if (user == null || !user.password.equals(form.get("current_pass"))) {
                    return refuse("Your current password is wrong.");
                }
                user.password = form.get("new_pass");
                return json("success", 1, "message", "Your password has been changed.");
            case "get_sub_course":
                for (String[] subCourse : subCourses) {
                    if (subCourse[0].equals(form.get("course_id"))) {
                        data.add(json("sub_course_id", subCourse[1], "sub_course_name", subCourse[2]));
                    }
                }
                return data.isEmpty() ? refuse("No sub courses are available for this course yet.") : json("success", 1, "message", "", "data", data);
            case "get_topics":
                for (String[] subCourse : subCourses) {
                    if (subCourse[1].equals(form.get("sub_course_id"))) {
                        for (String topic : subCourse[3].split(";")) {
                            data.add(json("topic_name", topic));
                        }
                    }
                }
                return data.isEmpty() ? refuse("No topics are available for this sub course yet.") : json("success", 1, "message", "", "data", data);
            default:
                return refuse("Unknown action " + action);
        }
    }

    private static String refuse(String message) {
        return json("success", 0, "message", message);
    }

    // {"name": value, ...} from names and values in turn; a list holds JSON already written
    @SuppressWarnings("unchecked")
    private static String json(Object... namesAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            out.append(i == 0 ? "" : ",").append(quote(namesAndValues[i].toString())).append(':')
                    .append(value instanceof Number ? value : value instanceof List ? "[" + String.join(",", (List<String>) value) + "]" : quote(value.toString()));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
