/*
 * Stand-in for the attendance web service (servicenew.php) that utils.Appconstant.TAG_BaseUrl
 * names, which this machine can't reach. It answers employeeVerify, attendanceAdd and getHistory on
 * 127.0.0.1 from employees and records held in memory, loaded at its start from a data file such
 * as data.txt beside it.
 */
package attendance;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AttendanceService {
    /** userID to {name, companyNo}. */
    private final Map<String, String[]> employees = new HashMap<>();
    /** Each record: {attendanceID, userID, currentDate, inTime, outTime, totalHours}. */
    private final List<String[]> records = new ArrayList<>();
    private HttpServer server;

    /**
     * Lines of the data file: "employee|userID|name|companyNo" and
     * "attendance|userID|yyyy-MM-dd|inTime|outTime"; other lines are skipped.
     */
    public AttendanceService(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|");
            if (f[0].equals("employee")) {
                employees.put(f[1], new String[]{f[2], f[3]});
            } else if (f[0].equals("attendance")) {
                records.add(new String[]{"" + (records.size() + 1), f[1], f[2], f[3], f[4], hours(f[3], f[4])});
            }
        }
    }

    /** Starts listening on a free port of 127.0.0.1 and returns the base URL the app appends to. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/attendance/servicenew.php?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        byte[] body = answer(query.get("method"), query.get("employeeID")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String method, String employeeID) {
        String[] employee = employees.get(employeeID);
        if (employee == null) {
            return reply("failed", "Employee not found", "");
        }
        if ("employeeVerify".equals(method)) {
            return reply("success", "Welcome " + employee[0], "");
        }
        if ("attendanceAdd".equals(method)) {
            LocalDateTime now = LocalDateTime.now();
            String date = now.toLocalDate().toString();
            String time = now.toLocalTime().withNano(0).toString();
            for (int i = records.size() - 1; i >= 0; i--) {
                String[] r = records.get(i);
                if (r[1].equals(employeeID)) {
                    if (r[2].equals(date) && r[4].equals("-")) {
                        r[4] = time;
                        r[5] = hours(r[3], time);
                        return reply("success", "Out time marked at " + time, "");
                    }
                    break;
                }
            }
            records.add(new String[]{"" + (records.size() + 1), employeeID, date, time, "-", "0"});
            return reply("success", "In time marked at " + time, "");
        }
        if ("getHistory".equals(method)) {
            Map<String, StringBuilder> months = new LinkedHashMap<>();
            for (String[] r : records) {
                if (r[1].equals(employeeID)) {
                    StringBuilder month = months.computeIfAbsent(r[2].substring(0, 7), k -> new StringBuilder());
                    month.append(month.length() == 0 ? "" : ",").append(String.format(
                            "{\"attendanceID\":\"%s\",\"userID\":\"%s\",\"name\":%s,\"currentDate\":\"%s\","
                                    + "\"inTime\":\"%s\",\"outTime\":\"%s\",\"totalHours\":\"%s\",\"companyNo\":%s}",
                            r[0], r[1], quote(employee[0]), r[2], r[3], r[4], r[5], quote(employee[1])));
                }
            }
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, StringBuilder> month : months.entrySet()) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(month.getKey()).append("\":[")
                        .append(month.getValue()).append(']');
            }
            return reply("success", "History found", ",\"data\":{" + data + "}");
        }
        return reply("failed", "Unknown method", "");
    }

    /** Hours between two "HH:mm[:ss]" times, to two decimals. */
    private static String hours(String in, String out) {
        long seconds = Duration.between(LocalTime.parse(in), LocalTime.parse(out)).getSeconds();
        return String.format(Locale.ROOT, "%.2f", seconds / 3600.0);
    }

    private static String reply(String result, String message, String more) {
        return "{\"result\":\"" + result + "\",\"message\":" + quote(message) + more + "}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
