package com.ralbevex.engage.recommendation;

/**
 * 
 * represents template based list<br>
 * means a CS template will be called
 * and the result of this call is used for the recommendation.<br>
 * The template also specifies the context for which the template
 * will be executed
 *
 */
public class TemplateBasedList extends RecommendationList {

	private Long templateId;
	
	public TemplateBasedList(Long templateId){
		// Only the template id is stored; calling the template and using its result happen outside
		// this class.
		super(ListTypeEnum.TEMPLATE_BASED);
		
		this.templateId = templateId;
	}
	
	public Long getTemplateId(){
		return this.templateId;
	}
}
