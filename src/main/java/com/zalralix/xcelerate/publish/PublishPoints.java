package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

public class PublishPoints
        implements
        IPublishPoints
{
    private Hashtable keyTable = new Hashtable();

    /**
     * Writes the stored keys into ICS variables under the specified root
     * 
     * @param ics
     *            the ICS context holding the variables
     * @param name
     *            the root of the variable structure
     */
    public void scatter(ICS ics, String name)
    {
        IPublishKey[] keys = getAllPermanentRoots();

        ics.SetVar(name + "point" + "Total", Integer.toString(keys.length));

        for (int i = 0; i < keys.length; i++)
        {
            ics.SetVar(name + "point" + "Class" + i, keys[i].getClass()
                    .getName());
            keys[i].scatter(ics, name + "point" + i);
        }
    }

    public void gather(ICS ics, String name)
    {
        clear();
        try
        {
            int k = Integer.parseInt(ics.GetVar(name + "point" + "Total"));
            String className;
            Class c;
            for (int i = 0; i < k; i++)
            {
                className = ics.GetVar(name + "point" + "Class" + i);
                c = Class.forName(className, false,
                        PublishPoints.class.getClassLoader());
                if (!IPublishKey.class.isAssignableFrom(c))
                    throw new Exception("Class " + className
                            + " doesn't implement IPublishKey");
                Class[] argTypes = new Class[1];
                argTypes[0] = ICS.class;
                Constructor constructor = c.getConstructor(argTypes);
                Object[] objects = new Object[1];
                objects[0] = ics;
                Object x = constructor.newInstance(objects);
                if (x instanceof IPublishKey)
                {
                    IPublishKey newKey = (IPublishKey) x;
                    newKey.gather(ics, name + "point" + i);
                    add(newKey);
                }
                else
                    throw new Exception("Class " + className
                            + " doesn't implement IPublishKey");
            }

        }
        catch (Exception e)
        {
            // logged; keys gathered so far are kept
            ics.LogMsg("PublishPoints.gather(" + name + ") failed: " + e);
        }
    }

    /**
     * Interface method implementation:
     * {@link IPublishPoints#getAllPermanentRoots()}
     */
    public IPublishKey[] getAllPermanentRoots()
    {
        // just return the stored keys
        IPublishKey[] rval = new IPublishKey[keyTable.size()];
        Enumeration e = keyTable.elements();
        int i = 0;
        while (e.hasMoreElements())
            rval[i++] = (IPublishKey) e.nextElement();
        return rval;
    }

    /** Interface method implementation: {@link IPublishPoints#add(IPublishKey)} */
    public void add(IPublishKey newRoot)
    {
        RootKey key = new RootKey(newRoot);
        keyTable.put(key, newRoot);
    }

    /** Interface method implementation: {@link IPublishPoints#delete(IPublishKey)} */
    public void delete(IPublishKey oldRoot)
    {
        RootKey key = new RootKey(oldRoot);
        keyTable.remove(key);
    }

    /** Interface method implementation: {@link IPublishPoints#clear()} */
    public void clear()
    {
        keyTable.clear();
    }

    /** Interface method implementation: {@link IPublishPoints#isMember(IPublishKey)} */
    public boolean isMember(IPublishKey key)
    {
        RootKey rk = new RootKey(key);
        return keyTable.containsKey(rk);
    }

    public class RootKey
    {
        IPublishKey key;

        public RootKey(IPublishKey key)
        {
            this.key = key;
        }

        /** Override of method from Object to return the key's hash signature */
        public int hashCode()
        {
            return key.getHashSignature();
        }

        /** Override of method from Object to compare the wrapped keys */
        public boolean equals(Object o)
        {
            if (!(o instanceof RootKey))
                return false;
            return key.isEqual(((RootKey) o).key);
        }
    }
}
