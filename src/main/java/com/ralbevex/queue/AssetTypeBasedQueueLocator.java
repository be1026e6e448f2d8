/*
 * Builds PersistentAssetTypeQueue objects for an asset type. When a queue name is given, a single
 * queue of that name is built without consulting the registry. Otherwise the registry is scanned
 * for AssetId-kind queues whose type equals the requested type or is blank. Callers can locate
 * queues by name, type and action, by type alone with the UPDATE action, or for every row of the
 * AssetType table. The first two create an ICS on demand, while locateAllAssetTypeQueues needs the
 * ICS to be set already.
 */
package com.ralbevex.queue;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.cs.core.queue.GenericQueue;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.queue.QueueLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AssetTypeBasedQueueLocator implements
		QueueLocator<String, GenericQueue> {

	private ICS ics;

	public void setICS(ICS ics) {
		this.ics = ics;
	}

	/**
	 * A non-blank indexsourcename is used directly as the queue name, so no registry lookup
	 * happens.
	 */
	public List<AssetQueue> locateQueuesFor(String indexsourcename,
			String assettype, String action) {
		List<AssetQueue> queues = new ArrayList<AssetQueue>();
		try {
			if (null == ics)
				ics = Factory.newCS();

			queues.addAll(getAssetTypeQueues(ics,indexsourcename,assettype,action));

		} catch (AssetAccessException e) {
			// Any exception is printed and the list is returned as built so far, possibly empty.
			System.out.println("AssetAccessException caugth");
		} catch (Exception e) {
			System.out.println("Exception caugth");
		}

		return queues;
	}
	
	public List<GenericQueue> locateQueuesFor(String assettype) {
		List<GenericQueue> queues = new ArrayList<GenericQueue>();
		try {
			if (null == ics)
				ics = Factory.newCS();

			// A null name forces the registry scan, and the action is always UPDATE.
			queues.addAll(getAssetTypeQueues(ics,null,assettype,AssetQueue.QueueActionType.UPDATE));

		} catch (AssetAccessException e) {
			System.out.println("AssetAccessException caugth");
		} catch (Exception e) {
			System.out.println("Exception caugth");
		}

		return queues;
	}
	
	/**
	 * Every queue built here gets null subtype and site, this class's own name as target class,
	 * and an empty property map.
	 */
	private List<AssetQueue> getAssetTypeQueues(ICS ics,String queuename,String type,String action){
		final PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
		List<AssetQueue> ret = new ArrayList<AssetQueue>();
		try {
			if (!Utilities.goodString(queuename)) {
				final List<AssetQueue> all = registry.getQueues();
				for (AssetQueue q : all) {
					if (AssetQueue.AssetId_Q.equals(q.getQueueType())) {
						if (Utilities.goodString(q.getType())) {
							// When any registered queue has a type, the type argument must be
							// non-null.
							if (type.equals(q.getType())) {
								ret.add(new PersistentAssetTypeQueue(ics, q
										.getName(), q.getType(), null, null,
										action,
										PersistentAssetTypeQueue.class
												.getName(), Collections
												.<String, String> emptyMap()));
							}
						} else
							ret.add(new PersistentAssetTypeQueue(ics, q.getName(),
									type, null, null, action,
									PersistentAssetTypeQueue.class.getName(),
									Collections.<String, String> emptyMap()));
					}

				}
			} else
				ret.add(new PersistentAssetTypeQueue(ics, queuename, type,
						null, null, action, PersistentAssetTypeQueue.class
								.getName(), Collections
								.<String, String> emptyMap()));
		} catch (QueueException e) {

		}
		
		return ret;
	}

	/**
	 * Reads the ics field without creating one, so setICS or an earlier locateQueuesFor call must
	 * have set it first.
	 */
	public List<AssetQueue> locateAllAssetTypeQueues() {
		List<AssetQueue> queues = new ArrayList<AssetQueue>();
		
		String sql = "Select * from AssetType ORDER BY assettype";
		try {
			IList allTypes = ics.SQL("AssetType", sql, "allTypes", -1, false,new StringBuffer());
			if(null!=allTypes && allTypes.hasData()){
				for(int i=0; i< allTypes.numRows(); i++){
					// Row positions of the IList are 1-based, which is why the index is shifted by
					// one.
					allTypes.moveTo(i+1);
					String type = allTypes.getValue("assettype");
					List<AssetQueue> typeQueues = getAssetTypeQueues(ics,null,type,AssetQueue.QueueActionType.UPDATE);
					queues.addAll(typeQueues);
				}
			}
		} catch (NoSuchFieldException e) {
			// A missing column is printed, and queues gathered for earlier rows are still
			// returned.
			e.printStackTrace();
		}
		
		return queues;
	}
}
