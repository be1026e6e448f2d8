// Stand-in for the host's start: makes the ICS through Factory.newCS() and runs, in that one session, the calls given on the command line (separated by ';') or in a script file (-f FILE, one a line, # starts a comment). A call is a tag (family.Command NAME=VALUE ...), a JSP tag class with its attributes (run as a JSP container runs it, its page context holding the ICS), or a class the host calls (static main, a seed, execute(ICS), or Class#method as HostCall says). After each call it prints errno, the variables and the lists the call set, and what it streamed.
package COM.FutureTense.CS;

import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.Tag;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Servlet.IPSRegistry;

public class Runner {

	private final ICS ics;
	private final PrintStream out;

	public Runner(ICS ics, PrintStream out) {
		this.ics = ics;
		this.out = out;
	}

	public static void main(String[] args) throws Exception {
		List<String> lines = new ArrayList<String>();
		if (args.length == 2 && "-f".equals(args[0])) {
			lines.addAll(Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8));
		} else {
			lines.addAll(split(String.join(" ", args), ';', false));
		}
		ICS ics = Factory.newCS();
		IPSRegistry.getInstance().set(() -> ics);
		try {
			Runner r = new Runner(ics, System.out);
			for (String line : lines) {
				r.run(line);
			}
		} finally {
			ics.close();
		}
	}

	// Runs one call and prints what it did; blank lines and # comments do nothing.
	public void run(String line) {
		List<String> words = split(line.trim(), ' ', true);
		if (words.isEmpty() || words.get(0).startsWith("#")) {
			return;
		}
		String call = words.get(0);
		List<String> rest = words.subList(1, words.size());
		FTValList args = new FTValList();
		for (String w : rest) {
			int eq = w.indexOf('=');
			args.setValString(eq < 0 ? w : w.substring(0, eq), eq < 0 ? "" : w.substring(eq + 1));
		}
		Map<String, String> varsBefore = vars();
		Map<String, IList> listsBefore = lists();
		out.println("> " + line.trim());
		String result;
		Class<?> c = Session.elementClass(call);
		if (call.indexOf('#') > 0) {
			result = HostCall.run(ics, call, rest);
		} else if (c == null) {
			result = ics.runTag(call, args);
		} else if (Tag.class.isAssignableFrom(c)) {
			result = runTagClass(c, args);
		} else {
			Method main = staticMain(c);
			if (main != null) {
				result = runMain(main, rest);
			} else {
				result = ((Session) ics).callClass(c, args);
				if (result == null) {
					throw new IllegalArgumentException(call + " has no main, Execute(FTValList, FTValList) or execute(ICS)");
				}
			}
		}
		if (result != null && result.length() > 0) {
			out.println("result: " + result);
		}
		String streamed = ((Session) ics).takeStream();
		if (streamed.length() > 0) {
			out.println("streamed: " + streamed);
		}
		out.println("errno=" + ics.GetErrno());
		for (Map.Entry<String, String> v : vars().entrySet()) {
			if (!Objects.equals(v.getValue(), varsBefore.get(v.getKey()))) {
				out.println("variable " + v.getKey() + "=" + v.getValue());
			}
		}
		for (Map.Entry<String, IList> l : lists().entrySet()) {
			if (l.getValue() != listsBefore.get(l.getKey())) {
				out.println("list " + l.getKey() + ": " + l.getValue().numRows() + " rows" + (l.getValue() instanceof ResultList ? "\n" + l.getValue() : ""));
			}
		}
	}

	// Run as a JSP container runs a tag with no body: page context, attributes by their setters, doStartTag, doEndTag, release.
	private String runTagClass(Class<?> c, FTValList attributes) {
		try {
			Tag tag = (Tag) c.getDeclaredConstructor().newInstance();
			tag.setPageContext(new RunnerPageContext(ics));
			tag.setParent(null);
			for (String name : attributes.keySet()) {
				setAttribute(tag, name, attributes.getValString(name));
			}
			tag.doStartTag();
			tag.doEndTag();
			tag.release();
			return null;
		} catch (JspException e) {
			throw new IllegalStateException(c.getName() + " failed", e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(c.getName(), e);
		}
	}

	// By the attribute's setter; else as a dynamic attribute when the tag takes them.
	private static void setAttribute(Tag tag, String name, String value) throws ReflectiveOperationException, JspException {
		for (Method m : tag.getClass().getMethods()) {
			if (m.getName().equalsIgnoreCase("set" + name) && m.getParameterCount() == 1) {
				Class<?> t = m.getParameterTypes()[0];
				Object v = t == String.class ? value : t == int.class || t == Integer.class ? (Object) Integer.valueOf(value)
						: t == boolean.class || t == Boolean.class ? (Object) Boolean.valueOf(value) : t == long.class || t == Long.class ? (Object) Long.valueOf(value) : null;
				if (v != null || t == Object.class) {
					m.invoke(tag, v != null ? v : value);
					return;
				}
			}
		}
		if (!(tag instanceof DynamicAttributes)) {
			throw new IllegalArgumentException(tag.getClass().getName() + " has no attribute " + name);
		}
		((DynamicAttributes) tag).setDynamicAttribute(null, name, value);
	}

	private static Method staticMain(Class<?> c) {
		try {
			Method m = c.getMethod("main", String[].class);
			return Modifier.isStatic(m.getModifiers()) ? m : null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static String runMain(Method main, List<String> args) {
		try {
			main.invoke(null, (Object) args.toArray(new String[0]));
			return null;
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(main.getDeclaringClass().getName() + " failed", e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(main.getDeclaringClass().getName(), e);
		}
	}

	private Map<String, String> vars() {
		Map<String, String> m = new HashMap<String, String>();
		for (Enumeration e = ics.GetVars(); e.hasMoreElements();) {
			String n = (String) e.nextElement();
			m.put(n, ics.GetVar(n));
		}
		return m;
	}

	private Map<String, IList> lists() {
		return ((Session) ics).lists();
	}

	// Splits at the separator outside double quotes; the quotes are dropped when drop is set.
	static List<String> split(String s, char separator, boolean drop) {
		List<String> parts = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for (char ch : s.toCharArray()) {
			if (ch == '"') {
				quoted = !quoted;
				if (!drop) {
					sb.append(ch);
				}
			} else if (ch == separator && !quoted) {
				if (sb.toString().trim().length() > 0) {
					parts.add(sb.toString().trim());
				}
				sb.setLength(0);
			} else {
				sb.append(ch);
			}
		}
		if (sb.toString().trim().length() > 0) {
			parts.add(sb.toString().trim());
		}
		return parts;
	}
}
