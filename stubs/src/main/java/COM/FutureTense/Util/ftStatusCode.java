// Stand-in for the host's COM.FutureTense.Util.ftStatusCode: the status a seed or remote command reports (command, result, error id, reason, parameters), as text and back.
package COM.FutureTense.Util;

import java.util.ArrayList;
import java.util.List;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

public class ftStatusCode {

	private String command;
	private String result;
	private int errorID;
	private String reason;
	private FTValList params = new FTValList();
	// further statuses read by setFromData, stepped through by setNextError
	private final List<String> more = new ArrayList<String>();

	public ftStatusCode() {
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	// "success" or "failure"
	public void setResult(String result) {
		this.result = result;
	}

	// the result as it was set ("success", "Done." ...)
	public String getStrResult() {
		return result;
	}

	public boolean getResult() {
		return "success".equalsIgnoreCase(result) || "true".equalsIgnoreCase(result);
	}

	public void setError(int errorID) {
		this.errorID = errorID;
	}

	public int getErrorID() {
		return errorID;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}

	public void addParam(String name, String value) {
		params.setValString(name, value);
	}

	public String getParams() {
		return pack(params);
	}

	// One line: command=..&result=..&errno=..&reason=..&params=.. ; several statuses one a line.
	public String getString() {
		FTValList m = new FTValList();
		m.setValString("command", command);
		m.setValString("result", result);
		m.setValString("errno", String.valueOf(errorID));
		m.setValString("reason", reason);
		m.setValString("params", getParams());
		return pack(m);
	}

	// Reads what getString wrote (the first status of several lines); false when it holds none.
	public boolean setFromData(String data) {
		more.clear();
		if (data == null) {
			return false;
		}
		for (String line : data.trim().split("\r?\n")) {
			if (line.contains("command=") || line.contains("result=")) {
				more.add(line.trim());
			}
		}
		return setNextError();
	}

	// Moves to the next status read by setFromData; false when there is none.
	public boolean setNextError() {
		if (more.isEmpty()) {
			return false;
		}
		FTValList m = unpack(more.remove(0));
		command = m.getValString("command");
		result = m.getValString("result");
		reason = m.getValString("reason");
		try {
			errorID = m.get("errno") == null ? 0 : Integer.parseInt(m.getValString("errno"));
		} catch (NumberFormatException e) {
			errorID = 0;
		}
		params = unpack(m.getValString("params"));
		return true;
	}

	public String toString() {
		return getString();
	}

	private static String pack(FTValList m) {
		return Utilities.stringFromValList(m, true);
	}

	private static FTValList unpack(String s) {
		FTValList m = new FTValList();
		Utilities.getParams(s, m, true);
		return m;
	}
}
