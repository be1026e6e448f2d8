// Stand-in for the host's BlobServer servlet, as Receiver serves it: answers with the bytes of the blob
// the request names (blobtable, blobcol of the row whose blobkey column is blobwhere), an upload
// column's content read from the file the catalog keeps; none (404) when no such row or value.
package COM.FutureTense.CS;

import java.util.Collections;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

public class BlobServerServlet {

	private BlobServerServlet() {
	}

	public static Object serve(Session ics, FTValList form) throws NoSuchFieldException {
		String table = form.getValString("blobtable");
		String col = form.getValString("blobcol");
		PreparedStmt stmt = new PreparedStmt("SELECT " + col + " FROM " + table + " WHERE " + form.getValString("blobkey") + "=?", Collections.singletonList(table));
		StatementParam param = stmt.newParam();
		param.setString(0, form.getValString("blobwhere"));
		IList row = ics.SQL(stmt, param, false);
		return row == null || !row.hasData() ? null : row.getFileData(col);
	}
}
