package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.OutputCollector;

import java.util.ArrayList;

/**
 * Default implementation of the OutputCollector
 * interface. Using list as data structure.
 */
public class OutputCollectorImpl<T> extends ArrayList<T> implements OutputCollector<T> {
}
