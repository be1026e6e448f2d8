// Stand-in for the maker's transformer WordDocument: an opened Word document's custom properties and bookmarked texts.
package com.ralbevex.transformer.common;

import java.util.Map;

public interface WordDocument {

	Map<String, String> readCustomProperties() throws Exception;

	Map<String, String> readBookMarks() throws Exception;
}
