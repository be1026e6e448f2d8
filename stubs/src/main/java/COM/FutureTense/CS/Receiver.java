// Stand-in for a second content server of this kind on this machine: the destination that mirror and
// real-time publishing send to, and the server that hands out blobs. An HTTP server on 127.0.0.1 whose
// servlets (the last part of the path: ContentServer, CatalogManager, BlobServer) are served by a
// session on the receiver's own home folder and database. ContentServer streams the page that pagename
// names (whatever errno it leaves); another servlet X is the class COM.FutureTense.CS.XServlet with a static
// Object serve(Session, FTValList) giving back text or bytes.
package COM.FutureTense.CS;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

public class Receiver {

	public static final String PORT = "cs.receiverport";
	private static final String COOKIE = "RECEIVERSESSION";

	private final File home;
	private final HttpServer server;
	// the sessions of the clients, by the cookie the receiver gave them
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	private Receiver(File home, int port) throws IOException {
		this.home = home.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		// requests are served side by side: a page may wait for what another request brings
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// Serves the home folder's database on the port (0: any free port).
	public static Receiver start(File home, int port) throws IOException {
		return new Receiver(home, port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// The servlets' base URL, as a publishing target names it.
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/cs/";
	}

	public void stop() {
		server.stop(0);
		((ExecutorService) server.getExecutor()).shutdown();
		for (Session s : sessions.values()) {
			s.close();
		}
		sessions.clear();
	}

	private void serve(HttpExchange ex) throws IOException {
		Database.setThreadHome(home);
		try {
			FTValList form = new FTValList();
			Utilities.getParams(ex.getRequestURI().getRawQuery(), form, true);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				readParts(body, type.substring(type.indexOf("boundary=") + 9).trim(), form);
			} else if (body.length > 0) {
				Utilities.getParams(new String(body, StandardCharsets.UTF_8), form, true);
			}
			Session ics = session(ex);
			String path = ex.getRequestURI().getPath();
			String servlet = path.substring(path.lastIndexOf('/') + 1);
			Object answer;
			if ("ContentServer".equals(servlet)) {
				for (Map.Entry<String, Object> e : form.entrySet()) {
					ics.SetVar(e.getKey(), String.valueOf(e.getValue()));
				}
				// the page's text whatever errno it leaves; none (404) when there is no such page
				boolean found = ics.InsertPage(form.getValString("pagename"), form) || ics.GetErrno() != Session.NOT_AN_ELEMENT;
				answer = found ? ics.takeStream() : null;
			} else {
				Method m = Class.forName(Receiver.class.getPackage().getName() + "." + servlet + "Servlet").getMethod("serve", Session.class, FTValList.class);
				answer = m.invoke(null, ics, form);
			}
			byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			send(ex, answer == null ? 404 : 200, out);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			send(ex, 404, ("no servlet " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			Database.setThreadHome(null);
		}
	}

	private Session session(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && COOKIE.equals(kv[0]) && sessions.containsKey(kv[1])) {
					return sessions.get(kv[1]);
				}
			}
		}
		String id = UUID.randomUUID().toString();
		Session s = new Session();
		sessions.put(id, s);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
		return s;
	}

	private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	// The text fields of a multipart/form-data body.
	private static void readParts(byte[] body, String boundary, FTValList form) {
		String text = new String(body, StandardCharsets.UTF_8);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			form.setValString(part.substring(name + 6, part.indexOf('"', name + 6)), value);
		}
	}

	// Serves the home folder (cs.home) on the port futuretense.ini's cs.receiverport names, until stopped.
	public static void main(String[] args) throws IOException {
		Properties ini = Database.readProperties("futuretense.ini");
		Receiver r = start(Database.home(), Integer.parseInt(ini.getProperty(PORT, "0")));
		System.out.println("receiving on " + r.getUrl() + " into " + r.home);
	}
}
