/*
 * Builds a throwaway, read-only dimension set for callers that need one on the spot, keeping
 * nothing after use. Both factories give it the fixed id ("DimensionSet", 0) and a private copy of
 * the enabled dimensions. Setters and getRuleContext throw UnsupportedOperationException.
 * getFilter builds a new filter from the stored class name on every call, hands it the
 * dimensionable asset manager or the ICS according to its subtype, and then calls init with this
 * set.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionException;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionRuleContext;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A lightweight {@link DimensionSetInstance} representation that has no consistent
 * or persistence behavior.  It should typically be built each time as needed.
 */
public final class LightweightDimensionSetInstance implements DimensionSetInstance {
	private final ICS ics;
	private final String filterClassName;
	private final AssetId id;
	/**
	 * Wrapped as unmodifiable, so getEnabledDimensions can return it directly and any attempt to
	 * change it throws UnsupportedOperationException.
	 */
	private final Collection<Dimension> enabledDimensions;
	
	/**
	 * A single dimension becomes a one-element list; a null enabledDim still becomes one null
	 * element.
	 */
	public static DimensionSetInstance newInstance(ICS ics, Dimension enabledDim, String filterClass) {
		Collection<Dimension> c = new ArrayList<Dimension>(1);
		c.add(enabledDim);
		
		return new LightweightDimensionSetInstance(ics, new AssetIdImpl("DimensionSet", 0L), 
				c, filterClass);
	}

	public static DimensionSetInstance newInstance(ICS ics,
			Collection<Dimension> enabledDims, String filterClass) {
		return new LightweightDimensionSetInstance(ics, 
				new AssetIdImpl("DimensionSet", 0L), enabledDims, filterClass);
	}
	
	private LightweightDimensionSetInstance(ICS ics, AssetId id,
			Collection<Dimension> enabledDimensions, String filterClassName) {
		this.ics = ics;
		this.id = id;
		// Copying before wrapping means later changes to the caller's collection never show here;
		// a null collection fails at addAll with a NullPointerException.
		Collection<Dimension> c = new ArrayList<Dimension>();
		c.addAll(enabledDimensions);
		this.enabledDimensions = Collections.unmodifiableCollection(c);
		this.filterClassName = filterClassName;
	}
	
	public AssetId getId() {
		return this.id;
	}

	/**
	 * The id is fixed at construction, so this setter rejects every call.
	 */
	public void setId(AssetId id) {
		throw new UnsupportedOperationException("reset not allowed");
	}

	public Collection<Dimension> getEnabledDimensions() {
		return this.enabledDimensions;
	}

	public Collection<Dimension> setEnabledDimensions(Collection<Dimension> dims) {
		throw new UnsupportedOperationException("reset not allowed");
	}

	/**
	 * Nothing is cached, so each call yields a distinct filter that has been initialised against
	 * this set.
	 */
	public DimensionFilterInstance getFilter() throws DimensionException {

		DimensionFilterInstance result;
		try {
			// Use the supplied DimensionFilter class name to create an instance
			Class c = Class.forName(this.filterClassName);
			// The class needs an accessible no-argument constructor; the four failures caught
			// below are rethrown as DimensionException naming the class.
			Object o = c.newInstance();
			
			result = (DimensionFilterInstance) o;

		} catch (ClassNotFoundException e) {
			throw new DimensionException("Failure locating DimensionFilter class: " +
					this.filterClassName, e);
		} catch (IllegalAccessException e) {
			throw new DimensionException("Failure accessing DimensionFilter class: " +
					this.filterClassName, e);
		} catch (InstantiationException e) {
			throw new DimensionException("Failure instantiating DimensionFilter class: " +
					this.filterClassName, e);
		} catch (ClassCastException e) {
			throw new DimensionException("Failure constructing DimensionFilter class: " +
					this.filterClassName, e);
		}
		
		// Dependencies are injected before init runs, so init can already use them.
		if (result instanceof AbstractDimensionFilterInstance) {
			AbstractDimensionFilterInstance adfi = (AbstractDimensionFilterInstance) result;
			DimensionableAssetManager dam =
					DimensionSupportManagerFactory.getInstance(this.ics).getDimensionableAssetManager();
			
			adfi.setDimensionableAssetManager(dam);
		}

		// This check is independent of the one above, so a filter of both kinds receives both the
		// manager and the ICS.
		if (result instanceof FallbackDimensionFilterInstance) {
			FallbackDimensionFilterInstance fdfi = (FallbackDimensionFilterInstance) result;
			
			fdfi.setICS(this.ics);
		}

		result.init(this);

		return result;
	}

	public DimensionRuleContext getRuleContext() throws DimensionException {
		throw new UnsupportedOperationException("not supported");
	}
}
