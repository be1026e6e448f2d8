/*
 * Represents a segment asset whose rules are kept as an XML string in the "urlrulexml" attribute
 * and converted to and from SegmentXML by one shared XStream instance. Reading works lazily:
 * getNestedSegments and getSegmentCriteria parse the stored XML and resolve its ids into loaded
 * segments and attribute definitions, then cache the results in fields. Writing works in the other
 * direction: populateSegmentsInXML and populateCriteriaInXML rebuild the XML lists from those
 * caches and store the re-serialised string. setSegmentXML replaces the string and refreshes both
 * caches at once, so the caches follow the new XML.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.EngageEngineFactory;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.IEngageEngine;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDef;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.ralbevex.engage.impl.EngageAssetInstance;
import com.ralbevex.engage.recommendation.HistoryAggregation;
import com.ralbevex.engage.recommendation.HistoryAggregationCriteria;
import com.ralbevex.engage.recommendation.HistoryAggregationFilter;
import com.ralbevex.engage.recommendation.ISegment;
import com.ralbevex.engage.recommendation.SegmentCriteria;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentInstance extends EngageAssetInstance implements ISegment {

	/**
	 * Attribute name under which the rule XML is stored; SegmentManager uses the same name for the
	 * install column and the inspect field, and adds a "_file" suffix for the file name.
	 */
	public final static String SEGMENTRULEXML = "urlrulexml";
	/**
	 * Cache of resolved nested segments; null until getNestedSegments or setSegmentXML fills it,
	 * and not refreshed when the attribute is set in any other way.
	 */
	private List<ISegment> nestedSegments;
	/**
	 * Cache of resolved criteria, filled and kept under the same rules as nestedSegments.
	 */
	private List<SegmentCriteria> segmentCriterias;
	/**
	 * Used to load nested segments by id, so nested segments follow the manager's not-found rules.
	 */
	private SegmentManager manager;
	/**
	 * Kept for populateSegmentCriteria, which uses it to obtain the engine and its attribute
	 * definition managers.
	 */
	private ICS cs;

	/**
	 * A single static instance is shared by every segment and by the static toXML and fromXML
	 * helpers, and it is configured once in the static block below.
	 */
	private static XStream xstream = new XStream();

	static {

		XStream.setupDefaultSecurity(xstream);
		// After setupDefaultSecurity, reading accepts only the default permitted types plus
		// classes in com.ralbevex.engage and its subpackages. Any other class named in the XML is
		// rejected.
		xstream.allowTypesByWildcard(new String[] { "com.ralbevex.engage.**" });
		// Registers the annotations on SegmentXML, so the root element is read and written as
		// "segment" with logicalOperator as an XML attribute.
		xstream.processAnnotations(SegmentXML.class);

	}

	public SegmentInstance(final ICS cs, final String typeName,
			final SegmentManager manager) {
		super(cs, typeName);
		this.cs = cs;
		this.manager = manager;
	}

	@Override
	public Long getObjectId() {
		// Delegates to the inherited GetObjectId so the ISegment accessor returns the asset's own
		// id.
		return this.GetObjectId();
	}

	/**
	 * Parses the stored XML afresh and loads each referenced segment through the manager in
	 * document order. A repeated id is loaded once per occurrence, and an id that cannot be loaded
	 * makes readByIds throw before anything is cached.
	 */
	List<ISegment> populateNestedSegments() throws EngageException {
		final List<Long> uniqueIds = new ArrayList<Long>();
		final SegmentXML segXML = this.getSegmentXMLObj();
		final List<SegmentXMLRef> segXMLRefs = segXML.getNestedSegments();
		// Handle null nested segment references
		if (segXMLRefs != null) {
			for (final SegmentXMLRef segXMLRef : segXMLRefs) {

				uniqueIds.add(segXMLRef.getObjectId());
			}
		}
		return this.manager.readByIds(uniqueIds);
	}

	/**
	 * Works in two passes so that each definition manager is queried only once. The first loop
	 * gathers ids, the maps turn the returned definitions into lookups by objectId, and the second
	 * loop builds one SegmentCriteria per criteria element in document order.
	 */
	List<SegmentCriteria> populateSegmentCriteria() throws EngageException {
		final List<SegmentCriteria> rv = new ArrayList<SegmentCriteria>();
		final SegmentXML segXML = this.getSegmentXMLObj();
		final List<SegmentCriteriaXML> cRefs = segXML
				.getSegmentCriteriaXMLs();

		// Handle null SegmentCriteriaXMLs
		if (cRefs == null) {
			return rv;
		}

		final List<Long> scalarIds = new ArrayList<Long>();
		final List<Long> historyIds = new ArrayList<Long>();
		final List<Long> historyGrpIds = new ArrayList<Long>();
		// A new engine and new managers are fetched on every call, using the stored cs.
		final IEngageEngine engine = new EngageEngineFactory().getEngine(cs);
		final IScalarAttributeDefManager sManager = engine
				.getScalarAttributeDefManager("");
		final IHistoryAttributeDefManager hManager = engine
				.getHistoryAttributeDefManager("");
		final IHistoryGroupDefManager hgManager = engine
				.getHistoryGroupDefManager("");

		// Example: a scalar criterion on id 5 plus an aggregation on attribute 7, with inner
		// criteria on 7 and 9 and group 3, gives scalarIds [5], historyIds [7, 7, 9] and
		// historyGrpIds [3].
		for (final SegmentCriteriaXML cRef : cRefs) {
			final ScalarAttributeXMLRef scalarAttrRef = cRef
					.getScalarAttributeRef();
			// If the segment criteria is standard scalar attribute.
			if (scalarAttrRef != null) {
				scalarIds.add(scalarAttrRef.getObjectId());
				// Else the segment criteria is based on History aggregation.
			} else {
				final HistoryAggregationXML hisAggrXML = cRef
						.getHistoryAggregationXML();
				final HistoryAttributeXMLRef hisAttrRef = hisAggrXML
						.getHistoryAttributeRef();
				if (hisAttrRef != null) {
					historyIds.add(hisAttrRef.getObjectId());
				}
				final HistoryAggregationFilterXML hisAggFilXML = hisAggrXML
						.getHistoryAggregationFilterXML();
				final List<HistoryAggregationCriteriaXML> hisAggrCriXMLs = hisAggFilXML
						.getAggregationCriteriaXMLs();

				// Inner criteria attributes go into the same id list as the outer attribute, so a
				// single history-manager read covers both.
				for (final HistoryAggregationCriteriaXML hisAggrCriXML : hisAggrCriXMLs) {
					final HistoryAttributeXMLRef hisAttrRefInner = hisAggrCriXML
							.getHistoryAttributeRef();
					historyIds.add(hisAttrRefInner.getObjectId());
				}
				final HistoryGroupXMLRef hisGrpRef = hisAggrXML
						.getHistoryGroupRef();
				if (hisGrpRef != null) {
					historyGrpIds.add(hisGrpRef.getObjectId());
				}
			}

		}
		final List<IAttributeDef> sAttrDefs = sManager.readByIds(scalarIds);
		final List<IAttributeDef> hAttrDefs = hManager.readByIds(historyIds);
		final List<IHistoryGroupDef> hGrpDefs = hgManager
				.readByIds(historyGrpIds);

		// Keyed by objectId so the second pass does not depend on the order of what the managers
		// return; a repeated id simply overwrites the same entry.
		final Map<Long, IAttributeDef> sAttrDefMap = new HashMap<Long, IAttributeDef>();
		final Map<Long, IAttributeDef> hAttrDefMap = new HashMap<Long, IAttributeDef>();
		final Map<Long, IHistoryGroupDef> hGrpDefMap = new HashMap<Long, IHistoryGroupDef>();

		for (final IAttributeDef sAttrDef : sAttrDefs) {

			sAttrDefMap.put(sAttrDef.getObjectId(), sAttrDef);
		}
		for (final IAttributeDef hAttrDef : hAttrDefs) {

			hAttrDefMap.put(hAttrDef.getObjectId(), hAttrDef);
		}

		for (final IHistoryGroupDef hGrpDef : hGrpDefs) {

			hGrpDefMap.put(hGrpDef.getObjectId(), hGrpDef);
		}

		// Second pass: the same scalar-or-aggregation branching as the first pass, now resolving
		// the ids to definitions.
		for (final SegmentCriteriaXML cRef : cRefs) {
			final ScalarAttributeXMLRef scalarAttrRef = cRef
					.getScalarAttributeRef();
			IScalarAttributeDef scalarAttrDef = null;
			HistoryAggregation hisAggr = null;
			if (scalarAttrRef != null) {

				// The map holds IAttributeDef values, so this cast relies on the scalar manager
				// returning scalar definitions.
				scalarAttrDef = (IScalarAttributeDef) sAttrDefMap
						.get(scalarAttrRef.getObjectId());
			} else {

				final HistoryAggregationXML hisAggXML = cRef
						.getHistoryAggregationXML();
				if (hisAggXML != null) {
					final HistoryAttributeXMLRef hisAttrRef = hisAggXML
							.getHistoryAttributeRef();
					IHistoryAttributeDef hisAttrDef = null;
					if (hisAttrRef != null) {
						hisAttrDef = (IHistoryAttributeDef) hAttrDefMap
								.get(hisAttrRef.getObjectId());
					}
					final HistoryAggregationFilterXML histAggrFilXML = hisAggXML
							.getHistoryAggregationFilterXML();
					// A filter object is always created, so an aggregation without filter XML
					// still gets a filter, just with nothing added to its criteria.
					final HistoryAggregationFilter aggrFil = new HistoryAggregationFilter();

					final List<HistoryAggregationCriteria> aggrCrit = aggrFil
							.getAggregationCriteria();
					if (histAggrFilXML != null) {
						final List<HistoryAggregationCriteriaXML> aggrCritXMLs = histAggrFilXML
								.getAggregationCriteriaXMLs();
						aggrFil.setStartTime(histAggrFilXML.getStartTime());
						aggrFil.setEndTime(histAggrFilXML.getEndTime());

						IHistoryAttributeDef histAttrInner = null;
						for (final HistoryAggregationCriteriaXML aggrCritXML : aggrCritXMLs) {
							final HistoryAttributeXMLRef historyAttributeRefInner = aggrCritXML
									.getHistoryAttributeRef();
							histAttrInner = (IHistoryAttributeDef) hAttrDefMap
									.get(historyAttributeRefInner.getObjectId());
							// Each inner criterion keeps its operator and value from the XML,
							// paired with the resolved history attribute definition.
							aggrCrit.add(new HistoryAggregationCriteria(
									aggrCritXML.getComparisonOperator(),
									histAttrInner, aggrCritXML.getValue()));

						}
					}

					final IHistoryGroupDef hisGrp = hGrpDefMap.get(hisAggXML
							.getHistoryGroupRef().getObjectId());
					// The outer attribute definition stays null when the XML has no history
					// attribute ref.
					hisAggr = new HistoryAggregation(hisAttrDef, hisGrp,
							aggrFil, hisAggXML.getAggregationOperator());

				}
			}
			// A criterion whose scalar definition was found uses the scalar constructor; every
			// other criterion is built from hisAggr.
			if (scalarAttrDef != null) {
				rv.add(new SegmentCriteria(scalarAttrDef, cRef
						.getComparisonOperation(), cRef.getValue()));
			} else {
				rv.add(new SegmentCriteria(hisAggr, cRef
						.getComparisonOperation(), cRef.getValue()));
			}

		}

		return rv;
	}

	/**
	 * Parses the stored XML, replaces its nested-segment references with the ids of the cached
	 * nested segments, and stores the re-serialised XML. The criteria and the logical operator
	 * pass through unchanged because they come from the parsed document.
	 */
	SegmentXML populateSegmentsInXML() throws EngageException {
		final SegmentXML rv = this.getSegmentXMLObj();
		final List<SegmentXMLRef> segXMLRefs = rv.getNestedSegments();
		// Clearing first drops references to segments that were removed. If the cache was never
		// loaded, getNestedSegments parses this same XML, so the references come back unchanged.
		segXMLRefs.clear();
		// Rebuild the references from the current nested segments
		final List<ISegment> segments = this.getNestedSegments();
		for (final ISegment segment : segments) {
			segXMLRefs.add(new SegmentXMLRef(segment.getObjectId()));
		}
		this.set(SegmentInstance.SEGMENTRULEXML, toXML(rv));
		return rv;
	}

	/**
	 * Rebuilds the criteria list from getSegmentCriteria. Because this method parses the stored
	 * XML at its start, calling it after populateSegmentsInXML keeps the nested references that
	 * call just wrote.
	 */
	SegmentXML populateCriteriaInXML() throws EngageException {
		final SegmentXML rv = this.getSegmentXMLObj();

		final List<SegmentCriteria> scriteria = this.getSegmentCriteria();

		final List<SegmentCriteriaXML> segCritXMLs = rv
				.getSegmentCriteriaXMLs();

		segCritXMLs.clear();
		// Construct SegmentCriteriaXMLs from the current SegmentCriteria.
		for (final SegmentCriteria criterium : scriteria) {
			SegmentCriteriaXML segCritXML = null;

			if (criterium.getScalarAttributeDef() != null) {
				final ScalarAttributeXMLRef sAttrRef = new ScalarAttributeXMLRef(
						criterium.getScalarAttributeDef().getObjectId());
				segCritXML = new SegmentCriteriaXML(sAttrRef, criterium
						.getComparisonOperation(), criterium.getValue());

			} else if (criterium.getHistoryAggregation() != null) {
				final HistoryAggregation hAggregation = criterium
						.getHistoryAggregation();
				final HistoryAggregationFilterXML hAggrFilXML = new HistoryAggregationFilterXML();
				final List<HistoryAggregationCriteriaXML> hAggCritXMLs = hAggrFilXML
						.getAggregationCriteriaXMLs();
				// The history attribute ref is optional and is written as null when the
				// aggregation has no attribute definition, which matches the null check used when
				// reading.
				final HistoryAttributeXMLRef hAttrRef = hAggregation
						.getHistoryAttributeDef() == null ? null
						: new HistoryAttributeXMLRef(hAggregation
								.getHistoryAttributeDef().getObjectId());

				final HistoryAggregationFilter hAggrFilter = hAggregation
						.getHistoryAggregationFilter();
				final List<HistoryAggregationCriteria> hAggrCrits = hAggrFilter
						.getAggregationCriteria();
				hAggrFilXML.setStartTime(hAggrFilter.getStartTime());
				hAggrFilXML.setEndTime(hAggrFilter.getEndTime());

				// Each inner criterion is written with the history attribute ref of the
				// definition held by the criterion.
				for (final HistoryAggregationCriteria hAggrCrit : hAggrCrits) {
					final HistoryAggregationCriteriaXML hAggrCritXML = new HistoryAggregationCriteriaXML(
							hAggrCrit.getComparisonOperator(),
							new HistoryAttributeXMLRef(hAggrCrit
									.getHistoryAttributeDef().getObjectId()),
							hAggrCrit.getValue());
					hAggCritXMLs.add(hAggrCritXML);

				}

				final HistoryGroupXMLRef hGroupRef = new HistoryGroupXMLRef(
						hAggregation.getHistoryGroupDef().getObjectId());

				final HistoryAggregationXML hAggregationXML = new HistoryAggregationXML(
						hAttrRef, hGroupRef, hAggrFilXML, hAggregation
								.getAggregationOperator());

				segCritXML = new SegmentCriteriaXML(hAggregationXML, criterium
						.getComparisonOperation(), criterium.getValue());

			}
			segCritXMLs.add(segCritXML);

		}

		// Storing the new string leaves the caches as they are; they already hold the objects this
		// XML was built from.
		this.set(SegmentInstance.SEGMENTRULEXML, toXML(rv));
		return rv;
	}

	@Override
	public String getSegmentXML() {
		// Returns the raw stored string, which is null for a segment that never had rule XML;
		// SegmentManager.update checks this to decide whether to regenerate the XML.
		return this.get(SegmentInstance.SEGMENTRULEXML);
	}

	/**
	 * Stores the string first, then rebuilds both caches from it. If the criteria lookup throws,
	 * the attribute already holds the new string and nestedSegments is already refreshed, while
	 * segmentCriterias keeps its old value.
	 */
	public void setSegmentXML(final String xml) throws EngageException {
		this.set(SegmentInstance.SEGMENTRULEXML, xml);
		this.nestedSegments = this.populateNestedSegments();
		this.segmentCriterias = this.populateSegmentCriteria();

	}

	@Override
	public String getDescription() {

		return this.get("description");
	}

	@Override
	public void setDescription(final String descr) {
		this.set("description", descr);

	}

	protected RulesetMap getRulesetMap(final String rulesetSchema) {

		return null;
	}

	protected void setRulesetMap(final String rulesetSchema,
			final RulesetMap data) {

	}

	public SegmentXML getSegmentXMLObj() {
		// Parses on every call, so each caller gets its own object, and changes to it last only if
		// they are serialised and set back, as the populate methods do. Malformed XML, or a class
		// outside the allowed types, makes XStream throw.
		return (SegmentXML) xstream.fromXML(this
				.get(SegmentInstance.SEGMENTRULEXML));
	}

	public static String toXML(final SegmentXML segXML) {
		return xstream.toXML(segXML);
	}

	/**
	 * Uses the same configured instance, so XML parsed outside a segment is held to the same type
	 * permissions.
	 */
	public static SegmentXML fromXML(final String segXML) {
		return (SegmentXML) xstream.fromXML(segXML);
	}

	@Override
	public List<ISegment> getNestedSegments() throws EngageException {

		// Parses only on first access; later calls return the same cached list until setSegmentXML
		// replaces it.
		if (this.nestedSegments == null) {
			this.nestedSegments = this.populateNestedSegments();
		}
		return this.nestedSegments;
	}

	@Override
	public List<SegmentCriteria> getSegmentCriteria() throws EngageException {
		if (this.segmentCriterias == null) {
			this.segmentCriterias = this.populateSegmentCriteria();
		}
		return this.segmentCriterias;

	}

}
