/*
 * Implements DimensionRuleContext with every method doing nothing beyond writing a debug message
 * that names the method. Finders and getOwner return null, and the getAll methods return new empty
 * arrays. No state is kept, so adding or setting anything has no effect on later reads. Callers
 * iterating the results see nothing, and callers of the find methods must handle null.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.mda.DimensionRule;
import com.ralbevex.mda.DimensionRuleContext;
import com.ralbevex.mda.DimensionRuleObject;
import com.ralbevex.mda.DimensionRuleSet;
import com.ralbevex.mda.DimensionSetInstance;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class NoopDimensionRuleContextInstance.
 */
public class NoopDimensionRuleContextInstance implements DimensionRuleContext {

	/** {@inheritDoc} */
	public void init(DimensionSetInstance set) {
		// The given set is ignored.
		getLog().debug("NoopDimensionRuleContext.init()");
	}

	/** {@inheritDoc} */
	public void setOwner(Object owningObject) {
		getLog().debug("NoopDimensionRuleContext.setOwner()");
	}

	/** {@inheritDoc} */
	public Object getOwner() {
		getLog().debug("NoopDimensionRuleContext.getOwner()");
		// Returns null even after setOwner.
		return null;
	}

	/** {@inheritDoc} */
	public void clear() {
		getLog().debug("NoopDimensionRuleContext.clear()");
	}

	/** {@inheritDoc} */
	public void addRuleSet(DimensionRuleSet ruleSet) {
		getLog().debug("NoopDimensionRuleContext.addRuleSet()");
	}

	/** {@inheritDoc} */
	public void removeRuleSet(String ruleSetName) {
		getLog().debug("NoopDimensionRuleContext.removeRuleSet()");
	}

	/** {@inheritDoc} */
	public DimensionRuleSet findRuleSet(String ruleSetName) {
		getLog().debug("NoopDimensionRuleContext.findRuleSet()");
		// Returns null even after addRuleSet, since nothing is stored.
		return null;
	}

	/** {@inheritDoc} */
	public void addRule(DimensionRule rule) {
		getLog().debug("NoopDimensionRuleContext.addRule()");
	}

	/** {@inheritDoc} */
	public void removeRule(String ruleName) {
		getLog().debug("NoopDimensionRuleContext.removeRule()");
	}

	/** {@inheritDoc} */
	public DimensionRule findRule(String ruleName) {
		getLog().debug("NoopDimensionRuleContext.findRule()");
		// Returns null even after addRule.
		return null;
	}

	/** {@inheritDoc} */
	public void addObject(DimensionRuleObject object) {
		getLog().debug("NoopDimensionRuleContext.addObject()");
	}

	/** {@inheritDoc} */
	public void removeObject(String instanceKeyName) {
		getLog().debug("NoopDimensionRuleContext.removeObject()");
	}

	/** {@inheritDoc} */
	public DimensionRuleObject findObject(String instanceKeyName) {
		getLog().debug("NoopDimensionRuleContext.findObject()");
		// Returns null even after addObject.
		return null;
	}

	/** {@inheritDoc} */
	public void changeObject(String instanceKeyName) {
		getLog().debug("NoopDimensionRuleContext.changeObject()");
	}

	/** {@inheritDoc} */
	public void assertLogicalObject(DimensionRuleObject object) {
		getLog().debug("NoopDimensionRuleContext.assertLogicalObject()");
	}

	/** {@inheritDoc} */
	public void removeLogicalObject(String objectInstanceKeyName) {
		getLog().debug("NoopDimensionRuleContext.removeLogicalObject()");
	}

	/** {@inheritDoc} */
	public void fireRules() {
		// No rules exist, so firing has no effect.
		getLog().debug("NoopDimensionRuleContext.fireRules()");
	}

	/** {@inheritDoc} */
	public DimensionRule[] getAllRules() {
		getLog().debug("NoopDimensionRuleContext.getAllRules()");
		// A new zero-length array on each call rather than null, so callers can iterate without a
		// check.
		return new DimensionRule[0];
	}

	/** {@inheritDoc} */
	public DimensionRuleSet[] getAllRuleSets() {
		getLog().debug("NoopDimensionRuleContext.getAllRuleSets()");
		return new DimensionRuleSet[0];
	}

	/** {@inheritDoc} */
	public DimensionRuleObject[] getAllObjects() {
		getLog().debug("NoopDimensionRuleContext.getAllObjects()");
		return new DimensionRuleObject[0];
	}

	/**
	 * Gets the log.
	 *
	 * @return the log
	 */
	protected static Log getLog() {
		// Each call asks LogFactory for the logger by this fixed name, so no logger field is held.
		return LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	}
}
