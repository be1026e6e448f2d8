// Stand-in for the maker's services AuthorizationHandler: the check a service function runs before acting on objects of type T; the project only looks it up by name.
package com.ralbevex.services.authorization;

public interface AuthorizationHandler<T> {
}
