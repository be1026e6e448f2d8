package com.ralbevex.services;

/**
 * The search service of the UI services; the services manager that hands it out sets itself in.
 */
public interface SearchService {

	void setManager(ServicesManager manager);
}
