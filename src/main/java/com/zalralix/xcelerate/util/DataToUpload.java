package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.XML.Template.Seed;

import java.io.File;

/**
 * This class sets a Data BLOB to be upload to the server. The BLOB data may
 * come from a disk file, or as a literal value from a variable. The source type
 * must be one of "file" (for disk file) or "string" (for a string variable).
 * 
 * <p>
 * The optional "diskFile" tag provides a substitute file name for "string"
 * data. It is ignored with "file".
 * 
 * <p>
 * Input Parameters
 * <table border=1>
 * <tr>
 * <th>Argument name</th>
 * <th>Use</th>
 * <th>Description</th>
 * <th>Default</th>
 * </tr>
 * <tr>
 * <td>inputType</td>
 * <td>mandatory</td>
 * <td>"string" for data stored as a variable, "file" for data as a disk file</td>
 * <td>none</td>
 * </tr>
 * <tr>
 * <td>inputValue</td>
 * <td>mandatory</td>
 * <td>the file name or data to store. Must be at least 1 byte long</td>
 * <td>none</td>
 * </tr>
 * <tr>
 * <td>outputName</td>
 * <td>mandatory</td>
 * <td>the name to use to set data</td>
 * <td>none</td>
 * </tr>
 * <tr>
 * <td>diskFile</td>
 * <td>optional</td>
 * <td>default output name if string input given</td>
 * <td>data.txt</td>
 * </tr>
 * </table>
 * 
 * <p>
 * Output Parameters
 * <table border=1>
 * <tr>
 * <th>Argument name</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>*</td>
 * <td>the data is returned using the supplied name</td>
 * </tr>
 * <tr>
 * <td>*_file</td>
 * <td>the file name</td>
 * </tr>
 * <tr>
 * <td>*_size</td>
 * <td>the size of the data</td>
 * </tr>
 * <tr>
 * <td>*_type</td>
 * <td>the type of the data, always "unknown"</td>
 * </tr>
 * </table>
 * 
 * <p>
 * The error code is set on error.
 */
public class DataToUpload implements Seed {

	/**
	 * Names of the input parameters and the accepted inputType values.
	 */
	static final String iv = "inputValue";
	static final String ov = "outputName";
	static final String it = "inputType";
	static final String df = "diskFile";
	static final String files = "file";
	static final String strings = "string";
	/**
	 * Returned as the page output on failure, alongside errno in vOut.
	 */
	static final String paramerr = "<!-- Bad paramaters to COM.FutureTense.Extras.DataToUpload -->";
	static final String dataerr = "<!-- Data error to COM.FutureTense.Extras.DataToUpload -->";
	// A buffer for the blob data
	byte bb[];

	/**
	 * Returns null on success. On failure it sets errno and returns a comment string: -106 for
	 * missing parameters or an unknown inputType, and -300 for a file that reads as null or empty.
	 */
	public String Execute(final FTValList vIn, final FTValList vOut) {
		// Grab the input parameters
		String invalue = vIn.getValString(iv);
		String outname = vIn.getValString(ov);
		// The file name used for client uploads
		// Set the default
		String filespec = vIn.getValString(df);
		if (filespec == null) {
			filespec = "data.txt";
		}
		// --------------------------------
		// Make sure we have valid paramaters
		if (invalue == null || invalue.length() < 1 || outname == null || outname.length() < 1) {
			vOut.setValString("errno", Integer.toString(-106));
			return paramerr;
		}
		// ----------------------------------------------
		// See what type of data uploading we're going to do
		String intype = vIn.getValString(it);
		if (intype != null) {
			if (intype.equals(strings)) {
				// String data is encoded with the platform default charset, and filespec keeps the
				// diskFile value or "data.txt".
				bb = invalue.getBytes();
			} else if (intype.equals(files)) {
				bb = Utilities.readByteFile(invalue);
				// Nothing to do with a empty file
				if (bb == null || bb.length < 1) {
					vOut.setValString("errno", Integer.toString(-300));
					return dataerr;
				}
				// For file input, the reported name is the file's base name, which replaces any
				// diskFile value.
				File f = new File(Utilities.osSafeSpec(invalue));
				filespec = f.getName();
			} else { // Invalid input type
				vOut.setValString("errno", Integer.toString(-106));
				return paramerr;
			}
		} else { // Missing input type
			vOut.setValString("errno", Integer.toString(-106));
			return paramerr;
		}

		// ---------------------------------------------
		// Now store the data on the output list. Attach the BLOB
		vOut.setValBLOB(outname, bb, bb.length);
		// Attach the fields
		vOut.setValString(outname + "_file", filespec);
		// _size is the blob length in bytes, which can differ from the string's character count.
		vOut.setValInt(outname + "_size", bb.length);
		vOut.setValString(outname + "_type", "unknown");
		// That's it!
		return null;
	}
}
