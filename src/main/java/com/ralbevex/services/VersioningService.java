package com.ralbevex.services;

/**
 * The versioning service of the UI services; the services manager that hands it out sets itself in.
 */
public interface VersioningService {

	void setManager(ServicesManager manager);
}
