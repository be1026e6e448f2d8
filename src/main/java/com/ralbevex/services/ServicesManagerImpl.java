/*
 * Hands out UI service objects looked up by name from one Spring bean factory, which is built from
 * the classpath file UIServices.xml when the class loads and is shared by every instance. Each
 * service getter asks for the bean under a fixed name, typed to the interface it returns. It then
 * calls setManager(this) on the bean before returning it, so the service can reach this manager
 * and, through it, the ICS stored by setICS. Authorization handlers are looked up by a
 * caller-supplied function name, and that lookup returns null instead of failing when no bean has
 * that name.
 */
package com.ralbevex.services;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.services.authorization.AuthorizationHandler;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public final class ServicesManagerImpl implements ServicesManager {

	private static final String AUTHORIZATION_SERVICE = "authorizationService";
	private static final String SITE_SERVICE = "siteService";
	private static final String ASSET_SERVICE = "assetService";
	private static final String SEARCH_SERVICE = "searchService";
	private static final String VERSIONING_SERVICE = "versioningService";
	private static final String APPROVAL_SERVICE = "approvalService";
	private static final String TREE_SERVICE = "treeService";
	private static final String TEMPLATE_SERVICE = "templateService";
	private static final String WORKFLOW_SERVICE = "workflowService";

	/**
	 * Loaded eagerly in the static initializer, so if UIServices.xml is missing or invalid the
	 * class fails to initialize and no getter can run.
	 */
	static final BeanFactory beanFactory = new XmlBeanFactory(new ClassPathResource("UIServices.xml"));
	
	/**
	 * Null until setICS is called; only stored and handed back, never read elsewhere in this
	 * class.
	 */
	private ICS ics;
	
	@Deprecated
	public void setICS(ICS ics) {
		this.ics = ics;
	}
	

	@Deprecated
	public ICS getICS() {
		return ics;
	}

	@Override
	public AssetService getAssetService() {
		final AssetService assetService = getBean(ASSET_SERVICE, AssetService.class);
		// The manager is wired after lookup on every call, so a bean the factory shares between
		// calls has its manager reset to whichever instance asked last.
		assetService.setManager(this);		
		return assetService;
	}

	public SearchService getSearchService() {
		final SearchService searchService = getBean(SEARCH_SERVICE, SearchService.class);
		searchService.setManager(this);		
		return searchService;
	
	}

	public SiteService getSiteService() {
		final SiteService siteService=getBean(SITE_SERVICE, SiteService.class);
		siteService.setManager(this);
		return siteService;
	 }

	public VersioningService getVersioningService() {
		final VersioningService versioningService=getBean( VERSIONING_SERVICE, VersioningService.class);
		versioningService.setManager(this);
		return versioningService;

	}

	public ApprovalService getApprovalService() {
		final ApprovalService approvalService=getBean(APPROVAL_SERVICE,ApprovalService.class);
		approvalService.setManager(this);
		return approvalService;
	}

	public AuthorizationService getAuthorizationService() {
		final AuthorizationService authorizationService=getBean(AUTHORIZATION_SERVICE,AuthorizationService.class);
		authorizationService.setManager(this);
		return authorizationService;
	}

	public TreeService getTreeService() {
		final TreeService treeService=getBean(TREE_SERVICE,TreeService.class);
		treeService.setManager(this);
		return treeService;
	}

	public TemplateService getTemplateService() {
		final TemplateService templateService=getBean(TEMPLATE_SERVICE,TemplateService.class);
		templateService.setManager(this);
		return templateService;
	}

	public WorkflowService getWorkflowService() {
		final WorkflowService workflowService=getBean(WORKFLOW_SERVICE,WorkflowService.class);
		workflowService.setManager(this);
		return workflowService;
	}

    @SuppressWarnings("unchecked")
    public <T> AuthorizationHandler<T> getAuthorizationHandler(Class<T> klass, String function) {
        // Checking first turns an unknown function name into a null result; getBean alone would
        // throw for a missing bean.
        if(!beanFactory.containsBean(function))
            return null;
        // Only the raw AuthorizationHandler type can be checked at runtime, so T is never verified
        // and klass is not read; it only fixes T for the caller.
        final AuthorizationHandler<T> auth=getBean(function, AuthorizationHandler.class);
        auth.setManager(this);
        return auth;
    }

    /**
     * Same lookup with T fixed to Object, for callers that don't need a typed handler.
     */
    public AuthorizationHandler<Object> getAuthorizationHandler(String function) {
        return getAuthorizationHandler(Object.class,function);
    }

    /**
     * Throws a Spring BeansException if no bean has this name or the bean is not assignable to
     * klass.
     */
    private <T> T getBean(String beanName, Class<T> klass) {
		return beanFactory.getBean(beanName, klass);
	}
}
