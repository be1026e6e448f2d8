/*
 * Manages segment assets. It creates SegmentInstance objects for the asset framework, loads them
 * by id or name (treating new or voided assets as not found), saves and voids them, and reports
 * which other assets a segment's rule XML refers to. On install it adds the rule XML column to the
 * schema, inspect marks that field as an optional editable file, and processInstance names the
 * stored file after the asset id. readByName also replaces the stored value with the file's
 * contents. update regenerates the XML from the instance's cached objects before saving.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.NotFoundException;
import com.ralbevex.engage.impl.EngageAssetManager;
import com.ralbevex.engage.impl.EngageUtil;
import com.ralbevex.engage.recommendation.ISegment;
import com.ralbevex.engage.recommendation.ISegmentManager;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.site.Publication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SegmentManager extends EngageAssetManager implements
		ISegmentManager {

	@Override
	public void setupReferences(final ICS cs,
			final IAssetTypeManager assetTypeManager,
			final String assetInstanceName) throws AssetException {
		super.setupReferences(cs, assetTypeManager, assetInstanceName);

	}

	@Override
	public ComplexAsset create() {
		// Passes this manager to the instance so that nested segments are resolved through
		// readByIds here.
		return new SegmentInstance(this.csHandle,
				this.assetPrimaryTableName, this);
	}

	public IQueryList getAllSegments() throws AssetException {

		return this.getAssetQueryList(null);
	}

	@Override
	public void deinstall() throws AssetException {
		super.deinstall();

	}

	@Override
	public void install(final Vector schema, final String uploadDir,
			final String aclList, final boolean bTrack) throws AssetException {

		final Vector nullConstr = new Vector(2);
		// The constraint vector is passed with the new column definition; the numeric arguments
		// are used as given.
		nullConstr.addElement(new ColumnConstraint(this.csHandle, 1));
		// Add the segment rule XML column
		schema.addElement(new ColumnDefinition(this.csHandle,
				SegmentInstance.SEGMENTRULEXML, 12,
				new Integer(255), null, nullConstr));
		// The rule XML column is appended to the caller's schema vector before delegating, so the
		// superclass receives it along with the other columns.
		super.install(schema, uploadDir, aclList, bTrack);
	}

	@Override
	public FTValList inspect(final String subType,
			final FTValList inputFields, final String pubid)
			throws AssetException {
		FTValList rval;
		// With no input a fresh list is used; otherwise the caller's list is modified in place and
		// then passed on.
		if (inputFields == null) {
			rval = new FTValList();
		} else {
			rval = inputFields;
		}
		// This literal matches SegmentInstance.SEGMENTRULEXML, so the inspected field is the same
		// attribute the instance reads and writes.
		rval.setValString("urlrulexml", "editable optional file");
		rval = super.inspect(subType, rval, pubid);
		return rval;
	}

	/** Names the file that stores the segment rule XML after the asset id. */
	@Override
	protected void processInstance(
			final BulkTransactionalAssetInstance instance,
			final boolean afterPublishWrite) throws AssetException {
		Properties.confirmMarketingStudio(this.csHandle);

		// Example: asset id 12345 stores "12345.xml" under "urlrulexml_file".
		instance.set(SegmentInstance.SEGMENTRULEXML + "_file", instance
				.getAssetID()
				+ ".xml");

		super.processInstance(instance, afterPublishWrite);
	}

	/**
	 * Adds nested segments and referenced attributes as dependencies.
	 */
	@Override
	public void getAssetDependencies(final AssetList assetDeps,
			final ComplexAsset complexAsset) throws AssetException {

		// Reads the ids straight from the parsed XML rather than through the caches, so no
		// referenced asset is loaded here.
		final SegmentInstance segment = (SegmentInstance) complexAsset;

		final SegmentXML segmentXML = segment.getSegmentXMLObj();

		final List<SegmentXMLRef> xmlRefs = segmentXML.getNestedSegments();

		for (final SegmentXMLRef segmentXMLRef : xmlRefs) {

			final String segmentId = segmentXMLRef.getObjectId().toString();
			// Nested segments are added only when they are legal assets of this same type; the
			// history and scalar attributes below are added without that check.
			if (ComplexAsset
					.isLegalAsset(this.csHandle, this.getAssetTypeName(),
							segmentId)) {
				ComplexAsset.addToDepList(this.csHandle, assetDeps, this
						.getAssetTypeName(), segmentId, "E");
			}
		}

		final List<SegmentCriteriaXML> criteriaXMLs = segmentXML
				.getSegmentCriteriaXMLs();

		for (final SegmentCriteriaXML criteriaXML : criteriaXMLs) {

			final HistoryAggregationXML hisAggXML = criteriaXML
					.getHistoryAggregationXML();

			if (hisAggXML != null) {

				final HistoryAttributeXMLRef hisAttrRef = hisAggXML
						.getHistoryAttributeRef();
				final String hisAttrId = hisAttrRef.getObjectId().toString();
				ComplexAsset.addToDepList(this.csHandle, assetDeps,
						"HistoryAttr", hisAttrId, "E");

				HistoryAggregationFilterXML hisAggrFilXML = null;
				hisAggrFilXML = hisAggXML.getHistoryAggregationFilterXML();

				final List<HistoryAggregationCriteriaXML> hisAggrCritXMLs = hisAggrFilXML
						.getAggregationCriteriaXMLs();

				// Inner aggregation criteria add their attributes too, so one segment can list the
				// same history attribute more than once.
				for (final HistoryAggregationCriteriaXML hisAggrCritXML : hisAggrCritXMLs) {
					final HistoryAttributeXMLRef hisAttrRefInner = hisAggrCritXML
							.getHistoryAttributeRef();
					final String hisAttrIdInner = hisAttrRefInner
							.getObjectId().toString();
					ComplexAsset.addToDepList(this.csHandle, assetDeps,
							"HistoryAttr", hisAttrIdInner, "E");
				}

			}

			final ScalarAttributeXMLRef sAttrRef = criteriaXML
					.getScalarAttributeRef();
			if (sAttrRef != null) {
				final String sAttrId = sAttrRef.getObjectId().toString();
				ComplexAsset.addToDepList(this.csHandle, assetDeps,
						"ScalarAttr", sAttrId, "E");

			}

		}

	}

	public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
		final IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);
		return props;
	}

	/**
	 * An empty definition list is returned for every subtype.
	 */
	protected List<AttributeDef> getAttributesDefinitions(final String subType) {
		final List<AttributeDef> ret = new ArrayList<AttributeDef>();

		return this.cloneAttributeDefList(ret);
	}

	@Override
	public ISegment create(final String name) throws EngageException {
		final ComplexAsset segment = this.create();
		segment.setName(name);
		segment.Save(this.csHandle);
		return (ISegment) segment;
	}

	@Override
	public List<ISegment> create(final List<String> names)
			throws EngageException {
		final List<ISegment> segments = new ArrayList<ISegment>();
		for (final String name : names) {
			// Each name is saved in turn; if one fails, the segments saved before it stay saved.
			segments.add(this.create(name));
		}
		return segments;
	}

	@Override
	public void delete(final Long id) throws EngageException {
		// readById throws NotFoundException for a new or already voided segment, so Void runs only
		// on an existing, live asset.
		final Asset asset = (Asset) this.readById(id);
		// A non-zero result is treated as failure and reported with the handle's error message.
		final int res = asset.Void(this.csHandle);

		if (0 != res) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}

	}

	@Override
	public void delete(final List<Long> ids) throws EngageException {
		for (final Long id : ids) {
			// Stops at the first failure; ids earlier in the list stay voided.
			this.delete(id);
		}

	}

	@Override
	public ISegment readByName(final String name) throws EngageException {
		// The publication comes from the "pubid" session variable, and the name lookup is limited
		// to that publication's name.
		final Publication pub = Publication.Load(this.csHandle, new Long(this.csHandle.GetSSVar("pubid")),
				null, false);

		if (pub == null) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}

		final Asset segment = (Asset) Asset.Load(this.csHandle, "name", name, this
				.getAssetTypeName(), new Integer(-1), 1,
				pub.GetName());
		if (segment == null) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}

		// A status of "VO" is treated the same as a missing asset.
		if (segment.isNew() || segment.Get("status").equals("VO")) {
			throw new NotFoundException("Segment not found, name = '" + name
					+ "'");
		}

		// A non-null value is taken as a file name under the asset type's doc base; the attribute
		// is replaced in memory with that file's contents, so getSegmentXML on the result returns
		// the XML itself.
		final String sUrl = segment.Get("urlrulexml");
		if (sUrl != null) {
			String docBase;
			try {
				docBase = AssetUtil.getDocBase(
						this.csHandle, getAssetTypeName(), false, null);
			} catch (AssetAccessException e) {
				// The checked asset-access exception is wrapped so callers deal only with
				// EngageException.
				throw new EngageException(e.getMessage(), e);
			}
			File xmlFile = new File(Utilities.osSafeSpec(Utilities.fileName(
					docBase, sUrl)));
			String xmlData = Utilities.readFile(xmlFile.getAbsolutePath());
			segment.Set("urlrulexml", xmlData);
		}

		return (ISegment) segment;
	}

	@Override
	public List<ISegment> readByNames(final List<String> names)
			throws EngageException {
		final List<ISegment> segments = new ArrayList<ISegment>();
		for (final String name : names) {
			// Stops at the first name that fails to load, with no partial list returned.
			segments.add(this.readByName(name));
		}
		return segments;
	}

	@Override
	public void update(final ISegment seg) throws EngageException {
		// Regenerate the rule XML only when the segment has one.
		if (seg.getSegmentXML() != null) {
			((SegmentInstance) seg).populateSegmentsInXML();
			((SegmentInstance) seg).populateCriteriaInXML();
		}
		// By this point both populate calls have stored their output, the criteria call having
		// parsed the XML the segments call wrote, so the saved string holds both rebuilt lists.
		final Asset asset = (Asset) seg;
		final int res = asset.Save(this.csHandle);

		if (0 != res) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}

	}

	@Override
	public void update(final List<ISegment> segs) throws EngageException {
		for (final ISegment seg : segs) {
			// Saves one segment at a time and stops at the first failure; earlier segments stay
			// saved.
			this.update(seg);
		}

	}

	@Override
	public void update(final Long objectId, final String xml)
			throws EngageException {
		final SegmentInstance segment = (SegmentInstance) this
				.readById(objectId);
		// setSegmentXML parses the XML and resolves every reference, so malformed XML or a missing
		// nested segment throws before Save runs.
		segment.setSegmentXML(xml);
		// The cast goes through Object because SegmentInstance is declared here only by its own
		// type; Save's non-zero result is treated as failure.
		final int res = ((Asset) (Object) segment).Save(this.csHandle);
		if (0 != res) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}
	}

	@Override
	public ISegment readById(final Long uid) throws EngageException {
		// Loads by id under this manager's asset type; unlike readByName, the stored rule XML
		// value is left as it is.
		final Asset segment = (Asset) Asset.Load(this.csHandle, uid, null, false, this
				.getAssetTypeName(), new Integer(-1),
				1);

		if (segment == null) {
			throw new EngageException(EngageUtil.getErrorMessage(this.csHandle));
		}
		// New or "VO"-status assets are reported as not found, the same way readByName reports
		// them.
		if (segment.isNew() || segment.Get("status").equals("VO")) {
			throw new NotFoundException("Segment not found, id = '" + uid + "'");
		}

		return (ISegment) segment;
	}

	@Override
	public List<ISegment> readByIds(final List<Long> uids)
			throws EngageException {

		final List<ISegment> segments = new ArrayList<ISegment>();
		// Loads ids in order, loading a duplicate id again and keeping both copies, and stops at
		// the first id that cannot be loaded.
		for (final Long uid : uids) {
			segments.add(this.readById(uid));
		}
		return segments;
	}

	@Override
	public int getMatchingVisitorsCount(final String segName)
			throws EngageException {

		// TODO return the visitors matching for a particular segment name.

		return 0;
	}
}
