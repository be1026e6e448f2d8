/*
 * Uses the EngageSession managers, and EngageManagerImpl directly, to test several rules. These
 * are value constraints on an attribute definition as its type changes, segment criteria built as
 * SegmentXML objects and read back through setSegmentXML, history counts and sums over windows of
 * time, and the count and exclusions of assets recommended by definePicks. define creates a
 * definition through the named manager and sets its type on the object only; callers that need the
 * type stored run the manager's update.
 */
package com.ralbevex.engage.recommendation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import com.ralbevex.engage.EngageSession;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.data.AttributeTypeEnum;
import com.ralbevex.engage.data.AttributeValueEnumerationConstraint;
import com.ralbevex.engage.data.AttributeValueRangeConstraint;
import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.data.impl.AttributeDefInstance;
import com.ralbevex.engage.recommendation.HistoryAggregation;
import com.ralbevex.engage.recommendation.HistoryAggregationCriteria;
import com.ralbevex.engage.recommendation.HistoryAggregationOperationEnum;
import com.ralbevex.engage.recommendation.IRecommendation;
import com.ralbevex.engage.recommendation.LogicalOperatorEnum;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.RelatedItemsList;
import com.ralbevex.engage.recommendation.SegmentCriteria;
import com.ralbevex.engage2.EngageManagerImpl;
import com.ralbevex.engage2.VisitorContextImpl;

/**
 * The rules the engage job rests on: attribute value constraints as the definitions keep them, segment
 * criteria (scalar and history aggregation) through their XML, the bounds of history
 * aggregation on the visitor, and the exclusions and count of what is recommended.
 */
public class EngageRulesTest extends EngageSession {

	private IAttributeDef define(String manager, String name, AttributeTypeEnum type) {
		run(name + "=@" + manager + "#create " + name);
		IAttributeDef def = (IAttributeDef) ics.GetObj(name);
		def.setType(type);
		return def;
	}

	@Test
	public void constraintsKeepTheirKindAndBoundsByType() {
		AttributeDefInstance level = (AttributeDefInstance) define("sm", "level", AttributeTypeEnum.INT);
		// A lower bound given as the text low reads back as 0 for an INT definition, while 10
		// stays 10. Changing the type to FLOAT turns the upper bound into 10.0, and STRING drops
		// the range constraint.
		level.setValueConstraint(new AttributeValueRangeConstraint("low", 10));
		AttributeValueRangeConstraint range = (AttributeValueRangeConstraint) level.getValueConstraint();
		assertEquals(Arrays.asList(0, 10), Arrays.asList(range.getLowerValue(), range.getUpperValue()));
		level.setType(AttributeTypeEnum.FLOAT);
		assertEquals(10.0, ((AttributeValueRangeConstraint) level.getValueConstraint()).getUpperValue());
		level.setType(AttributeTypeEnum.STRING);
		assertNull(level.getValueConstraint());

		AttributeValueEnumerationConstraint values = new AttributeValueEnumerationConstraint();
		// A line break inside a legal value is kept as a space, so b\nc reads back as b c.
		values.getLegalValues().addAll(Arrays.asList("a", "b\nc"));
		level.setValueConstraint(values);
		assertEquals(Arrays.asList("a", "b c"), ((AttributeValueEnumerationConstraint) level.getValueConstraint()).getLegalValues());
	}

	@Test
	public void segmentCriteriaKeepTheirOperatorsThroughTheXml() throws Exception {
		IAttributeDef gender = define("sm", "gender", AttributeTypeEnum.STRING);
		// gender is saved with its STRING type; price and the purchases group supply the ids that
		// the history criterion refers to.
		run("@sm#update @gender", "@hm#create price", "price=@hm#readByName price", "g=@gm#create purchases");
		Long price = ((IAttributeDef) ics.GetObj("price")).getObjectId();
		Long group = ((IHistoryGroupDef) ics.GetObj("g")).getObjectId();
		HistoryAggregationFilterXML filter = new HistoryAggregationFilterXML();
		// The filter window runs from 1000 to 2000 ms after the epoch and takes only records whose
		// price is over 10.
		filter.setStartTime(new Date(1000L));
		filter.setEndTime(new Date(2000L));
		filter.getAggregationCriteriaXMLs().add(new HistoryAggregationCriteriaXML(ComparisonOperationEnum.GREATER_THEN,
				new HistoryAttributeXMLRef(price), "10"));
		// DISJUNSTION is the enum's own spelling. The segment holds a scalar criterion, gender
		// EQUALS F, and a history criterion, COUNT of price in purchases at least 2.
		SegmentXML xml = new SegmentXML(LogicalOperatorEnum.DISJUNSTION);
		xml.getSegmentCriteriaXMLs().add(new SegmentCriteriaXML(new ScalarAttributeXMLRef(gender.getObjectId()),
				ComparisonOperationEnum.EQUALS, "F"));
		xml.getSegmentCriteriaXMLs().add(new SegmentCriteriaXML(new HistoryAggregationXML(new HistoryAttributeXMLRef(price),
				new HistoryGroupXMLRef(group), filter, HistoryAggregationOperationEnum.COUNT),
				ComparisonOperationEnum.GREATER_THEN_EQUAL_TO, "2"));
		run("seg=@sg#create often");
		SegmentInstance seg = (SegmentInstance) ics.GetObj("seg");
		// setSegmentXML parses the XML and resolves each id to its definition, which is why names
		// can be read back below.
		seg.setSegmentXML(SegmentInstance.toXML(xml));

		SegmentCriteria byGender = seg.getSegmentCriteria().get(0);
		assertEquals("gender EQUALS F", byGender.getScalarAttributeDef().getName() + " " + byGender.getComparisonOperation()
				+ " " + byGender.getValue());
		HistoryAggregation count = seg.getSegmentCriteria().get(1).getHistoryAggregation();
		HistoryAggregationCriteria inner = count.getHistoryAggregationFilter().getAggregationCriteria().get(0);
		// Expected: operator COUNT, group purchases, window 1000-2000, then the inner criterion
		// price GREATER_THEN 10.
		assertEquals("COUNT purchases 1000-2000 price GREATER_THEN 10", count.getAggregationOperator() + " "
				+ count.getHistoryGroupDef().getName() + " " + count.getHistoryAggregationFilter().getStartTime().getTime() + "-"
				+ count.getHistoryAggregationFilter().getEndTime().getTime() + " " + inner.getHistoryAttributeDef().getName()
				+ " " + inner.getComparisonOperator() + " " + inner.getValue());

		// populateCriteriaInXML rebuilds a SegmentXML from the resolved criteria. Serialized and
		// parsed again, it keeps the disjunction and both the outer and the inner operator.
		SegmentXML back = SegmentInstance.fromXML(SegmentInstance.toXML(seg.populateCriteriaInXML()));
		assertEquals(LogicalOperatorEnum.DISJUNSTION, back.getLogicalOperation());
		assertEquals(ComparisonOperationEnum.GREATER_THEN_EQUAL_TO, back.getSegmentCriteriaXMLs().get(1).getComparisonOperation());
		assertEquals(ComparisonOperationEnum.GREATER_THEN, back.getSegmentCriteriaXMLs().get(1).getHistoryAggregationXML()
				.getHistoryAggregationFilterXML().getAggregationCriteriaXMLs().get(0).getComparisonOperator());
	}

	@Test
	public void aCriterionOnAMissingAttributeFailsTheSegment() throws Exception {
		SegmentXML xml = new SegmentXML(LogicalOperatorEnum.CONJUNCTION);
		// No attribute with id 999 was defined, so an EngageException from setSegmentXML is the
		// expected outcome; fail's AssertionError is not caught.
		xml.getSegmentCriteriaXMLs().add(new SegmentCriteriaXML(new ScalarAttributeXMLRef(999L), ComparisonOperationEnum.LIKE, "x"));
		run("seg=@sg#create nobody");
		try {
			((SegmentInstance) ics.GetObj("seg")).setSegmentXML(SegmentInstance.toXML(xml));
			fail("a criterion on attribute 999 was taken");
		} catch (EngageException e) {
			// the definition can't be read, so the segment takes no criteria
		}
	}

	@Test
	public void historyIsAggregatedOverTheGivenTimesOrAllWhenNoneAreGiven() throws Exception {
		// The visitor is made directly, without the runner, and two visits records hold pages 3
		// and 4.
		VisitorContextImpl visitor = (VisitorContextImpl) new EngageManagerImpl(ics).getVisitorContext("carol");
		visitor.setHistoryAttribute("visits", Collections.singletonMap("pages", "3"));
		visitor.setHistoryAttribute("visits", Collections.singletonMap("pages", "4"));
		// later is a minute ahead, so a window starting there includes neither record.
		long later = System.currentTimeMillis() + 60000;
		// Count over -1 and 0 takes both records, giving 2; from later it is 0, and from 0 to 1 ms
		// it is 0. Likewise the sum over -1 and 0 is 3+4=7.0, and from later with end -1 it is
		// 0.0.
		assertEquals(Arrays.asList(2, 0, 0), Arrays.asList(visitor.getHistoryCount("visits", -1, 0),
				visitor.getHistoryCount("visits", later, 0), visitor.getHistoryCount("visits", 0, 1)));
		assertEquals(7.0, visitor.getHistorySum("visits", "pages", -1, 0), 0);
		assertEquals(0.0, visitor.getHistorySum("visits", "pages", later, -1), 0);
	}

	@Test
	public void recommendationsLeaveOutTheExcludedAssetsAndStopAtTheMaxCount() {
		definePicks();
		// With max count 1 and gender's id excluded, the name order zip, gender, city drops gender
		// and stops after zip, giving zip=30.
		run("em=com.ralbevex.engage2.EngageManagerImpl#new", "v=@em#getVisitorContext dave", "idg=@gender#getId",
				"r=@em#getRecommendedAssets @v picks 1 @idg");
		assertEquals("zip=30", picked("r"));
	}

	@Test
	public void aCountWithNoAttributeKeepsTheAttributeOfItsFilterWhenSaved() throws Exception {
		// The aggregation names no history attribute, only the group, while its filter's criterion
		// names price.
		run("@hm#create price", "price=@hm#readByName price", "g=@gm#create purchases", "seg=@sg#create buyers");
		Long price = ((IAttributeDef) ics.GetObj("price")).getObjectId();
		HistoryAggregationFilterXML filter = new HistoryAggregationFilterXML();
		filter.getAggregationCriteriaXMLs().add(new HistoryAggregationCriteriaXML(ComparisonOperationEnum.GREATER_THEN,
				new HistoryAttributeXMLRef(price), "10"));
		SegmentXML xml = new SegmentXML(LogicalOperatorEnum.CONJUNCTION);
		xml.getSegmentCriteriaXMLs().add(new SegmentCriteriaXML(new HistoryAggregationXML(null, new HistoryGroupXMLRef(
				((IHistoryGroupDef) ics.GetObj("g")).getObjectId()), filter, HistoryAggregationOperationEnum.COUNT),
				ComparisonOperationEnum.GREATER_THEN_EQUAL_TO, "2"));
		SegmentInstance seg = (SegmentInstance) ics.GetObj("seg");
		seg.setSegmentXML(SegmentInstance.toXML(xml));
		// The update ends at errno -12018 as in the job test. The segment's stored XML is then
		// parsed, and its filter criterion still refers to price.
		run("@sg#update @seg");
		assertEquals(-12018, ics.GetErrno());
		assertEquals(price, SegmentInstance.fromXML(seg.getSegmentXML()).getSegmentCriteriaXMLs().get(0).getHistoryAggregationXML()
				.getHistoryAggregationFilterXML().getAggregationCriteriaXMLs().get(0).getHistoryAttributeRef().getObjectId());
	}

	@Test
	public void aRelatedItemsRuleIsSavedAndReadBack() {
		// A related items list under the association accessories forms the rule for segment 77;
		// after update and read it is the first entry of getRules.
		run("rec=@rm#create related", "@rec#set eg_type personal", "@rec#setAssetLevel INTACT", "@rec#set eg_defaultrating 50",
				"rules=@rec#getAllRules", "ri=com.ralbevex.engage.recommendation.RelatedItemsList#new accessories",
				"rule=com.ralbevex.engage.recommendation.RecommendationRule#new 77 @ri", "@rules#add @rule",
				"@rm#update @rec", "r=@rm#readByName related");
		RecommendationRule rule = ((IRecommendation) ics.GetObj("r")).getRules().get(0);
		assertEquals("77 accessories", rule.getSegmentId() + " " + ((RelatedItemsList) rule.getRecommendationList()).getAssociationName());
	}

	@Test
	public void theDefaultListIsKeptWhenTheRulesWereReadBeforeASave() {
		definePicks();
		// getRules is read before the update. The recommended assets still carry the default
		// list's ratings, zip=30 gender=90 city=70, as they do without that read.
		run("x=@rec#getRules", "@rm#update @rec", "em=com.ralbevex.engage2.EngageManagerImpl#new",
				"v=@em#getVisitorContext erin", "r=@em#getRecommendedAssets @v picks 10 null");
		assertEquals("zip=30 gender=90 city=70", picked("r"));
	}
}
