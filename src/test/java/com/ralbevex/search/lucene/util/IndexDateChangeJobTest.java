/*
 * The session installs the engine and index source tables, registers a lucene engine whose indexes
 * live under a temporary indexes folder, and adds an Article source. Each test writes a Lucene
 * index directly with id, updateddate and pubdate fields. It then runs
 * IndexDateChangeICSUtil#process on a list of source names and reads the stored values back. The
 * session variable done receives the names of the indexes that were processed.
 */
package com.ralbevex.search.lucene.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.FSDirectory;
import com.ralbevex.search.RunnerSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Through the runner's session, the lucene engine and the index source Article (with a
 * DATETIME field pubdate) are configured, and the utility appends milliseconds to the 14-digit
 * dates of the Article index.
 */
public class IndexDateChangeJobTest {

	@Rule
	public RunnerSession session = new RunnerSession();

	private File indexes;

	@Before
	public void start() throws Exception {
		// The engine is pointed at this folder, so index(name) writes where the utility looks.
		indexes = session.newFolder("indexes");
		session.run("com.ralbevex.search.engine.SearchEngineConfigImpl#install",
				"com.ralbevex.search.source.AssetIndexSourceConfigImpl#install",
				"eng=com.ralbevex.search.engine.SearchEngineMetadataImpl#new lucene " + indexes
						+ " com.ralbevex.search.lucene.LuceneQueryConverter",
				"com.ralbevex.search.engine.SearchEngineConfigImpl#saveMetaData lucene @eng"
						+ " com.ralbevex.search.lucene.LuceneSearchEngine",
				"src=com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl#new Article id lucene name name"
						+ " \"name,TEXT,true,true,1;pubdate,DATETIME,false,true,1\" null",
				"com.ralbevex.search.source.AssetIndexSourceConfigImpl#saveConfigs @src");
	}

	/**
	 * Arguments come in triples of id, updateddate and pubdate, and create=true replaces any index
	 * already in the folder. Fields are stored and not analyzed, so they read back exactly as
	 * written.
	 */
	private File index(String name, String... idUpdatedPub) throws Exception {
		File dir = new File(indexes, name);
		IndexWriter w = new IndexWriter(FSDirectory.open(dir), new StandardAnalyzer(), true,
				IndexWriter.MaxFieldLength.UNLIMITED);
		for (int i = 0; i < idUpdatedPub.length; i += 3) {
			Document d = new Document();
			d.add(new Field("id", idUpdatedPub[i], Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("updateddate", idUpdatedPub[i + 1], Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("pubdate", idUpdatedPub[i + 2], Field.Store.YES, Field.Index.NOT_ANALYZED));
			w.addDocument(d);
		}
		w.close();
		return dir;
	}

	/**
	 * Scans every document slot and skips deleted ones. It returns null when no live document has
	 * that id and closes the reader on every path.
	 */
	private String read(File dir, String id, String field) throws Exception {
		IndexReader r = IndexReader.open(FSDirectory.open(dir), true);
		try {
			for (int i = 0; i < r.maxDoc(); i++) {
				if (!r.isDeleted(i) && id.equals(r.document(i).get("id"))) {
					return r.document(i).get(field);
				}
			}
			return null;
		} finally {
			r.close();
		}
	}

	@Test
	public void fourteenDigitDatesGetMilliseconds() throws Exception {
		// Document 1 has two valid 14-digit dates; document 2 has a non-digit date and a 4-digit
		// date.
		File article = index("Article", "1", "20240101120000", "20231231235959", "2", "2024010112000x", "2024");
		// The list names Article, an empty entry and Missing, which has no folder, and only
		// Article ends up in done.
		session.run("done=com.ralbevex.search.lucene.util.IndexDateChangeICSUtil#process Article,,Missing");
		assertEquals("[Article]", String.valueOf(session.ics.GetObj("done")));
		// 20240101120000 has 14 digits and gets 000 appended, giving 17; updateddate changes too,
		// though the source declares only pubdate as DATETIME.
		assertEquals("20240101120000000", read(article, "1", "updateddate"));
		assertEquals("20231231235959000", read(article, "1", "pubdate"));
		// not a number, not 14 digits: left as they were
		assertEquals("2024010112000x", read(article, "2", "updateddate"));
		assertEquals("2024", read(article, "2", "pubdate"));
	}

	@Test
	public void allTakesEveryIndexFolderAndAMissingFolderNone() throws Exception {
		File article = index("Article", "1", "20240101120000", "20240101120000");
		// _ALL_ takes each folder under the engine's indexes folder, which here is just Article.
		session.run("done=com.ralbevex.search.lucene.util.IndexDateChangeICSUtil#process _ALL_");
		assertEquals("[Article]", String.valueOf(session.ics.GetObj("done")));
		assertEquals("20240101120000000", read(article, "1", "pubdate"));

		// Moving the folder away leaves the configured path missing, so _ALL_ finds nothing and
		// done is an empty list.
		session.getRoot().toPath().resolve("indexes").toFile().renameTo(new File(session.getRoot(), "gone"));
		session.run("done=com.ralbevex.search.lucene.util.IndexDateChangeICSUtil#process _ALL_");
		assertEquals("[]", String.valueOf(session.ics.GetObj("done")));
	}
}
