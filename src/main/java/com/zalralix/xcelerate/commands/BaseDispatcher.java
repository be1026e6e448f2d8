/*
 * Helpers for command dispatchers that read their arguments from an FTValList and exchange data
 * with an ICS context. Getters fetch a string argument by name and either convert it to a number,
 * a boolean or a comma-split array, or use it as a name to look up a list, object or counter
 * variable in ics. "Optional" variants return null or a default when the argument is absent, and
 * "Required" ones throw AssetException. Every AssetException thrown here is preceded by an error
 * number set on ics, which processException later logs and records. Setters work the other way:
 * the argument holds a target variable, list or object name, and the value is stored in ics under
 * it.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.framework.commands.Dispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.util.XcelErrorCode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseDispatcher extends Dispatcher {
    /**
     * The no-argument constructor leaves argList and ics null. Every helper below dereferences
     * them, so the two-argument constructor, or some other assignment, must run first.
     */
    protected FTValList argList = null;
    protected ICS ics = null;
    /**
     * A shared zero-length result for empty input. It has no elements, so callers cannot change
     * it.
     */
    protected static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final String LISTVARNAME = "LISTVARNAME";
    public static final String OBJVARNAME = "OBJVARNAME";
    public static final String VARNAME = "VARNAME";
    public static final String NAME = "NAME";
    public static final String PREFIX = "PREFIX";
    public static final String VALUE = "VALUE";
    public static final String LIST = "LIST";
    public static final String OBJECT = "OBJECT";
    protected static final String ITEM = "ITEM";

    public BaseDispatcher() {}

    public BaseDispatcher(ICS ics, FTValList args) {
        this.ics = ics;
        this.argList = args;
    }

    protected Object getInstanceObject() throws AssetException {
        // The NAME argument is treated as the name of an ics object. A missing argument or a
        // missing object both throw.
        return getRequiredObject(NAME);
    }

    protected String getOptionalString() throws AssetException {
        return getOptionalString(VALUE);
    }

    protected String getOptionalString(String argName) {
        // Returns null when the argument is absent. An empty string is returned as it is, not
        // treated as absent.
        return argList.getValString(argName);
    }

    protected String getRequiredString() throws AssetException {
        return getRequiredString(VALUE);
    }

    protected String getRequiredString(String argName) throws AssetException {
        String argValue = argList.getValString(argName);
        // Only null counts as missing, so an empty value passes. The error number -10004 is set
        // before the throw so the caller's error handling can report it.
        if (argValue == null) {
            String sMessage = "Missing argument '" + argName + "'";
            ics.SetErrno(-10004);
            throw new AssetException(sMessage);
        } else {
            return argValue;
        }
    }

    // specialized Argument get methods

    protected Long[] getRequiredLongArray() throws AssetException {
        return getRequiredLongArray(VALUE);
    }

    /**
     * Splits the argument on commas, then parses each piece. For example "5,7" gives [5, 7].
     * "5,,7" has an empty middle piece that fails to parse and raises BAD_VALUE. An empty argument
     * gives a zero-length array.
     */
    protected Long[] getRequiredLongArray(String argName) throws AssetException {
        String[] array;
        array = getRequiredStringArray(argName);
        // now convert strings to longs
        Long[] rval = new Long[array.length];
        try {
            for (int i = 0; i < array.length; ++i) {
                rval[i] = new Long(array[i]);
            }
        } catch (NumberFormatException e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid long array");
        }
        return rval;
    }

    protected Integer[] getOptionalIntegerArray() throws AssetException {
        return getOptionalIntegerArray(VALUE);
    }

    protected Integer[] getOptionalIntegerArray(String argName) throws AssetException {
        String[] sarray;
        sarray = getOptionalStringArray(argName);
        if (sarray == null) {
            return null;
        }
        // now convert strings to integers
        Integer[] rval = new Integer[sarray.length];
        try {
            for (int i = 0; i < sarray.length; ++i) {
                // Any parse failure, including a null or blank piece, lands in the broad catch and
                // is reported with the INVALID_VERSION error number rather than BAD_VALUE.
                rval[i] = new Integer(sarray[i]);
            }
            return rval;
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.INVALID_VERSION);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid integer array");
        }
    }

    protected String[] getOptionalStringList() throws AssetException {
        return getOptionalStringList(LIST);
    }

    protected String[] getOptionalStringList(String argName) throws AssetException {
        // The argument names a registered list. This returns null only when the argument itself is
        // absent; an unknown list name throws.
        IList x = getOptionalList(argName);
        if (x == null) {
            return null;
        }
        // now convert to array
        String[] rval = new String[x.numRows()];
        try {
            int i = 0;
            // Rows are visited with indexes 1, 2, 3 and so on (i + 1) until moveToRow returns
            // false, and each row's ITEM column fills the next array slot.
            while (x.moveToRow(3, i + 1)) {
                rval[i++] = x.getValue(ITEM);
            }
            return rval;
        } catch (NoSuchFieldException e) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    protected String[] getRequiredStringList() throws AssetException {
        return getRequiredStringList(LIST);
    }

    protected String[] getRequiredStringList(String argName) throws AssetException {
        IList x;
        // Same row walk as the optional form, but an absent argument throws instead of returning
        // null.
        x = getRequiredList(argName);
        // now convert to array
        String[] rval = new String[x.numRows()];
        try {
            int i = 0;
            while (x.moveToRow(3, i + 1)) {
                rval[i++] = x.getValue(ITEM);
            }
            return rval;
        } catch (NoSuchFieldException e) {
            ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    protected String[] getOptionalStringArray() throws AssetException {
        return getOptionalStringArray(VALUE);
    }

    protected String[] getOptionalStringArray(String argName) throws AssetException {
        String myString;
        myString = getOptionalString(argName);
        if (myString == null) {
            return null;
        }

        // special case - empty string gives empty array
        if (myString.length() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        // convert string to array - split on commas
        int i = 0, j, count = 0;
        while ((j = myString.indexOf(",", i)) != -1) {
            ++count;
            i = j + 1;
        }
        String[] rval = new String[count + 1];
        count = 0;
        i = 0;
        while ((j = myString.indexOf(",", i)) != -1) {
            rval[count++] = myString.substring(i, j);
            i = j + 1;
        }
        rval[count] = myString.substring(i);
        return rval;
    }

    protected String[] getRequiredStringArray() throws AssetException {
        return getRequiredStringArray(VALUE);
    }

    protected String[] getRequiredStringArray(String argName) throws AssetException {
        String myString;
        // Same comma split as getOptionalStringArray, but the value comes through
        // getRequiredString, so an absent argument throws.
        myString = getRequiredString(argName);

        // special case - empty string gives empty array
        if (myString.length() == 0) {
            return EMPTY_STRING_ARRAY;
        }

        // convert string to array - split on commas
        int i = 0, j, count = 0;
        while ((j = myString.indexOf(",", i)) != -1) {
            ++count;
            i = j + 1;
        }
        String[] rval = new String[count + 1];
        count = 0;
        i = 0;
        while ((j = myString.indexOf(",", i)) != -1) {
            rval[count++] = myString.substring(i, j);
            i = j + 1;
        }
        rval[count] = myString.substring(i);
        return rval;
    }

    protected Object[] getOptionalObjectArray() throws AssetException {
        return getOptionalObjectArray(PREFIX);
    }

    protected Object[] getOptionalObjectArray(String prefixname) throws AssetException {
        // to generate this, we use total, 0, 1 etc. variables
        String prefix;
        // The argument supplies a prefix. The count comes from the ics variable prefix + "Total",
        // and the objects come from prefix + "0" onward. For example, prefix "img" with imgTotal =
        // "2" reads the objects img0 and img1.
        prefix = getOptionalString(prefixname);
        if (prefix == null) {
            return null;
        }
        int n;
        String value = ics.GetVar(prefix + "Total");
        if (value == null) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Variable '"
                    + prefix + "Total"
                    + "' is not present");
        }
        try {
            n = Integer.parseInt(value);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Variable '"
                    + prefix
                    + "Total'"
                    + " is not legal number");
        }
        Object[] rval = new Object[n];
        for (int i = 0; i < n; ++i) {
            rval[i] = ics.GetObj(prefix + i);
            // Each slot must be filled, so one missing object fails the whole array even when the
            // count is valid.
            if (rval[i] == null) {
                ics.SetErrno(XcelErrorCode.BAD_VALUE);
                throw new AssetException("Object array value '"
                        + prefix + i + "' is missing");
            }
        }
        return rval;
    }

    protected Object[] getRequiredObjectArray() throws AssetException {
        return getRequiredObjectArray(PREFIX);
    }

    protected Object[] getRequiredObjectArray(String prefixname) throws AssetException {
        String prefix;
        // Unlike the optional form, an absent prefix argument throws here instead of returning
        // null. The Total check and the object checks are the same.
        prefix = getRequiredString(prefixname);

        // to generate this, we use total, 0, 1 etc. variables
        int n;
        String value = ics.GetVar(prefix + "Total");
        if (value == null) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Variable '"
                    + prefix + "Total"
                    + "' is not present");
        }
        try {
            n = Integer.parseInt(value);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Variable '"
                    + prefix
                    + "Total'"
                    + " is not legal number");
        }
        Object[] rval = new Object[n];
        for (int i = 0; i < n; ++i) {
            rval[i] = ics.GetObj(prefix + i);
            if (rval[i] == null) {
                ics.SetErrno(XcelErrorCode.BAD_VALUE);
                throw new AssetException("Object array value '"
                        + prefix + i + "' is missing");
            }
        }
        return rval;
    }

    protected Long getOptionalLong() throws AssetException {
        return getOptionalLong(VALUE);
    }

    protected Long getOptionalLong(String argName) throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        // Only absence gives null. An empty string reaches the Long constructor, fails, and is
        // reported as BAD_VALUE. getOptionalInteger handles this case differently.
        if (argvalue == null) {
            return null;
        }
        try {
            return new Long(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid long: '" + argvalue + "'");
        }
    }

    protected long getOptionallong(long defvalue) throws AssetException {
        return getOptionallong(VALUE, defvalue);
    }

    protected long getOptionallong(String argName, long defvalue)
            throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        // The primitive variant falls back to the caller's default only when the argument is
        // absent. An empty or non-numeric value still throws.
        if (argvalue == null) {
            return defvalue;
        }
        try {
            return Long.parseLong(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid long: '" + argvalue + "'");
        }
    }

    protected Long getRequiredLong() throws AssetException {
        return getRequiredLong(VALUE);
    }

    protected Long getRequiredLong(String argName) throws AssetException {
        String argvalue;
        argvalue = getRequiredString(argName);
        try {
            return new Long(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid long: '" + argvalue + "'");
        }
    }

    protected long getRequiredlong() throws AssetException {
        return getRequiredlong(VALUE);
    }

    protected long getRequiredlong(String argName) throws AssetException {
        String argvalue;
        argvalue = getRequiredString(argName);
        try {
            return Long.parseLong(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid long: '" + argvalue + "'");
        }
    }

    protected Integer getOptionalInteger() throws AssetException {
        return getOptionalInteger(VALUE);
    }

    protected Integer getOptionalInteger(String argName) throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        // An empty string is treated like an absent argument here. A bad value is reported with
        // INVALID_VERSION, not BAD_VALUE.
        if ((argvalue == null) || (argvalue.length() == 0)) {
            return null;
        }
        try {
            return new Integer(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.INVALID_VERSION);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid integer: '" + argvalue + "'");
        }
    }

    protected Integer getRequiredInteger() throws AssetException {
        return getRequiredInteger(VALUE);
    }

    protected Integer getRequiredInteger(String argName) throws AssetException {
        String argvalue;
        argvalue = getRequiredString(argName);
        try {
            return new Integer(argvalue);
        } catch (Exception e) {
            ics.SetErrno(XcelErrorCode.INVALID_VERSION);
            throw new AssetException("Argument '" + argName
                    + "' is an invalid integer: '" + argvalue + "'");
        }
    }

    protected Boolean getOptionalBoolean() throws AssetException {
        return getOptionalBoolean(VALUE);
    }

    protected Boolean getOptionalBoolean(String argName) throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        if ((argvalue == null) || (argvalue.length() == 0)) {
            return null;
        }
        // The match is exact and case-sensitive. Only "true" and "false" are accepted, so "TRUE"
        // or "1" throws BAD_VALUE.
        if (argvalue.equals("true")) {
            return Boolean.TRUE;
        }
        if (argvalue.equals("false")) {
            return Boolean.FALSE;
        }
        ics.SetErrno(XcelErrorCode.BAD_VALUE);
        throw new AssetException("Argument '" + argName
                + "' is not a valid boolean: '" + argvalue + "'");
    }

    protected boolean getOptionalboolean(boolean defaultval) throws AssetException {
        return getOptionalboolean(VALUE, defaultval);
    }

    protected boolean getOptionalboolean(String argName, boolean defaultval)
            throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        // Absent or empty values give the default. Any other text must be exactly "true" or
        // "false".
        if ((argvalue == null) || (argvalue.length() == 0)) {
            return defaultval;
        }
        if (argvalue.equals("true")) {
            return true;
        }
        if (argvalue.equals("false")) {
            return false;
        }
        ics.SetErrno(XcelErrorCode.BAD_VALUE);
        throw new AssetException("Argument '" + argName
                + "' is not a valid boolean: '" + argvalue + "'");
    }

    protected boolean getRequiredboolean() throws AssetException {
        return getRequiredboolean(VALUE);
    }

    protected boolean getRequiredboolean(String argName) throws AssetException {
        String argvalue;
        argvalue = getRequiredString(argName);
        // Here an empty string is not treated as absent. It passes getRequiredString and then
        // fails both comparisons, so it throws BAD_VALUE.
        if (argvalue.equals("true")) {
            return true;
        }
        if (argvalue.equals("false")) {
            return false;
        }
        ics.SetErrno(XcelErrorCode.BAD_VALUE);
        throw new AssetException("Argument '" + argName
                + "' is not a valid boolean: '" + argvalue + "'");
    }

    protected IListBasic getOptionalListBasic() throws AssetException {
        return getOptionalListBasic(LIST);
    }

    protected IListBasic getOptionalListBasic(String argName) throws AssetException {
        IList x = getOptionalList(argName);
        if (x == null) {
            return null;
        }
        // A list that already implements IListBasic is returned as it is. Any other list is
        // wrapped in GeneralListWrapper, so callers always get an IListBasic.
        if (x instanceof IListBasic) {
            return (IListBasic) x;
        } else {
            return new GeneralListWrapper(x);
        }
    }

    protected IListBasic getRequiredListBasic() throws AssetException {
        return getRequiredListBasic(LIST);
    }

    protected IListBasic getRequiredListBasic(String argName) throws AssetException {
        IList x = getRequiredList(argName);
        if (x instanceof IListBasic) {
            return (IListBasic) x;
        } else {
            return new GeneralListWrapper(x);
        }
    }

    protected IList getOptionalList() throws AssetException {
        return getOptionalList(LIST);
    }

    protected IList getOptionalList(String argName) throws AssetException {
        String argvalue;
        IList rval;
        argvalue = getOptionalString(argName);
        if (argvalue == null) {
            return null;
        }
        // The argument's value is the list name. A name that ics does not know throws
        // NO_LIST_BY_NAME, even though the argument itself was optional.
        rval = ics.GetList(argvalue);
        if (rval == null) {
            ics.SetErrno(XcelErrorCode.NO_LIST_BY_NAME);
            throw new AssetException("Argument '" + argName
                    + "' is not a valid list name: '" + argvalue + "'");
        } else {
            return rval;
        }
    }

    protected IList getRequiredList() throws AssetException {
        return getRequiredList(LIST);
    }

    protected IList getRequiredList(String argName) throws AssetException {
        String argvalue;
        IList rval;
        argvalue = getRequiredString(argName);
        rval = ics.GetList(argvalue);
        if (rval == null) {
            ics.SetErrno(XcelErrorCode.NO_LIST_BY_NAME);
            throw new AssetException("Argument '" + argName
                    + "' is not a valid list name: '" + argvalue + "'");
        } else {
            return rval;
        }
    }

    protected Object getOptionalObject() throws AssetException {
        return getOptionalObject(OBJECT);
    }

    protected Object getOptionalObject(String argName) throws AssetException {
        String argvalue;
        argvalue = getOptionalString(argName);
        if (argvalue == null) {
            return null;
        }
        // No null check on the lookup, so an unknown object name also gives null, the same as an
        // absent argument.
        return ics.GetObj(argvalue);
    }

    protected Object getRequiredObject() throws AssetException {
        return getRequiredObject(OBJECT);
    }

    protected Object getRequiredObject(String argName) throws AssetException {
        String argvalue;
        Object x;
        argvalue = getRequiredString(argName);
        x = ics.GetObj(argvalue);
        // The required form separates the two failures: an absent argument fails inside
        // getRequiredString, and an unknown object name fails here with NO_OBJECT_BY_NAME.
        if (x == null) {
            ics.SetErrno(XcelErrorCode.NO_OBJECT_BY_NAME);
            throw new AssetException("Argument '" + argName
                    + "' is not a valid object name: '" + argvalue + "'");
        } else {
            return x;
        }
    }

    // handle exceptions - basic message, log it and record the error code
    protected void processException(Exception e, String methodName) {
        // Uses the runtime class name, so messages name the concrete subclass rather than
        // BaseDispatcher.
        processException(e, this.getClass().getName(), methodName);

    }

    protected void processException(Exception e, String className,
            String methodName) {
        // A missing list column is turned into an AssetException carrying MISSING_FIELD, so the
        // branch below logs it without a stack trace.
        if (e instanceof NoSuchFieldException) {
            this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
            e = new AssetException("List missing field column: " + e.toString());
        }

        Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate");
        String errMsg = "Error: "+className+": "+methodName+": "+e.toString();

        final String pagename = this.ics.GetVar("pagename");
        if (pagename != null) {
            errMsg = "[pagename=" + pagename + "] " + errMsg;
        }
        // When the error number is NULL_OBJECT, which setObject sets for a null result, nothing is
        // logged. The code is still recorded by the call at the end.
        if (this.ics.GetErrno() != XcelErrorCode.NULL_OBJECT) {
            if (e instanceof AssetException) {
                log.error(errMsg);
            } else {
                // Any exception other than AssetException replaces the error number with -100 and
                // is logged with its stack trace. AssetException keeps the number set before it
                // was thrown.
                this.ics.SetErrno(-100);
                log.error(errMsg, e);
            }
        }
        // Runs in every case, after the branches above, so the error number recorded is whichever
        // one they left in place.
        ErrorCode.Set(this.ics, this.ics.GetErrno(), errMsg);
    }

    // many variations on what we set
    protected void setVar(String value) throws AssetException {
        setVar(VARNAME, value);
    }

    protected void setVar(String vname, String value) throws AssetException {
        String valuename;
        // Indirection: the vname argument holds the name of the ics variable to write. A null
        // value removes that variable instead of setting it.
        valuename = getRequiredString(vname);
        if (value == null) {
            this.ics.RemoveVar(valuename);
        } else {
            this.ics.SetVar(valuename, value);
        }

    }

    protected void setLong(Long value) throws AssetException {
        setLong(VARNAME, value);
    }

    protected void setLong(String vname, Long value) throws AssetException {
        String valuename;
        valuename = getRequiredString(vname);
        if (value == null) {
            this.ics.RemoveVar(valuename);
        } else {
            this.ics.SetVar(valuename, value.toString());
        }
    }

    protected void setObject(Object object) throws AssetException {
        setObject(OBJVARNAME, object);
    }

    protected void setObject(String oname, Object object) throws AssetException {
        String objectname;
        objectname = getRequiredString(oname);
        // The object is stored before the null check, so a null result is still written under the
        // name. The NULL_OBJECT error number then stops processException from logging it.
        this.ics.SetObj(objectname, object);
        // need an error message if nothing returned
        if (object == null) {
            this.ics.SetErrno(XcelErrorCode.NULL_OBJECT);
            throw new AssetException("No object returned");
        }
    }

    protected void setLongArray(Long[] array) throws AssetException {
        setLongArray(VARNAME, array);
    }

    protected void setLongArray(String vname, Long[] array)
            throws AssetException {

        // A null array removes the target variable. Otherwise each Long is turned into text and
        // joined by setStringArray. For example [3, 4] is stored as "3,4", which
        // getRequiredLongArray reads back as [3, 4].
        if (array == null) {
            setVar(vname, null);
            return;
        }

        // convert to strings
        final String[] newarray = new String[array.length];
        for (int i = 0; i < array.length; ++i) {
            newarray[i] = array[i].toString();
        }
        setStringArray(vname, newarray);
    }

    protected void setStringArray(String[] array) throws AssetException {
        setStringArray(VARNAME, array);
    }

    protected void setStringArray(String vname, String[] array)
            throws AssetException {

        if (array == null) {
            setVar(vname, null);
            return;
        }

        // convert to string
        int i;
        final StringBuffer sb = new StringBuffer();
        // A comma goes before every element except the first. An empty array stores "", which the
        // array getters read back as a zero-length array.
        for (i = 0; i < array.length; ++i) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(array[i]);
        }
        setVar(vname, sb.toString());
    }

    protected void setStringList(String[] array) throws AssetException {
        setStringList(LISTVARNAME, array);
    }

    protected void setStringList(String vname, String[] array)
            throws AssetException {

        if (array == null) {
            setList(vname, null);
            return;
        }

        // Every row is stored in the ITEM column, the same column that getOptionalStringList and
        // getRequiredStringList read.
        final SingleStringList sl = new SingleStringList(array.length, ITEM);
        for (int i = 0; i < array.length; ++i) {
            sl.setRow(i, array[i]);
        }
        setList(vname, sl);
    }

    // get array of objects named prefix0..prefixN, with prefixTotal holding
    // the count
    protected Object[] getObjectArray(String prefixname) throws AssetException {
        String prefix, number;
        // Unlike getRequiredObjectArray, absent slots are left as null rather than throwing. A
        // missing Total variable reaches parseInt as null and fails with NumberFormatException,
        // which is then reported as BAD_VALUE.
        prefix = getRequiredString(prefixname);
        number = this.ics.GetVar(prefix + "Total");
        try {
            final int count = Integer.parseInt(number);
            Object[] rval = new Object[count];
            for (int i = 0; i < count; ++i) {
                rval[i] = this.ics.GetObj(prefix + i);
            }
            return rval;
        } catch (final NumberFormatException e) {
            this.ics.SetErrno(XcelErrorCode.BAD_VALUE);
            throw new AssetException(e.getMessage());
        }
    }

    // set array of objects named prefix0..prefixN, with prefixTotal holding
    // the count
    protected void setObjectArray(Object[] objects) throws AssetException {
        setObjectArray(PREFIX, objects);
    }

    protected void setObjectArray(String prefixname, Object[] objects)
            throws AssetException {
        String prefix;
        prefix = getRequiredString(prefixname);
        // A null array removes only the Total variable. Any objects stored earlier under the
        // prefix and an index stay in ics.
        if (objects == null) {
            this.ics.RemoveVar(prefix + "Total");
        } else {
            // Writes the count and the objects in the layout the object-array getters expect. For
            // example, prefix "p" with 2 objects sets pTotal = "2", p0 and p1.
            this.ics.SetVar(prefix + "Total", Integer.toString(objects.length));
            for (int i = 0; i < objects.length; ++i) {
                this.ics.SetObj(prefix + i, objects[i]);
            }
        }
    }

    protected void setboolean(boolean value) throws AssetException {
        setboolean(VARNAME, value);
    }

    protected void setboolean(String varname, boolean value) throws AssetException {
        // Writes exactly "true" or "false", the only two words the boolean getters accept.
        setVar(varname, value ? "true" : "false");
    }

    protected void setinteger(int value) throws AssetException {
        setinteger(VARNAME, value);
    }

    protected void setinteger(String varname, int value) throws AssetException {
        setVar(varname, Integer.toString(value));
    }

    protected void setlong(long value) throws AssetException {
        setlong(VARNAME, value);
    }

    protected void setlong(String varname, long value) throws AssetException {
        setVar(varname, (new Long(value)).toString());
    }

    protected void setList(IList list) throws AssetException {
        setList(LISTVARNAME, list);
    }

    protected void setList(String varname, IList list) throws AssetException {
        // The varname argument holds the list name to register. setStringList passes a null list
        // through here when its array is null.
        this.ics.RegisterList(getRequiredString(varname), list);
    }
}
