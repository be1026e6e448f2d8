package com.ralbevex.services;

/**
 * The tree service of the UI services; the services manager that hands it out sets itself in.
 */
public interface TreeService {

	void setManager(ServicesManager manager);
}
