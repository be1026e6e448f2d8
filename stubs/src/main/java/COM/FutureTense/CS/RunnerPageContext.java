// Stand-in for the JSP container's page context: holds the page's attributes (the session's ICS as "ics" in page scope) and writes the page's output into the ICS stream. There is no servlet, request or response.
package COM.FutureTense.CS;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import COM.FutureTense.Interfaces.ICS;

public class RunnerPageContext extends PageContext {

	private final Map<Integer, Map<String, Object>> scopes = new HashMap<Integer, Map<String, Object>>();
	private final JspWriter out;

	public RunnerPageContext(ICS ics) {
		for (int s = PAGE_SCOPE; s <= APPLICATION_SCOPE; s++) {
			scopes.put(s, new HashMap<String, Object>());
		}
		setAttribute("ics", ics);
		out = new StreamWriter(ics);
	}

	// page output, into the ICS stream
	static class StreamWriter extends JspWriter {
		private final ICS ics;

		StreamWriter(ICS ics) {
			super(0, true);
			this.ics = ics;
		}

		public void write(char[] buf, int off, int len) {
			ics.StreamText(new String(buf, off, len));
		}

		public void newLine() {
			ics.StreamText("\n");
		}

		public void print(boolean b) {
			ics.StreamText(String.valueOf(b));
		}

		public void print(char c) {
			ics.StreamText(String.valueOf(c));
		}

		public void print(int i) {
			ics.StreamText(String.valueOf(i));
		}

		public void print(long l) {
			ics.StreamText(String.valueOf(l));
		}

		public void print(float f) {
			ics.StreamText(String.valueOf(f));
		}

		public void print(double d) {
			ics.StreamText(String.valueOf(d));
		}

		public void print(char[] s) {
			ics.StreamText(String.valueOf(s));
		}

		public void print(String s) {
			ics.StreamText(String.valueOf(s));
		}

		public void print(Object o) {
			ics.StreamText(String.valueOf(o));
		}

		public void println() {
			newLine();
		}

		public void println(boolean x) {
			print(x);
			newLine();
		}

		public void println(char x) {
			print(x);
			newLine();
		}

		public void println(int x) {
			print(x);
			newLine();
		}

		public void println(long x) {
			print(x);
			newLine();
		}

		public void println(float x) {
			print(x);
			newLine();
		}

		public void println(double x) {
			print(x);
			newLine();
		}

		public void println(char[] x) {
			print(x);
			newLine();
		}

		public void println(String x) {
			print(x);
			newLine();
		}

		public void println(Object x) {
			print(x);
			newLine();
		}

		public void clear() {
		}

		public void clearBuffer() {
		}

		public void flush() {
		}

		public void close() {
		}

		public int getRemaining() {
			return 0;
		}
	}

	public void initialize(Servlet servlet, ServletRequest request, ServletResponse response, String errorPageURL, boolean needsSession, int bufferSize, boolean autoFlush) {
	}

	public void release() {
	}

	/**
	 * Each of these getters returns null here, where a container's page context returns the page's
	 * session, request, response and other objects.
	 */
	public HttpSession getSession() {
		return null;
	}

	public Object getPage() {
		return null;
	}

	public ServletRequest getRequest() {
		return null;
	}

	public ServletResponse getResponse() {
		return null;
	}

	public Exception getException() {
		return null;
	}

	public ServletConfig getServletConfig() {
		return null;
	}

	public ServletContext getServletContext() {
		return null;
	}

	/**
	 * A container dispatches to the path; here forward and include always throw IOException.
	 */
	public void forward(String relativeUrlPath) throws IOException {
		throw new IOException("no pages to forward to: " + relativeUrlPath);
	}

	public void include(String relativeUrlPath) throws IOException {
		throw new IOException("no pages to include: " + relativeUrlPath);
	}

	public void include(String relativeUrlPath, boolean flush) throws IOException {
		include(relativeUrlPath);
	}

	/**
	 * Wraps the error in IllegalStateException, where a container forwards it to the page's error
	 * page or rethrows it.
	 */
	public void handlePageException(Exception e) {
		throw new IllegalStateException(e);
	}

	public void handlePageException(Throwable t) {
		throw new IllegalStateException(t);
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, PAGE_SCOPE);
	}

	/**
	 * A null name is stored here, unlike the JSP API, which throws NullPointerException for a null
	 * name.
	 */
	public void setAttribute(String name, Object value, int scope) {
		if (value == null) {
			removeAttribute(name, scope);
		} else {
			scopes.get(scope).put(name, value);
		}
	}

	public Object getAttribute(String name) {
		return getAttribute(name, PAGE_SCOPE);
	}

	public Object getAttribute(String name, int scope) {
		return scopes.get(scope).get(name);
	}

	public Object findAttribute(String name) {
		int scope = getAttributesScope(name);
		return scope == 0 ? null : getAttribute(name, scope);
	}

	public void removeAttribute(String name) {
		for (Map<String, Object> s : scopes.values()) {
			s.remove(name);
		}
	}

	public void removeAttribute(String name, int scope) {
		scopes.get(scope).remove(name);
	}

	public int getAttributesScope(String name) {
		for (int s = PAGE_SCOPE; s <= APPLICATION_SCOPE; s++) {
			if (scopes.get(s).containsKey(name)) {
				return s;
			}
		}
		return 0;
	}

	public Enumeration<String> getAttributeNamesInScope(int scope) {
		return Collections.enumeration(scopes.get(scope).keySet());
	}

	public JspWriter getOut() {
		return out;
	}

	@SuppressWarnings("deprecation")
	public javax.servlet.jsp.el.ExpressionEvaluator getExpressionEvaluator() {
		return null;
	}

	@SuppressWarnings("deprecation")
	public javax.servlet.jsp.el.VariableResolver getVariableResolver() {
		return null;
	}

	/**
	 * Null, unlike a container, which gives the page an EL context.
	 */
	public ELContext getELContext() {
		return null;
	}
}
