package com.ralbevex.services;

/**
 * The template service of the UI services; the services manager that hands it out sets itself in.
 */
public interface TemplateService {

	void setManager(ServicesManager manager);
}
