// Stand-in for the host's com.ralbevex.cs.core.realtime.OutputCollector: collects the output of a
// publishing step; the project implements it.
package com.ralbevex.cs.core.realtime;

public interface OutputCollector<T> {
}
