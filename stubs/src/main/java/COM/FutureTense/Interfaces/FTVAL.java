// Stand-in for the host's COM.FutureTense.Interfaces.FTVAL: one typed value of a name/value list (text, number, object, bytes or a file's bytes).
package COM.FutureTense.Interfaces;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;

public class FTVAL implements Serializable {

	public static final int STRING = 1;
	public static final int INT = 2;
	public static final int OBJECT = 3;
	public static final int BLOB = 65;
	public static final int FILE = 66;

	private int type;
	private Object value;
	private String file;

	public FTVAL() {
		this.type = STRING;
	}

	public FTVAL(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public static FTVAL forFile(String fileName) {
		FTVAL v = new FTVAL(FILE, null);
		v.file = fileName;
		return v;
	}

	public int getType() {
		return type;
	}

	public Object GetObj() {
		return value;
	}

	public String getString() {
		return value == null ? null : value.toString();
	}

	public String getFile() {
		return file;
	}

	public byte[] getBlob() {
		if (type == FILE && file != null) {
			try {
				return Files.readAllBytes(new File(file).toPath());
			} catch (IOException e) {
				return null;
			}
		}
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return value == null ? null : value.toString().getBytes();
	}

	public InputStream getStream() {
		if (type == FILE && file != null) {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				return null;
			}
		}
		byte[] b = getBlob();
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public boolean isEmpty() {
		if (type == FILE) {
			return file == null || !new File(file).exists();
		}
		if (value instanceof byte[]) {
			return ((byte[]) value).length == 0;
		}
		return value == null || value.toString().length() == 0;
	}

	public void writeObject(ObjectOutputStream out) throws IOException {
		if (type == FILE) {
			out.writeInt(BLOB);
			out.writeObject(getBlob());
			out.writeObject(file);
		} else {
			out.writeInt(type);
			out.writeObject(value);
			out.writeObject(file);
		}
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		type = in.readInt();
		value = in.readObject();
		file = (String) in.readObject();
	}

	public String toString() {
		return type == FILE ? file : getString();
	}
}
