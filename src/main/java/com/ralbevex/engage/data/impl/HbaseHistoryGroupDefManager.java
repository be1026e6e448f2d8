/*
 * Declares an abstract history group definition manager with no members.
 */
package com.ralbevex.engage.data.impl;

import com.ralbevex.engage.data.IHistoryGroupDefManager;

public abstract class HbaseHistoryGroupDefManager implements IHistoryGroupDefManager {}
