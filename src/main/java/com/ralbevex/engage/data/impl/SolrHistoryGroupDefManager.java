/*
 * Abstract IHistoryGroupDefManager with no members; concrete subclasses implement every interface
 * method.
 */
package com.ralbevex.engage.data.impl;

import com.ralbevex.engage.data.IHistoryGroupDefManager;

public abstract class SolrHistoryGroupDefManager implements IHistoryGroupDefManager {
}
