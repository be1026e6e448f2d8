/*
 * Wraps another search engine so that indexing and searching run under locks from the lock
 * manager, while configuration setters pass straight through. index takes a write lock named after
 * the index source, and search takes read locks on every named source; each is released in a
 * finally block after the delegated call. Each lock and unlock gets a fresh ICS from Factory.newCS
 * and a lock manager from it, and lock manager failures are rethrown as SearchEngineException.
 */
package com.ralbevex.search.engine;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import java.util.List;

public final class SearchEngineLockWrapper implements SearchEngine  {
    
    private SearchEngine _eng;
    
    public SearchEngineLockWrapper (SearchEngine eng) {
        _eng = eng;
    }
    
    public void index(IndexSource source) throws SearchEngineException {
        // Indexing is locked per source: the source's name is the write lock's name.
        String lockName = source.getName();
        try {
            _enterWriteLock(_getIcs(), lockName);
            _eng.index (source);
        } finally {
            _leaveWriteLock(_getIcs(), lockName);
        }
    }
    
    public SearchResult<ResultRow> search(List<String> sourceNames, 
        QueryExpression q)
        throws SearchEngineException {
        SearchResult<ResultRow> ret = null;
        try {
            // All requested sources are read-locked in one enterLocks call, and the same names are
            // released together afterwards.
            _enterReadLock (_getIcs(), sourceNames);
            ret = _eng.search(sourceNames, q);
        } finally {
            _leaveReadLock (_getIcs(), sourceNames);
        }
        return ret;
    }
    
    /**
     * Configuration calls delegate without taking any lock.
     */
    public void setIndexSourceConfig(IndexSourceConfig config) {
        _eng.setIndexSourceConfig(config);
    }
    
    public void setQueryConverter(QueryConverter qc) {
        _eng.setQueryConverter(qc);
    }
    
    public void setMetadata(SearchEngineMetadata metadata) {
        _eng.setMetadata(metadata);
    }
    
    private void _leaveReadLock(ICS ics, List<String> lockNames) 
        throws SearchEngineException {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            // The names are turned into an array for the lock manager; both read-lock calls pass
            // null as the second argument.
            String [] readLocks = lockNames.toArray(new String[0]);
            lockMgr.leaveLocks(readLocks, null);
        } catch (AssetException e) {
            throw new SearchEngineException (e);
        }
    }
    private void _enterReadLock(ICS ics, List<String> lockNames) 
        throws SearchEngineException {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            String [] readLocks = lockNames.toArray(new String[0]);
            lockMgr.enterLocks(readLocks, null);
        } catch (AssetException e) {
            throw new SearchEngineException (e);
        }
    }
    private void _enterWriteLock(ICS ics, String lockName)
        throws SearchEngineException {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.enterWriteLock(lockName);
        } catch (AssetException e) {
            throw new SearchEngineException (e);
        }
    }

    private void _leaveWriteLock (ICS ics, String lockName)
        throws SearchEngineException {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.leaveWriteLock(lockName);
        } catch (AssetException e) {
            throw new SearchEngineException (e);
        }
    }

    /**
     * Creates a new ICS on each call, so entering and leaving a lock use separate ICS instances; a
     * creation failure becomes SearchEngineException.
     */
    private ICS _getIcs () throws SearchEngineException {
        try {
            return Factory.newCS();
        } catch (Exception e) {
            throw new SearchEngineException (e);
        }
    }
}
