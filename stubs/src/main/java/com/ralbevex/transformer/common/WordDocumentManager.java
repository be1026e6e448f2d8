// Stand-in for the maker's transformer WordDocumentManager: opens Word documents.
package com.ralbevex.transformer.common;

public interface WordDocumentManager {

	WordDocument readDocument(String fileName) throws Exception;
}
