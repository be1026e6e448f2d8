package com.ralbevex.services;

/**
 * The approval service of the UI services; the services manager that hands it out sets itself in.
 */
public interface ApprovalService {

	void setManager(ServicesManager manager);
}
