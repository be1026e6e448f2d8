package com.ralbevex.services;

/**
 * The authorization service of the UI services; the services manager that hands it out sets itself in.
 */
public interface AuthorizationService {

	void setManager(ServicesManager manager);
}
