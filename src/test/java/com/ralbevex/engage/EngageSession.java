package com.ralbevex.engage;

import java.util.List;

import org.junit.Before;

import com.ralbevex.RunnerSession;
import com.ralbevex.assetapi.data.RecommendedAssetId;
import com.ralbevex.engage.data.IAttributeDef;

/**
 * A runner's session on a new home with the engage asset types installed as the host's installer
 * does: the type's row, then its manager's tables; the managers are the session objects sm, hm, gm,
 * rm and sg.
 */
public abstract class EngageSession extends RunnerSession {

	@Before
	public void installTypes() throws Exception {
		run("com.zalralix.xcelerate.asset.AssetType#Install null null null false", "assetpublication.Install",
				"embeddedreferencetable.Install", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1112",
				"eng=com.ralbevex.engage.EngageEngineFactory#getEngine");
		install("ScalarAttr", "sm=@eng#getScalarAttributeDefManager x");
		install("HistoryAttr", "hm=@eng#getHistoryAttributeDefManager x");
		install("HistoryGroup", "gm=@eng#getHistoryGroupDefManager x");
		install("Recommendation", "rm=@eng#getRecommendationManager");
		install("Segment", "sg=@eng#getSegmentManager");
	}

	// The asset type's row, then its manager's tables.
	protected void install(String type, String manager) {
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype " + type,
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set description " + type,
				"@t#Set plural " + type + "s", "@t#Set usesearchindex 0", "@t#Save", manager, "v=java.util.Vector#new",
				"@" + manager.substring(0, manager.indexOf('=')) + "#install @v null null false");
	}

	// Scalar attributes gender, zip and city, and the recommendation picks: sorted by name, descending;
	// its default list rates them 90, 30 and 70, its rule for segment 77 rates zip 99.
	protected void definePicks() {
		run("gender=@sm#create gender", "zip=@sm#create zip", "city=@sm#create city", "rec=@rm#create picks",
				"@rec#set eg_type personal", "@rec#setAssetLevel INTACT", "@rec#set eg_defaultrating 50",
				"@rm#update @rec", "srt=@rec#getSortSpecification",
				"so=com.ralbevex.engage.recommendation.AssetSort#new ScalarAttr name DESC", "@srt#add @so",
				"lst=com.zalralix.xcelerate.asset.AssetIdImpl#new Collection 1001",
				"sl=com.ralbevex.engage.recommendation.StaticList#new @lst items", "rules=@rec#getAllRules",
				"rule=com.ralbevex.engage.recommendation.RecommendationRule#new 0 @sl", "@rules#add @rule",
				"dl=com.ralbevex.engage.recommendation.DynamicQueryList#new \"name > a\"",
				"rule=com.ralbevex.engage.recommendation.RecommendationRule#new 77 @dl", "@rules#add @rule");
		rate("sl", "gender", 90);
		rate("sl", "zip", 30);
		rate("sl", "city", 70);
		rate("dl", "zip", 99);
		run("@rm#update @rec");
	}

	private void rate(String list, String asset, int rating) {
		run("ro=@" + list + "#getRatingOverrides", "id=@" + asset + "#getId", "n=java.lang.Integer#valueOf " + rating,
				"@ro#put @id @n");
	}

	// The recommended assets of the session object var as name=rating, by the names of their ScalarAttr definitions.
	@SuppressWarnings("unchecked")
	protected String picked(String var) {
		StringBuilder sb = new StringBuilder();
		for (RecommendedAssetId a : (List<RecommendedAssetId>) ics.GetObj(var)) {
			run("n=@sm#readById " + a.getId());
			sb.append(((IAttributeDef) ics.GetObj("n")).getName()).append('=').append(a.getRating()).append(' ');
		}
		return sb.toString().trim();
	}
}
