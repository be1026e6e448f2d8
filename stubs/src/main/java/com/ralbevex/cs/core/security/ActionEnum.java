// Stand-in for the host's security ActionEnum: the actions a privilege grants. No action is named
// anywhere in the project, so none is written here.
package com.ralbevex.cs.core.security;

public enum ActionEnum {
}
