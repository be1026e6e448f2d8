// Stand-in for the host's IndexSourceLocator: finds index sources. Nothing in the project calls
// one through this type, so it declares no member.
package com.ralbevex.cs.core.search.source;

public interface IndexSourceLocator {
}
