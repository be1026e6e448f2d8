/*
 * Two file-based databases are built, each with a Things table: the source holds two rows and the
 * destination three. The source's rows are packaged by the serializer bean as a TABLE_ROW
 * resource. The resulting Storable list is unpacked by the deserializer bean on the destination's
 * context and saved there. The key map carries the statement that picks the rows, its parameter,
 * the clearing SQL, the table name and a generated id. The final query checks that the destination
 * holds the source's rows and no others.
 */
package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;

/**
 * A table row group as the grouping strategy makes it, packaged by the serializer AdvPub.xml
 * wires on the source database, then unpacked by its deserializer and saved on a second
 * database: the destination's rows of the table are replaced by the source's.
 */
public class TableRowPublishTest {

	@Rule
	public TemporaryFolder source = new TemporaryFolder();

	@Rule
	public TemporaryFolder destination = new TemporaryFolder();

	private final BeanFactory beans = new XmlBeanFactory(new ClassPathResource("AdvPub.xml"));

	private ICS src;
	private ICS dest;

	/**
	 * src is closed unconditionally and dest only if the test got far enough to open it; clearing
	 * cs.home keeps this test's folder from reaching the next test that reads the property.
	 */
	@After
	public void stop() {
		src.close();
		if (dest != null) {
			dest.close();
		}
		System.clearProperty("cs.home");
	}

	/**
	 * cs.home is set before Factory.newCS, so each call opens a separate database in the given
	 * folder; rows get ids 1, 2, 3 in the order of the names.
	 */
	private static ICS database(TemporaryFolder home, String... names) throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ICS ics = Factory.newCS();
		FTValList t = new FTValList();
		t.setValString("ftcmd", "createtable");
		t.setValString("tablename", "Things");
		t.setValString("colname0", "id");
		t.setValString("colvalue0", "NUMERIC(32) PRIMARY KEY NOT NULL");
		t.setValString("colname1", "name");
		t.setValString("colvalue1", "VARCHAR(64)");
		ics.CatalogManager(t);
		for (int i = 0; i < names.length; i++) {
			FTValList row = new FTValList();
			row.setValString("ftcmd", "addrow");
			row.setValString("tablename", "Things");
			row.setValString("id", String.valueOf(i + 1));
			row.setValString("name", names[i]);
			ics.CatalogManager(row);
		}
		return ics;
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void tableRowsArriveOnTheDestination() throws Exception {
		src = database(source, "Widget", "Gadget");
		Map<String, Object> key = new HashMap<String, Object>();
		// With the parameter "none", name<>? selects every row not named none, so both Widget and
		// Gadget are picked.
		PreparedStmt stmt = new PreparedStmt("select * from Things where name<>?", Collections.singletonList("Things"));
		stmt.setElement(0, "Things", "name");
		StatementParam param = stmt.newParam();
		param.setString(0, "none");
		key.put("PREP_STATEMENT", stmt);
		key.put("STATEMENT_PARAMS", param);
		// The assertion at the end depends on this clearing: Oldest has id 3, which no source row
		// overwrites, yet only two names are expected.
		key.put("CLEAR_SQL_STATEMENT", "delete from Things");
		key.put("TABLENAME", "Things");
		key.put("TABLEROWS_ID", src.genID(false));
		Serializer ser = (Serializer) beans.getBean("Serializer");
		ser.setContext(Util.getContext(src));
		// The serializer gets the source's context before execute, and the Storable list it
		// returns is the deserializer's only input.
		List<Storable> packaged = ser.execute(new ResourceDataImpl(key, ResourceType.TABLE_ROW, null));

		dest = database(destination, "Old", "Older", "Oldest");
		Deserializer des = (Deserializer) beans.getBean("Deserializer");
		des.setContext(Util.getContext(dest));
		ResourceData arrived = des.execute(packaged);
		Util.saveResource(Util.getContext(dest), arrived);

		IList rows = dest.SQL("Things", "select name from Things order by id", null, -1, false, new StringBuffer());
		StringBuilder names = new StringBuilder();
		// IList rows start at 1, and moveTo returns false past the last row, which ends the loop.
		for (int r = 1; rows.moveTo(r); r++) {
			names.append(rows.getValue("name")).append(';');
		}
		// Ordered by id this gives Widget (1) and Gadget (2); a leftover destination row such as
		// Oldest would add a third name.
		assertEquals("Widget;Gadget;", names.toString());
	}
}
