/*
 * Wraps one call to ResourceSaveUtil2._saveTagGroup as a TransactionUnit. The constructor stores
 * the inputs, execute runs the save and keeps the returned group, and getResGroup hands that group
 * back afterwards.
 */
package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.TaskStatus;

class SaveTagTx implements TransactionUnit {

    /**
     * Holds the group returned by the save, which is separate from rg, the input group.
     */
    private ResourceGroup resGrp;
    private Context context;
    private ResourceGroup rg;
    private Messenger messenger;
    private TaskStatus taskStatus;
    private DataStore ds;


    public SaveTagTx(Context context, ResourceGroup rg, Messenger messenger, TaskStatus taskStatus, DataStore ds) {
        super();
        this.context = context;
        this.rg = rg;
        this.messenger = messenger;
        this.taskStatus = taskStatus;
        this.ds = ds;
    }


    @Override
    public void execute() throws TransactionAbortException {
        try {
            resGrp = ResourceSaveUtil2._saveTagGroup(context, rg, messenger, taskStatus, ds);
        } catch (DataException e) {
            // A DataException from the save is turned into the abort exception that the
            // TransactionUnit interface lets execute throw.
            throw new TransactionAbortException(e);
        }
    }


    /**
     * Returns null until execute has completed without aborting.
     */
    public ResourceGroup getResGroup() {
        return resGrp;
    }

}
