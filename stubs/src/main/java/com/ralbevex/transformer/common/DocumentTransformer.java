// Stand-in for the maker's transformer DocumentTransformer: converts a file to another format and returns the path of the converted file.
package com.ralbevex.transformer.common;

public interface DocumentTransformer {

	String getOutputDocument(String inputFile, TransformerFormat format) throws Exception;
}
