package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.search.query.QueryExpressionImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class builds the iterables that points to the dynamic beans of {@link IndexRow}
 * to be indexed.
 * 
 *
 */
public class AssetIndexSourceImpl implements IndexSource {
	private AssetIndexSourceMetadata _metaData;
	private AssetQueue _queue;
	private String name;
	private ICS _ics;
	/**
	 * Zero or below means no limit; _getQueueEntries then asks the queue for -1.
	 */
	private int _dequeueSize=-1;
	
	private List<AssetIdQueueEntry> _new;
	private List<AssetIdQueueEntry> _modified;
	private List<AssetIdQueueEntry> _deleted;
	/**
	 * Set by startIndexing and cleared by endIndexing. The getters start indexing lazily, so only
	 * the first of them dequeues.
	 */
	private boolean _startIndex=false;
	/**
	 * Entries dequeued in the current run. They leave the queue only in endIndexing.
	 */
	private List<AssetIdQueueEntry> entries;
	
	
	private static Log log = LogFactory.getLog("com.ralbevex.xcelerate.search");
	
	public AssetIndexSourceImpl(ICS ics,String name,
			AssetIndexSourceMetadata metadata,
			AssetQueue queue) {
		
		this.name=name;
		_metaData=metadata;
		_queue=queue;
		_ics=ics;
	}
	
	public AssetIndexSourceImpl(ICS ics, String name,
			AssetIndexSourceMetadata metadata, AssetQueue queue,
			int dequeueSize) {
		this.name=name;
		_metaData=metadata;
		_queue=queue;
		_ics=ics;
		_dequeueSize=dequeueSize;
		
	}
	
	/**
	 * This form has no queue, so startIndexing uses only the given lists and getDeleteQuery
	 * returns null.
	 */
	public AssetIndexSourceImpl(ICS ics,String name,AssetIndexSourceMetadata metadata,
			List<AssetIdQueueEntry> _new,
			List<AssetIdQueueEntry> _modified,
			List<AssetIdQueueEntry> _deleted) {
		this.name=name;
		_metaData=metadata;	
		_ics=ics;
		this._new = _new;
		this._modified = _modified;
		this._deleted = _deleted;
	}

	/**
	 * Return the name of the IndexSource
	 * @return String name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * return the iterable of new data to be indexed.
	 * calling this method will also start the indexing process
	 * @return Iterable<IndexRow>
	 * @throws IndexSourceException
	 */
	public Iterable<IndexRow> getNew() throws IndexSourceException{
		if (!_startIndex)
			startIndexing();
		return _getData(_new);
	}
	
	/**
	 * returns the iterable of modified data to be indexed
	 * calling this method will also start the indexing process
	 * @return Iterable
	 * @throws IndexSourceException
	 */
	public Iterable<IndexRow> getModified() throws IndexSourceException{
		if (!_startIndex)
			startIndexing();
		return _getData(_modified);
	}
	
	/**
	 * Return the iterable of deleted data to be indexed
	 * calling this method will also start the indexing process
	 * @return Iterable
	 * @throws IndexSourceException
	 */
	public Iterable<IndexRow> getDeleted() throws IndexSourceException{
		if (!_startIndex)
			startIndexing();
		return _getData(_deleted);
	}
	
	/**
	 * Get the QueryExpression that represents the scope of data to be deleted
	 * @return QueryExpression query expression that defines the entries to be 
	 * deleted. If the expression is null, no entries will be deleted.
	 */
	public QueryExpression getDeleteQuery() {
		
		// Only queues whose action is Delete yield a query. A SiteId queue matches siteid and an
		// AssetType queue matches AssetType, plus subtype when set. A null siteid or assettype
		// gives null, so nothing is deleted.
		if (null == _queue || !"Delete".equalsIgnoreCase(_queue.getAction()))
			return null;
		
		
		if ("SiteId".equalsIgnoreCase(_queue.getQueueType())) {
			Long siteid = _queue.getSiteid();
			if (null != siteid) {
				return new QueryExpressionImpl("siteid", Operation.EQUALS,siteid.toString());
			}
		}
		else if ("AssetType".equalsIgnoreCase(_queue.getQueueType())){
			_queue.getSiteid();
			String assettype = _queue.getType();
			String subtype = _queue.getSubtype();
			
			if (null != assettype) {
				QueryExpression assettypeQuery = new QueryExpressionImpl("AssetType", Operation.EQUALS,assettype);
				if (null != subtype){
					assettypeQuery.and("subtype", Operation.EQUALS,subtype);
				}
				
				return assettypeQuery;
			}
		}
		
		return null;
	}
	
	
	/**
	 * sets up all the internal variables to start the indexing operations.
	 * @throws IndexSourceException
	 */
	public void startIndexing() throws IndexSourceException{
		// Null lists become empty lists so _getQueueEntries can add to them and the iterators
		// never get null.
		_new = null == _new?new ArrayList<AssetIdQueueEntry>():_new;
		_modified = null == _modified?new ArrayList<AssetIdQueueEntry>():_modified;
		_deleted = null == _deleted?new ArrayList<AssetIdQueueEntry>():_deleted;
		
		if (null != _queue){
			_getQueueEntries();
			
		}
		
		_startIndex=true;
	}
	
	public void endIndexing(List<IndexRow> failed) {
		_startIndex = false;

		// Every entry dequeued in this run is removed from the queue, except those whose id and
		// AssetType a failed row carries: they stay for the next run. A QueueException is rethrown
		// unchecked.
		if ((_queue != null) && (entries != null) && (!entries.isEmpty())) {
			try {
				for (IndexRow row : null == failed ? new ArrayList<IndexRow>() : failed) {
					IndexData id = null == row ? null : row.getIndexData("id");
					IndexData type = null == row ? null : row.getIndexData("AssetType");
					if (null != id && null != type) {
						for (Iterator<AssetIdQueueEntry> it = entries.iterator(); it.hasNext();) {
							AssetIdQueueEntry entry = it.next();
							if (String.valueOf(entry.getId()).equals(id.getData()) && entry.getType().equals(type.getData()))
								it.remove();
						}
					}
				}
				_queue.removeQueueEntries(entries);
				entries.clear();
			} catch (QueueException qex) {
				throw new RuntimeException(qex);
			}
		}
	}
	
	/**
	 * 
	 * @return the metadata that this is constructed with
	 */
	public IndexSourceMetadata getConfiguration() {
		return _metaData;
	}
	
	private Iterable<IndexRow> _getData(final Iterable<AssetIdQueueEntry> data) {
		return new Iterable<IndexRow>(){
			private Iterator<IndexRow> _iterator;
			
			public Iterator<IndexRow> iterator(){
				// Created once and reused, so a second iterator() call returns the same, possibly
				// exhausted, iterator.
				if (null == _iterator){
					_iterator=new IndexSourceIteratorImpl(_ics,
						data,_metaData);
				}
				
				return _iterator;
			}
		};
	}
	
	private synchronized void _getQueueEntries() {
		try {
			if (_dequeueSize > 0)
				entries=_queue.getQueueEntries(_dequeueSize);
			else {
				entries=_queue.getQueueEntries(-1);
			}
			

			for (AssetIdQueueEntry entry : entries){
				// ADD and UPDATE both go to _modified, never _new, and duplicates (by equals) are
				// skipped. Every other op is appended to _deleted without that check.
				if (entry.getOp().equals(AssetIdQueueEntry.OP_TYPE.ADD)){
					if (!_modified.contains(entry)){
						_modified.add(entry);
					}
				} else if (entry.getOp().equals(AssetIdQueueEntry.OP_TYPE.UPDATE)){
					if (!_modified.contains(entry)){
						_modified.add(entry);
					}		
				} else {
					_deleted.add(entry);
				}
			}
			
		} catch (QueueException e) {
			// The error is only logged. entries may then stay null, which endIndexing tolerates.
			log.error("Exception caught in getting Queue Entries from Queue "
					+ _queue + "\n" + e);
		}
	}
}
