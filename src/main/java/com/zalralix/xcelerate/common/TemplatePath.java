package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// TemplatePath
//
// Records the path by which a specific template got invoked.  This is
// used to catch self-recursion.
//
// This uses an ICS object as storage.  It stores a TemplatePath
// instance that contains the path invocation.

public class TemplatePath {
    /**
     * The hashtable answers membership checks and the vector keeps call order. Both always change
     * together.
     */
    protected Hashtable             hashtable = new Hashtable();
    protected Vector                vector = new Vector();

    // name of the ICS object holding the path
    private static final String varName = "com.zalralix.xcelerate.templatepath";

    // returns true if this invocation is recursive, and false otherwise
    public static boolean makeAdd(ICS ics,
                           String templateName,
                           String assetID, 
                           FTValList arguments) {
        // One path is kept per ICS and created on first use. Any other object stored under this
        // name is replaced.
        Object o = ics.GetObj(varName);
        if (o == null || !(o instanceof TemplatePath)) {
            o = new TemplatePath();
            ics.SetObj(varName, o);
        }

        TemplatePath            tp = (TemplatePath) o;
        return tp.addPath(templateName, assetID, arguments);
    }

    /**
     * Must follow a makeAdd call that returned false. A call that returned true added nothing, so
     * it must not be paired with removeLast.
     */
    public static void removeLast(ICS ics) {
        Object o = ics.GetObj(varName);
        TemplatePath            tp = (TemplatePath) o;
        tp.removeLastPath();
    }

    protected TemplatePath() {
    }

    // REQUIRES: arguments is not deeply nested.
    protected boolean addPath(String templateName,
                           String assetID,
                           FTValList arguments) {
        StringBuffer		sb = new StringBuffer();

        // Only string values are kept. An argument with a null value is dropped, so it counts the
        // same as an absent argument.
        Enumeration     keys = arguments.keys();
        TemplateArguments               targs = new TemplateArguments();
        while (keys.hasMoreElements()) {
            String              argName = (String) keys.nextElement();

            targs.addArgument(argName, arguments.getValString(argName));
        }

        TemplateRecord  tr = new TemplateRecord(templateName, assetID, targs);

        // Since we've got a record, do a lookup.
        if (hashtable.get(tr) != null) {
            // self-recursion detected
            return true;
        }
        else {
            hashtable.put(tr, tr);
            vector.addElement(tr);
            return false;
        }
    }

    /**
     * Removes the most recent record. Duplicates are never added, so removing it from the
     * hashtable cannot drop an earlier entry.
     */
    protected void removeLastPath() {
        TemplateRecord         tr = (TemplateRecord) vector.elementAt(
                                                vector.size() - 1);
        hashtable.remove(tr);
        vector.removeElementAt(vector.size() - 1);
    }

    // TemplateArguments
    //
    // This encodes a list of arguments.  The hashcode is computed in a
    // way that ignores order.
    protected class TemplateArguments {
        protected Hashtable             args = new Hashtable();

        public TemplateArguments() {
        }

        // REQUIRES: argName is not null
        // REQUIRES: the args are not deeply nested.
	    public void addArgument(String argName, String argValue) {
	        if (argValue != null) {
	            args.put(argName, argValue);
	        }
	    }

        /**
         * A plain sum of key and value hashes, so order does not matter: {a=1,b=2} and {b=2,a=1}
         * hash alike.
         */
        public int hashCode() {
            int             rval = 0;

            int i = 0;
            Enumeration     enoom = args.keys();
            while (enoom.hasMoreElements()) {
                String          argName = (String) enoom.nextElement();
                String          argValue = (String) args.get(argName);

                rval = rval + argName.hashCode() + argValue.hashCode();
                ++i;
            }

            return rval;
        }

        public boolean equals(Object o) {
            if (!(o instanceof TemplateArguments))
                return false;

            TemplateArguments		ta = (TemplateArguments) o;

            // Need to verify same size.
            if (ta.args.size() != args.size())
                return false;

            Enumeration	enoom = args.keys();
            while (enoom.hasMoreElements()) {
                String			argName = (String) enoom.nextElement();
                String			argValue = (String) args.get(argName);
                String			lookupValue = (String) ta.args.get(argName);

                if (lookupValue == null)
                    return false;

                if (!(argValue.equals(lookupValue)))
                    return false;
            }

            return true;
        }
    }

    protected class TemplateRecord {
        protected String		templateName;
        protected String		assetID;
        protected TemplateArguments     arguments;

        public TemplateRecord(String templateName,
                           String assetID,
                           TemplateArguments arguments) {
            this.templateName = templateName;
            this.assetID = assetID;
            this.arguments = arguments;
        }

        public boolean equals(Object o) {
            if (!(o instanceof TemplateRecord))
                return false;

            TemplateRecord	tr = (TemplateRecord) o;
            // templateName and assetID must not be null, or both equals and hashCode throw
            // NullPointerException.
            return (templateName.equals(tr.templateName)
                && assetID.equals(tr.assetID)
                && arguments.equals(tr.arguments));
        }

        public int hashCode() {
            return templateName.hashCode() + assetID.hashCode()
                + arguments.hashCode();
        }
    }
}
