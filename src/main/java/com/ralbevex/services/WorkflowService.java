package com.ralbevex.services;

/**
 * The workflow service of the UI services; the services manager that hands it out sets itself in.
 */
public interface WorkflowService {

	void setManager(ServicesManager manager);
}
