// Stand-in for the host's security ActionEnum: the actions a privilege grants. The project names
// none; the host hands one in with each check (the runner by name).
package com.ralbevex.cs.core.security;

public enum ActionEnum {
	READ, CREATE, UPDATE, DELETE
}
