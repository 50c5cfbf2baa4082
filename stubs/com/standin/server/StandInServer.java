// Stands in for the weather relay (api.php?param=..: key, forecast, geocode) and the IP lookup (/me?auth=KEY); answers are computed from the request.
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.*;
import java.util.*;

public class StandInServer {

    private static final String[] ICONS = {"rain", "snow", "fog", "wind", "cloudy", "partly-cloudy-day",
            "partly-cloudy-night", "clear-day", "clear-night"};
    private static final String[] SUMMARIES = {"Light Rain", "Light Snow", "Foggy", "Breezy", "Overcast",
            "Partly Cloudy", "Partly Cloudy", "Clear", "Clear"};
    private static final String[] COUNTRIES = {"US", "United States", "BR", "Brazil", "GB", "United Kingdom",
            "NG", "Nigeria", "IN", "India", "VN", "Vietnam"};
    private static final Set<String> issuedKeys = new HashSet<String>();
    private static HttpServer server;

    public static synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("weather.relay.url", base + "/api.php");
        System.setProperty("weather.iplookup.url", base + "/me");
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
        System.clearProperty("weather.relay.url");
        System.clearProperty("weather.iplookup.url");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/me")) {
                status = issuedKeys.contains(query.get("auth")) ? 200 : 401;
                body = status == 200 ? ipLookup(exchange.getRemoteAddress().getAddress().getHostAddress())
                        : json("error", "Invalid or missing auth key");
            } else {
                // param holds version=1&type=N&app_id=..&request=<inner url>; the inner url comes last
                String inner = new String(Base64.getUrlDecoder().decode(query.get("param")), "UTF-8");
                Map<String, String> params = query(inner.substring(0, inner.indexOf("&request=")));
                String request = inner.substring(inner.indexOf("&request=") + 9);
                String[] path = request.substring(request.lastIndexOf('/') + 1).split(",");
                String type = "1".equals(params.get("version")) ? params.get("type") : "";
                if ("1".equals(type)) {
                    // the lookup key: stable per app id while this server runs
                    body = Integer.toHexString((params.get("app_id") + server.hashCode()).hashCode());
                    issuedKeys.add(body);
                } else if ("2".equals(type) || "5".equals(type)) {
                    body = forecast(Double.parseDouble(path[0]), Double.parseDouble(path[1]),
                            "5".equals(type) ? Long.parseLong(path[2]) : -1);
                } else if ("4".equals(type)) {
                    body = geocode(query(request.substring(request.indexOf('?') + 1)));
                } else {
                    throw new IllegalArgumentException();
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            body = json("error", "Bad request");
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + ";charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> query(String query) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /** Forecast now (time < 0: 48 hours from this hour, 7 days) or at a time (that local day's 24 hours, 1 day). */
    private static String forecast(double lat, double lng, long time) {
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) {
            // the relay passes the forecast service's error body on
            return json("code", 400, "error", "The given location is invalid.");
        }
        // Offsets here are whole hours from longitude and the timezone an Etc/GMT name, where the
        // forecast service gives the place's named zone and, for some places, half-hour offsets.
        int offset = (int) Math.round(lng / 15);
        boolean current = time < 0;
        long now = current ? System.currentTimeMillis() / 1000 : time;
        long midnight = Math.floorDiv(now + offset * 3600L, 86400) * 86400 - offset * 3600L;
        return json("latitude", lat, "longitude", lng, "timezone", timezone(offset), "offset", offset,
                "currently", new StringBuilder(json(point(lat, lng, now, offset))),
                "hourly", block(lat, lng, offset, current ? now - Math.floorMod(now, 3600) : midnight, current ? 48 : 24, 3600),
                "daily", block(lat, lng, offset, midnight, current ? 7 : 1, 86400));
    }

    private static StringBuilder block(double lat, double lng, int offset, long start, int count, int step) {
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < count; i++) {
            long t = start + (long) i * step;
            data.append(i > 0 ? "," : "").append(json(step == 3600 ? point(lat, lng, t, offset) : day(lat, lng, t, offset)));
        }
        Object[] first = point(lat, lng, start + (step == 3600 ? 0 : 43200), offset);
        return new StringBuilder(json("summary", first[3], "icon", first[5], "data", data.append(']')));
    }

    private static double temperature(double lat, double lng, long t, double hour) {
        return 84 - 0.8 * Math.abs(lat) + 9 * Math.sin((hour - 9) * Math.PI / 12) + 5 * Math.sin(t / 86400.0 + lng);
    }

    /** An hour's pairs (F, mph, in/h, hPa) from place and time; icon and summary follow rain chance, humidity, wind, cloud. */
    private static Object[] point(double lat, double lng, long t, int offset) {
        double hour = Math.floorMod(t + offset * 3600L, 86400) / 3600.0, temperature = temperature(lat, lng, t, hour);
        double humidity = clamp(0.62 + 0.35 * Math.sin(lat * 0.3 + lng * 0.2 + t / 40000.0));
        double cloud = clamp(0.5 + 0.5 * Math.sin(lng * 0.17 - lat * 0.11 + t / 30000.0));
        double wind = 3 + 14 * Math.abs(Math.sin(lat + lng + t / 50000.0)), rain = clamp((humidity - 0.7) * 4 * cloud);
        boolean day = hour >= 6 && hour < 18;
        int i = rain > 0.4 ? (temperature > 34 ? 0 : 1) : humidity > 0.93 ? 2 : wind > 15 ? 3 : cloud > 0.8 ? 4
                : cloud > 0.35 ? (day ? 5 : 6) : (day ? 7 : 8);
        return new Object[]{"time", t, "summary", SUMMARIES[i], "icon", ICONS[i], "precipIntensity", rain * 0.12,
                "precipProbability", rain, "precipType", temperature > 34 ? "rain" : "snow", "temperature", temperature,
                "apparentTemperature", temperature - 0.3 * wind, "dewPoint", temperature - (1 - humidity) * 36,
                "humidity", humidity, "pressure", 1013 + 12 * Math.sin(lat * 0.2 + t / 90000.0), "windSpeed", wind,
                "windBearing", Math.floorMod((long) (lat * 7 + lng * 3) + t / 3600, 360L), "cloudCover", cloud,
                "uvIndex", day ? Math.round(10 * (1 - cloud) * Math.sin((hour - 6) * Math.PI / 12)) : 0,
                "visibility", Math.max(0.5, 10 - 50 * Math.max(0, humidity - 0.8))};
    }

    /** A day: its noon values, the temperature range of its hours, sunrise and sunset shifted by latitude. */
    private static Object[] day(double lat, double lng, long midnight, int offset) {
        double min = 999, max = -999;
        for (int h = 0; h < 24; h++) {
            double temperature = temperature(lat, lng, midnight + h * 3600L, h);
            min = Math.min(min, temperature);
            max = Math.max(max, temperature);
        }
        Object[] noon = point(lat, lng, midnight + 43200, offset), day = Arrays.copyOf(noon, noon.length + 12);
        day[1] = midnight;
        System.arraycopy(new Object[]{"sunriseTime", midnight + 21600 - (long) (lat * 60), "sunsetTime",
                midnight + 64800 + (long) (lat * 60), "temperatureMin", min, "temperatureMax", max,
                "apparentTemperatureMin", min - 2, "apparentTemperatureMax", max - 2}, 0, day, noon.length, 12);
        return day;
    }

    /** Forward (address=, coordinates from a hash of the name) or reverse (latlng=) geocode. */
    private static String geocode(Map<String, String> request) {
        String name = request.get("address");
        if (name != null && name.trim().isEmpty()) return "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        String[] latLng = name == null ? request.get("latlng").split(",") : null;
        double[] point = name != null ? coordinates(name.trim().toLowerCase(Locale.US))
                : new double[]{Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
        String[] place = place(point[0], point[1]);
        name = name == null ? place[0] : name.trim();
        return "{\"status\":\"OK\",\"results\":[" + json("formatted_address", name + ", " + place[1] + ", " + place[2],
                "address_components", new StringBuilder("[" + component(name, name, "locality") + ","
                        + component(place[1], place[1], "administrative_area_level_1") + "," + component(place[2], place[3], "country") + "]"),
                "geometry", new StringBuilder("{\"location\":" + json("lat", point[0], "lng", point[1]) + "}")) + "]}";
    }

    private static String component(String longName, String shortName, String type) {
        return json("long_name", longName, "short_name", shortName, "types", new StringBuilder("[\"" + type + "\",\"political\"]"));
    }

    private static String ipLookup(String ip) {
        double[] point = coordinates(ip);
        String[] place = place(point[0], point[1]);
        return json("ip", ip, "country", place[2], "country_code", place[3], "city", place[0], "region", place[1],
                "latitude", point[0], "longitude", point[1], "timezone", timezone((int) Math.round(point[1] / 15)));
    }

    private static double[] coordinates(String name) {
        int hash = name.hashCode();
        return new double[]{(Math.floorMod(hash, 12000) - 6000) / 100.0, (Math.floorMod(hash / 12000, 36000) - 18000) / 100.0};
    }

    /** Locality, region, country name and code built from the coordinates. */
    private static String[] place(double lat, double lng) {
        int country = Math.floorMod((int) Math.floor((lng + 180) / 60), 6);
        return new String[]{String.format(Locale.US, "%.2f%s %.2f%s", Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E"),
                "Province " + Math.floorMod((int) Math.floor(lat) * 7 + (int) Math.floor(lng), 97),
                COUNTRIES[country * 2 + 1], COUNTRIES[country * 2]};
    }

    private static String timezone(int offset) {
        return offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
    }

    /** A JSON object of key/value pairs: strings are quoted, StringBuilders are nested JSON, doubles rounded. */
    private static String json(Object... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":").append(value instanceof String
                    ? "\"" + ((String) value).replace("\\", "").replace("\"", "") + "\""
                    : value instanceof Double ? String.format(Locale.US, "%.4f", value) : value);
        }
        return json.append('}').toString();
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(1, value));
    }
}
