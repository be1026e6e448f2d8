// Stand-in for the maker's asset API BasicAssetDataReadStrategy: only its list of the standard attributes every basic asset has (the columns Asset.Install gives every asset table) is used.
package com.ralbevex.assetapi.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BasicAssetDataReadStrategy {

	public static final List<String> basicStandAttributes = Collections.unmodifiableList(Arrays.asList("id", "name", "description",
			"status", "createdby", "createddate", "updatedby", "updateddate", "startdate", "enddate", "subtype", "filename", "path",
			"template", "urlexternaldoc", "externaldoctype", "urlexternaldocxml", "fw_uid"));
}
