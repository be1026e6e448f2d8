// Stand-in for the host's TransactionBlock: runs its units as one transaction on this thread.
// A block executed inside another joins the outer one. When all units of the outermost block
// succeed, its COMMIT callbacks run, then, once the block is no longer current, its POST_COMMIT
// callbacks; when a unit or a COMMIT callback fails, its ROLLBACK callbacks run and the failure
// is thrown. The database work itself is the ICS stand-in's, through the COMMIT and ROLLBACK
// callbacks it registers.
package com.ralbevex.cs.core.db;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransactionBlock {
	/** GLOBAL: the outermost block executing on this thread. */
	public enum Scope {
		GLOBAL
	}

	private static final Log log = LogFactory.getLog(TransactionBlock.class);
	private static final ThreadLocal<TransactionBlock> CURRENT = new ThreadLocal<TransactionBlock>();

	private final List<TransactionUnit> units = new ArrayList<TransactionUnit>();
	private final Map<TransactionEvent, List<TransactionCallback>> callbacks = new EnumMap<TransactionEvent, List<TransactionCallback>>(TransactionEvent.class);
	private final Map<String, Object> params = new HashMap<String, Object>();

	TransactionBlock() {
	}

	static TransactionBlock current() {
		return CURRENT.get();
	}

	private TransactionBlock scoped(Scope scope) {
		TransactionBlock outer = CURRENT.get();
		return null == outer ? this : outer;
	}

	public void add(TransactionUnit unit) {
		units.add(unit);
	}

	public void registerCallback(TransactionEvent event, TransactionCallback callback, Scope scope) {
		TransactionBlock target = scoped(scope);
		List<TransactionCallback> list = target.callbacks.get(event);
		if (null == list) {
			list = new ArrayList<TransactionCallback>();
			target.callbacks.put(event, list);
		}
		list.add(callback);
	}

	public Object getParam(String name, Scope scope) {
		return scoped(scope).params.get(name);
	}

	public void setParam(String name, Object value, Scope scope) {
		scoped(scope).params.put(name, value);
	}

	public void execute() throws Exception {
		if (null != CURRENT.get()) {
			for (TransactionUnit unit : units) {
				unit.execute();
			}
			return;
		}
		CURRENT.set(this);
		try {
			for (TransactionUnit unit : units) {
				unit.execute();
			}
			fire(TransactionEvent.COMMIT);
		} catch (Exception e) {
			try {
				fire(TransactionEvent.ROLLBACK);
			} catch (Exception re) {
				log.error("Rollback of transaction block failed", re);
			}
			throw e;
		} finally {
			CURRENT.remove();
		}
		List<TransactionCallback> post = callbacks.get(TransactionEvent.POST_COMMIT);
		if (null != post) {
			for (TransactionCallback cb : post) {
				try {
					cb.execute();
				} catch (Exception e) {
					log.error("Post-commit callback failed", e);
				}
			}
		}
	}

	private void fire(TransactionEvent event) throws Exception {
		List<TransactionCallback> list = callbacks.get(event);
		if (null != list) {
			for (TransactionCallback cb : new ArrayList<TransactionCallback>(list)) {
				cb.execute();
			}
		}
	}
}
