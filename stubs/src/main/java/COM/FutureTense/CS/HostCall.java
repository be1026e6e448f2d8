// Stand-in for the host calling a member of one of the program's classes itself (a security check, a delete notification, an install, a utility): the runner's call Class#method WORD ... (or NAME=Class#method, keeping the result as the session object NAME; @OBJ#method calls it on the session object OBJ). The object is the session for the ICS, else made with the class's (ICS) or no-argument constructor; #new calls a constructor. The NAME=VALUE words make the Map or FTValList argument (a value {a=b,c=d} is a map itself); the other words are the other arguments in order: @NAME a session object, null, a comma list (of words or @NAMEs) for a List, else the text, or the type's valueOf/forLanguageTag/(String) constructor.
package COM.FutureTense.CS;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

class HostCall {

	private HostCall() {
	}

	// Runs the call and gives back what to print: its result, or the exception the member threw.
	static String run(ICS ics, String call, List<String> words) {
		int eq = call.indexOf('=');
		String keep = eq < 0 ? null : call.substring(0, eq);
		String target = call.substring(eq + 1);
		int hash = target.indexOf('#');
		Object on = target.startsWith("@") ? ics.GetObj(target.substring(1, hash)) : null;
		Class<?> c = on != null ? on.getClass() : Session.elementClass(target.substring(0, hash));
		String name = target.substring(hash + 1);
		if (c == null) {
			throw new IllegalArgumentException("no class " + target.substring(0, hash));
		}
		List<Executable> members = new ArrayList<Executable>();
		if ("new".equals(name)) {
			for (Constructor<?> k : c.getConstructors()) {
				members.add(k);
			}
		} else {
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name)) {
					members.add(m);
				}
			}
		}
		// A word fits a one-element List too: a member without a List parameter is tried first.
		members.sort(java.util.Comparator.comparing(x -> java.util.Arrays.asList(x.getParameterTypes()).contains(List.class)));
		for (Executable x : members) {
			Object[] args = arguments(ics, x, words);
			if (args == null) {
				continue;
			}
			try {
				Object r;
				if (x instanceof Constructor) {
					r = ((Constructor<?>) x).newInstance(args);
				} else {
					Method m = (Method) x;
					// an object of a class that isn't public, reached through a public type
					m.setAccessible(on != null);
					r = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : on != null ? on : self(ics, c), args);
				}
				if (keep != null) {
					ics.SetObj(keep, r);
				}
				return returnType(x) == void.class ? "" : String.valueOf(r);
			} catch (InvocationTargetException e) {
				return "threw " + e.getCause();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(call, e);
			}
		}
		throw new IllegalArgumentException(target + " takes no such arguments: " + words);
	}

	private static Class<?> returnType(Executable x) {
		return x instanceof Method ? ((Method) x).getReturnType() : Object.class;
	}

	private static Object self(ICS ics, Class<?> c) throws ReflectiveOperationException {
		if (c.isInstance(ics)) {
			return ics;
		}
		try {
			return c.getConstructor(ICS.class).newInstance(ics);
		} catch (NoSuchMethodException e) {
			return c.getConstructor().newInstance();
		}
	}

	// The arguments for the member, or null when the words don't fit it.
	private static Object[] arguments(ICS ics, Executable x, List<String> words) {
		Class<?>[] types = x.getParameterTypes();
		Type[] generic = x.getGenericParameterTypes();
		Object[] args = new Object[types.length];
		int takesMap = -1;
		for (int i = 0; i < types.length; i++) {
			if (takesMap < 0 && types[i].isAssignableFrom(FTValList.class) && Map.class.isAssignableFrom(types[i])) {
				takesMap = i;
			}
		}
		FTValList map = new FTValList();
		List<String> plain = new ArrayList<String>();
		for (String w : words) {
			int e = w.indexOf('=');
			if (takesMap >= 0 && e > 0 && !w.startsWith("@")) {
				map.put(w.substring(0, e), value(w.substring(e + 1)));
			} else {
				plain.add(w);
			}
		}
		int next = 0;
		for (int i = 0; i < types.length; i++) {
			if (types[i] == ICS.class) {
				args[i] = ics;
			} else if (i == takesMap) {
				args[i] = map;
			} else if (next < plain.size()) {
				try {
					args[i] = convert(ics, plain.get(next++), types[i], generic[i]);
				} catch (IllegalArgumentException e) {
					return null;
				}
			} else {
				return null;
			}
		}
		return next == plain.size() ? args : null;
	}

	private static Object convert(ICS ics, String word, Class<?> type, Type generic) {
		if (word.startsWith("@") && (type != List.class || ics.GetObj(word.substring(1)) instanceof List)) {
			Object o = ics.GetObj(word.substring(1));
			if (o == null || !box(type).isInstance(o)) {
				throw new IllegalArgumentException(word);
			}
			return o;
		}
		if ("null".equals(word) && !type.isPrimitive()) {
			return null;
		}
		if (type == String.class || type == Object.class) {
			return word;
		}
		if (type == List.class) {
			Type of = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
			List<Object> list = new ArrayList<Object>();
			for (String s : word.split(",")) {
				list.add(convert(ics, s, of instanceof Class ? (Class<?>) of : of instanceof TypeVariable ? Object.class : String.class, of));
			}
			return list;
		}
		Class<?> t = box(type);
		try {
			for (String factory : new String[] { "valueOf", "forLanguageTag" }) {
				try {
					Method m = t.getMethod(factory, String.class);
					if (Modifier.isStatic(m.getModifiers()) && t.isAssignableFrom(m.getReturnType())) {
						return m.invoke(null, word);
					}
				} catch (NoSuchMethodException e) {
					// try the next way
				}
			}
			return t.getConstructor(String.class).newInstance(word);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(word);
		}
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		return type == int.class ? Integer.class : type == long.class ? Long.class : type == boolean.class ? Boolean.class
				: type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class
						: type == byte.class ? Byte.class : Character.class;
	}

	// {a=b,c=d} is a map of its own; other values stay text.
	private static Object value(String v) {
		if (!v.startsWith("{") || !v.endsWith("}")) {
			return v;
		}
		Hashtable<String, String> m = new Hashtable<String, String>();
		for (String pair : v.substring(1, v.length() - 1).split(",")) {
			int e = pair.indexOf('=');
			if (e > 0) {
				m.put(pair.substring(0, e), pair.substring(e + 1));
			}
		}
		return m;
	}
}
