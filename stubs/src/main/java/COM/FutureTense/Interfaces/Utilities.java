// Stand-in for the host's COM.FutureTense.Interfaces.Utilities: static helpers for strings, packed argument strings, files and folders (a relative spec under the home folder), UUIDs and password crypting.
package COM.FutureTense.Interfaces;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utilities {

	// Names the key of password crypting; without it crypting is off.
	public static final String CRYPTO_KEY_PROPERTY = "cs.cryptokey";

	private Utilities() {
	}

	public static boolean goodString(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String replaceAll(String s, String what, String with) {
		return s == null ? null : s.replace(what, with);
	}

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	public static Vector sortWords(Vector words) {
		Vector sorted = new Vector(words);
		Collections.sort(sorted);
		return sorted;
	}

	public static String stringFromList(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String s : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}

	// "yyyy-MM-dd HH:mm:ss[.S]" as the database hands dates out.
	public static Calendar calendarFromJDBCString(String s) {
		if (!goodString(s)) {
			return null;
		}
		String f = s.length() > 19 ? "yyyy-MM-dd HH:mm:ss.S" : (s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		try {
			Date d = new SimpleDateFormat(f).parse(s);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	// Packed arguments: name=value&name=value, URL-encoded.
	public static FTValList getParams(String packed) {
		FTValList list = new FTValList();
		getParams(packed, list, true);
		return list;
	}

	public static void getParams(String packed, Map<String, Object> into, boolean decode) {
		if (packed == null) {
			return;
		}
		for (String pair : packed.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				name = urlDecode(name);
				value = urlDecode(value);
			}
			into.put(name, value);
		}
	}

	// The values as they stand (callers encode what needs it).
	public static String stringFromValList(Map<String, Object> list) {
		return stringFromValList(list, false);
	}

	public static String stringFromValList(Map<String, Object> list, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : list.entrySet()) {
			Object v = e.getValue();
			if (v instanceof FTVAL) {
				v = ((FTVAL) v).getString();
			}
			if (v instanceof byte[]) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = v == null ? "" : v.toString();
			sb.append(encode ? urlEncode(e.getKey()) : e.getKey()).append('=').append(encode ? urlEncode(value) : value);
		}
		return sb.toString();
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	// password crypting, on when the key property is set
	public static boolean cryptoEnabled() {
		return goodString(System.getProperty(CRYPTO_KEY_PROPERTY));
	}

	public static String encryptString(String s) {
		if (s == null || !cryptoEnabled()) {
			return s;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptString(String s) {
		if (s == null || !cryptoEnabled()) {
			return s;
		}
		try {
			byte[] in = new byte[s.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(System.getProperty(CRYPTO_KEY_PROPERTY).getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
		return c;
	}

	// file specs
	public static String osSafeSpec(String spec) {
		if (spec == null) {
			return null;
		}
		return spec.replace('/', File.separatorChar).replace('\\', File.separatorChar);
	}

	public static String fileFromSpec(String spec) {
		if (spec == null) {
			return null;
		}
		int i = Math.max(spec.lastIndexOf('/'), spec.lastIndexOf('\\'));
		return spec.substring(i + 1);
	}

	public static String pathFromSpec(String spec) {
		if (spec == null) {
			return null;
		}
		int i = Math.max(spec.lastIndexOf('/'), spec.lastIndexOf('\\'));
		return i < 0 ? "" : spec.substring(0, i + 1);
	}

	public static String fileName(String folder, String file) {
		if (!goodString(folder)) {
			return file;
		}
		if (folder.endsWith("/") || folder.endsWith("\\")) {
			return folder + file;
		}
		return folder + File.separator + file;
	}

	// Replaces the characters a file name may not hold.
	public static String handleOSCharacters(String name) {
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	// A subfolder spread by the name's hash, so that a folder holds few blobs: "nn/nn/".
	public static String getBLOBDir(String name) {
		int h = name == null ? 0 : name.hashCode() & 0x7fffffff;
		return (h % 128) + "/" + ((h / 128) % 128) + "/";
	}

	public static String tempFolder() {
		return System.getProperty("java.io.tmpdir");
	}

	public static File createTempFile(boolean deleteOnExit) throws IOException {
		File f = File.createTempFile("cs", ".tmp");
		if (deleteOnExit) {
			f.deleteOnExit();
		}
		return f;
	}

	// A relative spec lies under the home folder, the host's working folder.
	private static File file(String spec) {
		File f = new File(spec);
		return f.isAbsolute() ? f : new File(COM.FutureTense.CS.Database.home(), spec);
	}

	public static boolean fileExists(String spec) {
		return spec != null && file(spec).exists();
	}

	// 0 when the folder exists, -1 otherwise.
	public static int isFolder(String spec) {
		return spec != null && file(spec).isDirectory() ? 0 : -1;
	}

	public static boolean ensureFolder(String spec) {
		File f = file(spec);
		return f.isDirectory() || f.mkdirs();
	}

	public static boolean deleteFile(String spec) {
		return spec != null && file(spec).delete();
	}

	public static boolean emptyFolder(String spec, boolean recurse) {
		File dir = new File(spec);
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				if (recurse) {
					ok &= emptyFolder(f.getPath(), true) && f.delete();
				}
			} else {
				ok &= f.delete();
			}
		}
		return ok;
	}

	// Deletes the files under the folder whose names hold the filter text.
	public static boolean emptyfolder(String spec, String filter) {
		if (spec == null) {
			return false;
		}
		File[] files = new File(spec).listFiles();
		if (files == null) {
			return false;
		}
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				ok &= emptyfolder(f.getPath(), filter);
			} else if (filter == null || f.getName().contains(filter)) {
				ok &= f.delete();
			}
		}
		return ok;
	}

	// The files under a folder whose names hold the filter, up to max of them.
	public static Vector directoryList(String folder, String filter, boolean recurse, int max) {
		Vector out = new Vector();
		listInto(new File(folder), filter, recurse, max, out);
		return out;
	}

	private static void listInto(File dir, String filter, boolean recurse, int max, Vector out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (max > 0 && out.size() >= max) {
				return;
			}
			if (f.isDirectory()) {
				if (recurse) {
					listInto(f, filter, recurse, max, out);
				}
			} else if (!goodString(filter) || f.getName().contains(filter)) {
				out.addElement(f.getPath());
			}
		}
	}

	// The file's text; null when it can't be read.
	public static String readFile(String spec) {
		byte[] b = readByteFile(spec);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	// The file's bytes; null when it can't be read.
	public static byte[] readByteFile(String spec) {
		try {
			return Files.readAllBytes(file(spec).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeFile(String spec, byte[] data, int length) throws IOException {
		File f = file(spec);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data, 0, length);
		} finally {
			out.close();
		}
		return true;
	}

	// A lock held across processes: the folder's creation is atomic.
	public static boolean lockFile(String spec) {
		File f = new File(spec);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		return f.mkdir();
	}

	public static boolean unlockFile(String spec) {
		return new File(spec).delete();
	}

	public static void zip2(Map<String, File> files, OutputStream out) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out);
		for (Map.Entry<String, File> e : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(e.getKey()));
			zip.write(Files.readAllBytes(e.getValue().toPath()));
			zip.closeEntry();
		}
		zip.finish();
	}

	public static void unzip2(String folder, InputStream in) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		File base = new File(folder).getCanonicalFile();
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			File f = new File(base, e.getName());
			if (e.isDirectory()) {
				f.mkdirs();
				continue;
			}
			f.getParentFile().mkdirs();
			Files.copy(zip, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
