/*
 * Stand-in for the servers the code talks to and that can't be had here: the ad library's
 * config server (ApiService: /api/Medium, /api/Device, /api/Logs), UnitedPay_lite's script
 * server (/script/<path>) and its address helper (/helper/interface.html?action=getAddress).
 * One small program on com.sun.net.httpserver, on a free loopback port, serving stubs/data
 * (or the folder named by the system property stub.data).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
  private static StubServer instance;

  private final HttpServer server;
  private final File data;
  private final Map<String, String> overrides = new ConcurrentHashMap<>();
  private final Map<String, List<String>> received = new ConcurrentHashMap<>();

  /** The one server of this process, started on first use, with the settings pointed at it. */
  public static synchronized StubServer get() throws IOException {
    if (instance == null) {
      instance = new StubServer(new File(System.getProperty("stub.data", "stubs/data")));
      String base = instance.baseUrl();
      System.setProperty("gdt.api.url", base + "api/");
      System.setProperty("unitedpay.service.url", base + "script/");
      System.setProperty("unitedpay.helper.url", base);
    }
    return instance;
  }

  public StubServer(File data) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** Serves content instead of the data file at path (relative to the data folder); null serves the file again. */
  public void put(String path, String content) {
    if (content == null) {
      overrides.remove(path);
    } else {
      overrides.put(path, content);
    }
  }

  /** The bodies posted to /api/<name> so far, in order. */
  public List<String> received(String name) {
    return received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
  }

  public void stop() {
    server.stop(0);
  }

  private String read(String path) throws IOException {
    if (overrides.containsKey(path)) {
      return overrides.get(path);
    }
    File f = new File(data, path);
    if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath())) {
      return null;
    }
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      Map<String, String> query = query(ex.getRequestURI().getRawQuery());
      if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api/")) {
        String name = path.substring(5);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        received(name).add(body);
        System.out.println("stub server: " + name + " <- " + body);
        send(ex, 200, "{\"Code\":0}");
      } else if (path.equals("/api/Medium")) {
        String medium = read("api/medium/" + query.get("MediumCode") + ".json");
        if (medium == null) {
          send(ex, 404, "unknown medium");
          return;
        }
        JSONObject jo = new JSONObject(medium);
        if ("-1".equals(query.get("PositionType"))) {
          send(ex, 200, jo.optJSONArray("Positions") == null ? "[]" : jo.getJSONArray("Positions").toString());
        } else {
          jo.remove("Positions");
          send(ex, 200, jo.toString());
        }
      } else if (path.startsWith("/script/")) {
        String content = read(path.substring(1));
        send(ex, content == null ? 404 : 200, content == null ? "not found" : content);
      } else if (path.equals("/helper/interface.html") && "getAddress".equals(query.get("action"))) {
        send(ex, 200, address(ex.getRemoteAddress().getAddress().getHostAddress()));
      } else {
        send(ex, 404, "not found");
      }
    } catch (JSONException | RuntimeException e) {
      send(ex, 500, String.valueOf(e));
    }
  }

  /** The address listed for ip in helper/addresses.tab (ip, tab, address a line), else 未知地址. */
  private String address(String ip) throws IOException {
    String list = read("helper/addresses.tab");
    if (list != null) {
      for (String line : list.split("\n")) {
        String[] cols = line.trim().split("\t");
        if (cols.length == 2 && cols[0].equals(ip)) {
          return cols[1];
        }
      }
    }
    return "未知地址";
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> map = new HashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int i = pair.indexOf('=');
        if (i > 0) {
          map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return map;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static void send(HttpExchange ex, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    ex.sendResponseHeaders(code, bytes.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }
}
