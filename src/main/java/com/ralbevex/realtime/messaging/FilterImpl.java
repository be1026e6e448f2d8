package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.messaging.Filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FilterImpl is the simple class implementing the com.ralbevex.cs.core.realtime.messaging.Filter.
 * 
 * 
 *
 */
public class FilterImpl implements Filter {
	
	/**
	 * Never null, because the constructor fills it. Empty until a recipient is added.
	 */
	private List<String> recipients;

	private String channelId;
	
	// keys used to construct filter string
	private static enum Fields {JOBID("JOBID"), RECIPIENTS("RECIPIENTS");
		private String name;
		Fields(String name) {
			this.name = name;
		}
		@Override
		public String toString() {
			return name;
		}
	}
	
	// separators used to construct filter string
	private static final String SEP = "&";
	private static final String SEP_EQUALS = "=";
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	public FilterImpl() {
		recipients = new ArrayList<String>();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.messaging.Filter#getChannelId()
	 */
	public String getChannelId() {
		return this.channelId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.messaging.Filter#setChannelId(java.lang.String)
	 */
	public void setChannelId(String j) {
		this.channelId = j;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.messaging.Filter#getRecipients()
	 */
	public List<String> getRecipients() {
		// An empty list throws, so serialize also fails for a filter with no recipients.
		if ((null == recipients) || (recipients.size() == 0)) {
			throw new RuntimeException("Recipient list cannot be empty");
		}
		
		return recipients;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.messaging.Filter#addRecipient(java.lang.String)
	 */
	public void addRecipient(String r) {
		// Null or blank recipients are dropped.
		if (Utilities.goodString(r)) {
			recipients.add(r);
		}
	}

	/**
	 * Returns a formatted string representation of a Filter
	 * 
	 * @param filter Filter object to serialize
	 * @return String representation of filter
	 */
	public static String serialize(Filter filter) {
		StringBuilder sb = new StringBuilder();
		
		// RECIPIENTS always comes first. JOBID is appended only when set, separated by "&".
		sb.append(Fields.RECIPIENTS).append(SEP_EQUALS).append(Utilities.stringFromList(filter.getRecipients()));
		
		String jobid = filter.getChannelId();
		if (Utilities.goodString(jobid)) {
			sb.append(SEP).append(Fields.JOBID).append(SEP_EQUALS).append(jobid);
		}
			
		return sb.toString();
	}
	
	/**
	 * Returns a Filter object instance based on the input string
	 * 
	 * @param ser string representation of Filter
	 * @return Filter object corresponding to the serialized filter representation
	 */
	public static Filter deserialize(String ser) {
		Filter filter = new FilterImpl();
		
		// Recipient or job values containing "&" or "=" split into extra pieces and are lost.
		String[] allParms = ser.split(SEP);
		
		for (String param: allParms) {
			
			String[] paramVal = param.split(SEP_EQUALS);

			if ((null != paramVal) && (paramVal.length == 2)) {
				
				// Fields.valueOf throws IllegalArgumentException for an unknown key, which aborts
				// the whole parse.
				switch (Fields.valueOf(paramVal[0])) {
				case RECIPIENTS:
					// Recipients are split on ",". Blank ones are dropped by addRecipient.
					String[] recs = paramVal[1].split(",");
					for (String rec: recs) {
						filter.addRecipient(rec);
					}
					break;
				case JOBID:
					filter.setChannelId(paramVal[1]);
					break;
				default:
					log.error("Cannot parse filter " + ser);
				}
			} else {
				// A piece without exactly one "=" (for example "RECIPIENTS=") is logged and
				// skipped, and the rest is still parsed.
				log.error("Cannot parse filter " + ser);
			}
		}
				
		return filter;
	}
}
