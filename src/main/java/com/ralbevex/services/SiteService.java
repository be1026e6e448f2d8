package com.ralbevex.services;

/**
 * The site service of the UI services; the services manager that hands it out sets itself in.
 */
public interface SiteService {

	void setManager(ServicesManager manager);
}
