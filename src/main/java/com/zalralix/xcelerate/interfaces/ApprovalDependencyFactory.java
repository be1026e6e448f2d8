/*
 * Builds ApprovalDependency objects. The general make takes an explicit dependency type, and each
 * named variant fixes that type to one IApprovalDependency constant. All the methods return a new
 * object and cache nothing.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.xcelerate.publish.ApprovalDependency;

/**
 * ApprovalDependencyFactory
 * Creates an ApprovalDependency object
 */
public class ApprovalDependencyFactory {
	private ApprovalDependencyFactory() { }

	public static IApprovalDependency make(
			int depmode,
			int deptype,
			String assetType,
			Long assetID,
			Integer assetVersion,
			String assetDate) {
		return new ApprovalDependency(
			depmode,
			deptype,
			assetType,
			assetID,
			assetVersion,
			assetDate);
	}
	
	/**
	 * Passes DEPTYPE_EXACT (2) with the given version and date.
	 */
	public static IApprovalDependency makeExact(
			int depmode,
			String assetType,
			Long assetID,
			Integer assetVersion,
			String assetDate) {
		return new ApprovalDependency(
			depmode,
			IApprovalDependency.DEPTYPE_EXACT,
			assetType,
			assetID,
			assetVersion,
			assetDate);
	}
	
	/**
	 * Same arguments as makeExact, but the type is DEPTYPE_GREATER (1).
	 */
	public static IApprovalDependency makeGreater(
			int depmode,
			String assetType,
			Long assetID,
			Integer assetVersion,
			String assetDate) {
		return new ApprovalDependency(
			depmode,
			IApprovalDependency.DEPTYPE_GREATER,
			assetType,
			assetID,
			assetVersion,
			assetDate);
	}
	
	public static IApprovalDependency makeExists(
			int depmode,
			String assetType,
			Long assetID) {
		// Passes DEPTYPE_EXISTS (0) with null for both version and date, so only the mode, type
		// and id are supplied.
		return new ApprovalDependency(
			depmode,
			IApprovalDependency.DEPTYPE_EXISTS,
			assetType,
			assetID,
			null,
			null);
	}
}
