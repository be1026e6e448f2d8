/*
 * Serializes every resource of a ResourceGroupCollection into a DataStore, tags each stored item
 * with its group, and writes a manifest for each group, then a top-level manifest and the external
 * parameters. execute drives all of it: it checks that setSerializer and setDataStore were called,
 * then walks groups and resources. Each resource goes through the serializer, and the result is
 * wrapped by _getPubStorables before ds.put. Progress, last action and status go to the messenger
 * inherited from RTWorkerBase, and STARTED, SUBTASK_FINISHED or FAILED events go out through
 * _fireEvent. Cancellation is polled throughout, and a cancelled run writes neither the top-level
 * manifest nor the parameters.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataPackager;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PubDataPackager extends RTWorkerBase implements
		DataPackager<DataStore> {

	/**
	 * Both ds and serializer must be set through the setters before execute, which otherwise
	 * throws IllegalStateException.
	 */
	DataStore ds;
	Serializer serializer;
	/**
	 * Chunk size handed to ChunkedListIterator for each group's resources.
	 */
	private final static int BATCH_SIZE = 100;
	
	private static final Log log = LogFactory
	.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	public void execute(ResourceGroupCollection col) throws DataException {

		if (null == serializer || null == ds)
			throw new IllegalStateException(
					"State of DataPackager is illegal. Invalid Serializer or DataStore or both");
		// Sum of the group sizes, used as the divisor for progress: with 250 resources, the 50th
		// one reports 50 * 100 / 250 = 20. The division only runs after a resource has been
		// serialized.
		int totalResCount = col.size();

		// Running count of serialized resources across all groups, not reset per group.
		int i = 0;

		try {
			// Stopped in the finally block on success, cancellation and failure alike.
			getMessenger().start();
			serializer.setContext(getContext());
			
			//DataPackager Started event
			_fireEvent(PublishingStatusEnum.STARTED, "Start Packaging", RealTimeConstants.PublishingTasks.PACKAGER);
			
			getMessenger().setLastAction(
					"Starting Packager " + this.getClass().getCanonicalName()
							+ " with serializer "
							+ serializer.getClass().getCanonicalName());

			List<ResourceGroup> lst = col.getGroups();

			// Top-level manifest listing the key of every group manifest; it is written only if
			// the run was not cancelled.
			ManifestInfo allManifests = new ManifestInfo();
			allManifests.setKey("0_MANIFESTKEY");
			allManifests.setTotalNumOfResources(totalResCount);

			List<ResourceId> manifestKeys = new ArrayList<ResourceId>();

			// Cancellation is checked before each group, each chunk and each resource. A cancel
			// mid-group still writes that group's manifest with the keys gathered so far, then
			// stops the loop.
			for (int x = 0; !getMessenger().isCancelled() && null != lst
					&& x < lst.size(); x++) {

				ResourceGroup rg = lst.get(x);

				// A group without an id is keyed by its index, so the third group becomes "2".
				String groupId = null != rg.getGroupId() ? rg.getGroupId()
						: Integer.toString(x);

				ChunkedListIterator iterator = new ChunkedListIterator(rg
						.getResources(), BATCH_SIZE);

				ManifestInfo manifest = new ManifestInfo();
				manifest.setKey(groupId);

				List resourceKeys = new ArrayList();

				while (!getMessenger().isCancelled() && iterator.hasNext()) {
					// Each chunk is cast to a List and walked element by element; each element is
					// cast to ResourceId, so any other element type fails the run through the
					// catch block.
					List next = (List) iterator.next();

					for (Object r : next) {
						if (getMessenger().isCancelled())
							break;

						String rid = r.toString();
						getMessenger().setLastAction("Serializing " + rid);
						// The serializer receives only the id and type; the data is null.
						List<Storable> storables = serializer
								.execute(new ResourceDataImpl<Object, Object>(
										(ResourceId) r, null));

						// Stored under the store's key for the resource, with every storable
						// tagged with this group's id.
						ds
								.put(ds.getKey((ResourceId) r),
										_getPubStorables(storables, groupId));
						// The manifest records a fresh id holding only the id and type, so r's
						// dependencies are not carried into it.
						resourceKeys.add(new ResourceIdImpl(((ResourceId) r)
								.getResourceId(), ((ResourceId) r).getType()));
						getMessenger().setLastAction("Serialized " + rid);
						getMessenger().setProgress(
								++i * 100 / totalResCount);
					}

				}
				getMessenger().setLastAction("Serializing manifest " + groupId);
				manifest.setResources(resourceKeys);

				// The group manifest is serialized like any resource, with type MANIFEST, and
				// stored under ds.getKey. The top-level manifest then refers to it by the same key
				// and type.
				ResourceData manifestResource = new ResourceDataImpl<String, ManifestInfo>(
						manifest.getKey(), ResourceType.MANIFEST, manifest);

				List<Storable> manifestStorables = serializer
						.execute(manifestResource);
				ds
						.put(ds.getKey(manifestResource),
								_getPubStorables(manifestStorables, groupId));

				manifestKeys.add(new ResourceIdImpl(manifest.getKey(),
						ResourceType.MANIFEST));
				getMessenger().setLastAction("Serialized manifest " + groupId);
			}
			if (!getMessenger().isCancelled()) {
				allManifests.setResources(manifestKeys);

				ResourceData allManifestResource = new ResourceDataImpl<String, ManifestInfo>(
						allManifests.getKey(), ResourceType.MANIFEST,
						allManifests);

				// The top-level manifest and the parameters use fixed keys rather than ds.getKey,
				// and carry that key as their group id.
				ds
						.put("0_MANIFESTKEY",
								_getPubStorables(serializer
										.execute(allManifestResource),
										"0_MANIFESTKEY"));

				//write out the parameters
				ResourceData params = new ResourceDataImpl<ResourceType, Object>(
						ResourceType.PARAMS, ResourceType.PARAMS, Util
								.getExternalParams(getContext()));
				ds.put("0_PARAMS", _getPubStorables(serializer.execute(params),
						"0_PARAMS"));

				getMessenger().setProgress(100);
				getMessenger().setLastAction("Done");
				// 'D' marks the run done; the catch block sets 'F' instead.
				getMessenger().setStatus('D');
				//DataPackager finished event
				_fireEvent(PublishingStatusEnum.SUBTASK_FINISHED, "All the resources have been packaged", RealTimeConstants.PublishingTasks.PACKAGER);
			}

		} catch (Throwable e) {
			// Any Throwable is logged, recorded with its full stack trace as the last action,
			// announced as FAILED and rethrown wrapped in DataException. This includes a cast
			// failure, a serializer error or a store error.
			log.error("Exception occurred while packaging ", e);
			StringWriter pw = new StringWriter();
			e.printStackTrace(new PrintWriter(pw));
			getMessenger().setLastAction("EXCEPTION: " + pw.getBuffer().toString());
			getMessenger().setStatus('F');
			//DataPackager failed event
			_fireEvent(PublishingStatusEnum.FAILED, pw.getBuffer().toString(), RealTimeConstants.PublishingTasks.PACKAGER);
			throw new DataException(new Exception(e));
		} finally {
			getMessenger().stop();
		}
	}

	/**
	 * Returns a read-only view, not a copy: each get wraps the source element in a new
	 * PubStorableWrapperImpl stamped with groupId, so changes to the source list show through.
	 */
	static private List<PubStorable> _getPubStorables(final List<Storable> storables,
			final String groupId) {
		return new AbstractList<PubStorable>() {

			@Override
			public PubStorable get(int index) {
				PubStorable ret = new PubStorableWrapperImpl(storables
						.get(index));
				ret.setGroupId(groupId);
				return ret;
			}

			@Override
			public int size() {
				return storables.size();
			}

		};
	}

	public void setSerializer(Serializer ser) {
		this.serializer = ser;
	}

	public void setDataStore(DataStore ds) {
			this.ds = ds;

	}
    public Serializer getSerializer(){
		return serializer;
		
	}
	
	public DataStore getDataStore(){
		return ds;
	}
	
	/**
	 * Delegates every Storable method to the wrapped storable and holds only the group id itself.
	 */
	private static class PubStorableWrapperImpl implements PubStorable {

		private Storable inner;
		private String groupId;

		PubStorableWrapperImpl(Storable st) {
			this.inner = st;
		}

		public OutputStream getOutputStream() {
			return inner.getOutputStream();
		}

		public InputStream getInputStream() {
			return inner.getInputStream();
		}

		public String getType() {
			return inner.getType();
		}

		public void setType(String t) {
			inner.setType(t);
		}

		public String getFormat() {
			return inner.getFormat();
		}

		public void setFormat(String enc) {
			inner.setFormat(enc);
		}

		@SuppressWarnings("unchecked")
		public Map<String, Object> getProperties() {
			return inner.getProperties();
		}

		public int size() {
			return inner.size();
		}

		public String getGroupId() {
			return groupId;
		}

		public void setGroupId(String gid) {
			groupId = gid;
		}

	}
	
	/**
	 * Builds a new registry and dispatcher on each call and sends an event tagged with the
	 * messenger's job id. An EventException is only logged, so packaging carries on.
	 */
	private void _fireEvent(PublishingStatusEnum status, String message, RealTimeConstants.PublishingTasks taskName){
   	 PublishingListnerRegistry reg =new PublishingListnerRegistry();
   	 SimpleDispatcher dispatcher=new SimpleDispatcher();
        dispatcher.setRegistry(reg);
        try {
       	    dispatcher.dispatchEvent(new PublishingEventImpl(getMessenger().getJobId(),status, message, taskName));
		} catch (EventException e) {
			Util.pubLogger.error(e, e);
		}
		
   }    

}
