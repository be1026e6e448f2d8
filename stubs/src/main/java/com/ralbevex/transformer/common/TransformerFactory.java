// Stand-in for the maker's document transformer factory. The converter engine is not rebuilt: the transformer here
// only turns a file into plain text, and only what it can read without one (text files as they are, the text runs
// of a .docx); for any other file it returns null, which callers take as "not converted".
package com.ralbevex.transformer.common;

import com.ralbevex.transformer.docx.WordDocumentManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

public class TransformerFactory {

	public static DocumentTransformer getTransformer(String config, final String outputType) {
		return new DocumentTransformer() {
			public String getOutputDocument(String inputFile, TransformerFormat format) throws Exception {
				String ext = format.getExtension() != null ? format.getExtension() : outputType;
				if (!"txt".equalsIgnoreCase(ext)) {
					return null;
				}
				File in = new File(inputFile);
				String name = in.getName().toLowerCase(Locale.ENGLISH);
				byte[] text;
				if (name.endsWith(".docx")) {
					text = WordDocumentManagerImpl.readText(in).getBytes("UTF-8");
				} else if (name.matches(".*\\.(txt|text|htm|html|xml|csv|properties|css|js|json)$")) {
					text = Files.readAllBytes(in.toPath());
				} else {
					return null;
				}
				File out = File.createTempFile("transformed", "." + ext);
				OutputStream os = new FileOutputStream(out);
				try {
					os.write(text);
				} finally {
					os.close();
				}
				return out.getPath();
			}
		};
	}
}
