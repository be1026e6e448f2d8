// Stand-in for the host's COM.FutureTense.Util.FormPoster: posts forms over HTTP to another content server (log in and out, post, read the answer and cookies).
package COM.FutureTense.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import COM.FutureTense.Interfaces.FTValList;

public class FormPoster {

	private URL url;
	private FTValList header;
	private final FTValList values = new FTValList();
	private final FTValList cookies = new FTValList();
	private String response;
	private String proxy;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;

	public FormPoster() {
	}

	// Forgets the URL, header, form values, proxy and answer; the cookies stay for the session.
	public void reset() {
		url = null;
		header = null;
		values.clear();
		response = null;
		proxy = null;
		proxyPort = 0;
		proxyUser = null;
		proxyPassword = null;
	}

	public boolean setURL(String spec) {
		try {
			url = new URL(spec);
			return true;
		} catch (MalformedURLException e) {
			url = null;
			return false;
		}
	}

	public void setHeaderInformation(FTValList header) {
		this.header = header;
	}

	public void setProxy(String host) {
		this.proxy = host;
	}

	public void setProxyPort(int port) {
		this.proxyPort = port;
	}

	public void setProxyUser(String user) {
		this.proxyUser = user;
	}

	public void setProxyPassword(String password) {
		this.proxyPassword = password;
	}

	public boolean addTextValue(String name, String value) {
		return values.setValString(name, value) == 0;
	}

	public String getResponse() {
		return response;
	}

	// The cookies the server set, by name; null when it set none.
	public FTValList getCookies() {
		return cookies.isEmpty() ? null : cookies;
	}

	// login true logs in with the user and password, false logs out; the server's status fills status.
	public boolean login(boolean login, ftStatusCode status, String user, String password) {
		FTValList form = new FTValList();
		form.setValString("ftcmd", login ? "login" : "logout");
		if (login) {
			form.setValString("username", user);
			form.setValString("password", password);
		}
		boolean ok = send(form);
		if (!ok || !status.setFromData(response)) {
			status.setResult("failure");
			status.setReason(ok ? "no status in the answer" : "post failed");
			return false;
		}
		return status.getResult();
	}

	public boolean post() {
		return send(values);
	}

	private boolean send(FTValList form) {
		response = null;
		if (url == null) {
			return false;
		}
		try {
			HttpURLConnection c;
			if (proxy != null) {
				c = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, proxyPort)));
				if (proxyUser != null) {
					final String u = proxyUser;
					final char[] p = proxyPassword == null ? new char[0] : proxyPassword.toCharArray();
					c.setAuthenticator(new Authenticator() {
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(u, p);
						}
					});
				}
			} else {
				c = (HttpURLConnection) url.openConnection();
			}
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (header != null) {
				for (Map.Entry<String, Object> e : header.entrySet()) {
					c.setRequestProperty(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> e : cookies.entrySet()) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(e.getKey()).append('=').append(e.getValue());
				}
				c.setRequestProperty("Cookie", sb.toString());
			}
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			OutputStream out = c.getOutputStream();
			try {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
			int code = c.getResponseCode();
			List<String> set = c.getHeaderFields().get("Set-Cookie");
			if (set != null) {
				for (String s : set) {
					String pair = s.split(";", 2)[0];
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.setValString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
			InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			response = new String(buf.toByteArray(), StandardCharsets.UTF_8);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			response = e.toString();
			return false;
		}
	}
}
