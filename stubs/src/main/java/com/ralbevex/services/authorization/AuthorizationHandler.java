// Stand-in for the maker's services AuthorizationHandler: the check a service function runs before acting on objects of type T; the services manager that looks it up hands itself in.
package com.ralbevex.services.authorization;

public interface AuthorizationHandler<T> {

	void setManager(Object manager);
}
