/*
 * Runs on an EngageSession, where sm, hm, gm, rm and sg are the scalar attribute, history
 * attribute, history group, recommendation and segment managers. The first test defines an age
 * attribute with a range, a purchases group of two history attributes and two recommendations, and
 * reads each one back. The second sets a segment's XML and saves it up to errno -12018. It then
 * records a visitor's attributes and history, and asks definePicks' recommendation for assets and
 * a rating.
 */
package com.ralbevex.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ralbevex.engage.data.AttributeValueRangeConstraint;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.impl.HistoryGroupDefInstance;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.DynamicQueryList;
import com.ralbevex.engage.recommendation.IRecommendation;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.SegmentCriteria;
import com.ralbevex.engage.recommendation.impl.SegmentInstance;
import com.ralbevex.engage.recommendation.StaticList;

/**
 * Through the runner's session, the engine's managers define attributes, a history definition,
 * a recommendation and a segment (up to the licence check), and the visitor's data and history are
 * recorded and its segments and recommendations asked for.
 */
public class EngageJobTest extends EngageSession {

	@Test
	public void attributesHistoryAndRecommendationsAreDefinedAndReadBack() {
		// gender is created but kept in no variable. age gets type INT and the range 0 to 120, is
		// saved by update, and is read back by name and then by its object id.
		run("@sm#create gender", "age=@sm#create age", "@age#setType INT",
				"c=com.ralbevex.engage.data.AttributeValueRangeConstraint#new 0 120", "@age#setValueConstraint @c",
				"@sm#update @age", "r=@sm#readByName age");
		IAttributeDef age = (IAttributeDef) ics.GetObj("r");
		assertEquals("120", ((AttributeValueRangeConstraint) age.getValueConstraint()).getUpperValue().toString());
		run("r=@sm#readById " + age.getObjectId());
		assertEquals("age", ((IAttributeDef) ics.GetObj("r")).getName());

		// Both history attributes are added to the group's attribute list before the update, so
		// the group read back holds two ids.
		run("@hm#create product", "product=@hm#readByName product", "@hm#create price", "price=@hm#readByName price",
				"grp=@gm#create purchases", "ga=@grp#getHistoryAttributes", "@ga#add @product", "@ga#add @price",
				"@gm#update @grp", "r=@gm#readByName purchases");
		assertEquals(2, ((HistoryGroupDefInstance) ics.GetObj("r")).getAttrIds().size());

		// offers is saved once before its sort and rules are added, and again after them. The rule
		// for segment 0 carries the static list, which reads back as the default list, so
		// getRules' first entry is the segment 77 rule with the dynamic query.
		run("rec=@rm#create offers", "@rec#set eg_type personal", "@rec#setAssetLevel INTACT",
				"@rec#set eg_defaultrating 50", "@rm#update @rec", "srt=@rec#getSortSpecification",
				"so=com.ralbevex.engage.recommendation.AssetSort#new Product_C price DESC", "@srt#add @so",
				"lst=com.zalralix.xcelerate.asset.AssetIdImpl#new Collection 1001",
				"sl=com.ralbevex.engage.recommendation.StaticList#new @lst items",
				"item=com.zalralix.xcelerate.asset.AssetIdImpl#new Product_C 2002", "n=java.lang.Integer#valueOf 80",
				"ro=@sl#getRatingOverrides", "@ro#put @item @n",
				"dl=com.ralbevex.engage.recommendation.DynamicQueryList#new \"price > 10\"", "rules=@rec#getAllRules",
				"rule=com.ralbevex.engage.recommendation.RecommendationRule#new 0 @sl", "@rules#add @rule",
				"rule=com.ralbevex.engage.recommendation.RecommendationRule#new 77 @dl", "@rules#add @rule",
				"@rm#update @rec", "r=@rm#readByName offers");
		IRecommendation rec = (IRecommendation) ics.GetObj("r");
		AssetSort sort = rec.getSortSpecification().get(0);
		assertEquals("price " + "DESC", sort.getAttributeName() + " " + sort.getDir().getName());
		StaticList list = (StaticList) rec.getDefaultList();
		// The rating overrides map prints as {Product_C:2002=80}, with the item id in type:id
		// form.
		assertEquals("Collection:1001 {Product_C:2002=80}", list.getListId() + " " + list.getRatingOverrides());
		RecommendationRule rule = rec.getRules().get(0);
		assertEquals("77 price > 10", rule.getSegmentId() + " " + ((DynamicQueryList) rule.getRecommendationList()).getQuery());

		// built and saved once, a recommendation keeps its sort and lists
		run("one=@rm#create", "@one#setName once", "@one#set eg_type personal", "@one#setAssetLevel INTACT",
				"@one#set eg_defaultrating 50", "srt=@one#getSortSpecification", "@srt#add @so",
				"rules=@one#getAllRules", "rule=com.ralbevex.engage.recommendation.RecommendationRule#new 0 @sl",
				"@rules#add @rule", "@one#Save", "r=@rm#readByName once");
		// This recommendation is named with setName and saved by its own Save rather than by
		// rm#update.
		rec = (IRecommendation) ics.GetObj("r");
		assertEquals("price Collection:1001 {Product_C:2002=80}", rec.getSortSpecification().get(0).getAttributeName()
				+ " " + ((StaticList) rec.getDefaultList()).getListId() + " " + rec.getDefaultList().getRatingOverrides());
	}

	@Test
	public void aSegmentIsDefinedUpToTheLicenceCheckAndTheVisitorIsRecordedAndRecommended() throws Exception {
		run("age=@sm#create age", "@age#setType INT",
				"c=com.ralbevex.engage.data.AttributeValueRangeConstraint#new 0 120", "@age#setValueConstraint @c",
				"@sm#update @age", "seg=@sg#create young");
		// The segment XML refers to age by its object id, with one LESS_THEN criterion on the text
		// 30 under a conjunction.
		Long age = ((IAttributeDef) ics.GetObj("age")).getObjectId();
		SegmentInstance seg = (SegmentInstance) ics.GetObj("seg");
		seg.setSegmentXML("<segment logicalOperator='CONJUNCTION'><segmentCriteria comparisonOperator='LESS_THEN'>"
				+ "<scalarAttributeRef id='" + age + "'/><value class='string'>30</value></segmentCriteria></segment>");
		// setSegmentXML resolves the id back to the age definition, so the criterion's attribute
		// id equals age.
		SegmentCriteria criteria = seg.getSegmentCriteria().get(0);
		assertEquals(age, criteria.getScalarAttributeDef().getObjectId());
		assertEquals("LESS_THEN 30", criteria.getComparisonOperation() + " " + criteria.getValue());
		run("r=@sg#update @seg");
		// The update is expected to end with errno -12018 rather than 0; the failure message is
		// the runner's text.
		assertTrue(runner.toString(), ics.GetErrno() == -12018);

		// age is set to 25 and then to 130, which is outside 0 to 120, and it reads back 25. Two
		// purchases priced 40 and 15.5 give count 2 and sum 55.5 over -1 and 0. getSegmentsFor
		// returns an empty list, so g prints [].
		run("em=com.ralbevex.engage2.EngageManagerImpl#new", "v=@em#getVisitorContext alice", "@v#setAttribute age 25",
				"@v#setAttribute age 130", "a=@v#getAttribute age",
				"@v#setHistoryAttribute purchases product=shoes price=40",
				"@v#setHistoryAttribute purchases product=hat price=15.5", "n=@v#getHistoryCount purchases -1 0",
				"s=@v#getHistorySum purchases price -1 0", "g=@em#getSegmentsFor @v");
		assertEquals("25 2 55.5 []", ics.GetObj("a") + " " + ics.GetObj("n") + " " + ics.GetObj("s") + " " + ics.GetObj("g"));

		definePicks();
		// With max count 10 and no exclusion, the assets come in name order descending, zip,
		// gender, city, each with its default-list rating. The segment 77 rule's zip rating of 99
		// does not show, since alice is in no segment.
		run("r=@em#getRecommendedAssets @v picks 10 null");
		assertEquals("zip=30 gender=90 city=70", picked("r"));
		run("gid=@gender#getId", "e=@em#getEffectiveRating @v @gid null");
		// The effective rating of gender is its override 90, not the default rating 50.
		assertEquals(90, ics.GetObj("e"));
	}
}
