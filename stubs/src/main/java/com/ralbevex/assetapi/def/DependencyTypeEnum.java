// Stand-in for the maker's asset API DependencyTypeEnum: how a parent depends on an associated asset (the exact version, or only its existence).
package com.ralbevex.assetapi.def;

public enum DependencyTypeEnum {
	EXACT, EXISTS
}
