/*
 * Keeps a set of named string arguments in a Hashtable keyed by name, where a later entry with the
 * same name replaces the earlier one. scatter and gather move the list to and from ICS variables
 * using matching names, so gather can read back what scatter wrote. writeObject writes a versioned
 * stream format, which the stream constructor or readObject reads back. Each Argument writes its
 * own version number, then its name and value.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class ArgumentList implements IArgumentList, Serializable
{
   private static final long serialVersionUID = 5750717485891321504L;
   protected static final int VERSION = 1;
   /**
    * Keys are argument names and values are Argument instances; getAll returns them in the
    * Hashtable's enumeration order, not insertion order.
    */
   protected Hashtable hashtable = new Hashtable();
   static public final String COLON = ":";
   static public final String EMPTY = "";

   public ArgumentList()
   {
   }

   public ArgumentList(ObjectInputStream is) throws IOException, ClassNotFoundException
   {
      // The stream holds the list VERSION, then the entry count, then one record per Argument; a
      // different version throws IOException before any entry is read.
      int version = is.readInt();
      if (version != VERSION)
      {
         throw new IOException("Bad version " + getClass().getName());
      }
      int count = is.readInt();
      while (count-- > 0)
      {
         IArgument arg = new Argument(is);
         this.hashtable.put(arg.getName(), arg);
      }
   }

   public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
   {
      // Entries read here are added to any already present rather than replacing them; the null
      // check recreates a missing table first.
      if (this.hashtable == null)
         this.hashtable = new Hashtable();
      int version = is.readInt();
      if (version != VERSION)
      {
         throw new IOException("Bad version " + getClass().getName());
      }
      int count = is.readInt();
      while (count-- > 0)
      {
         IArgument arg = new Argument(is);
         this.hashtable.put(arg.getName(), arg);
      }
   }
   public void writeObject(ObjectOutputStream os) throws IOException
   {
      os.writeInt(VERSION);
      os.writeInt(this.hashtable.size());
      Enumeration enoom = this.hashtable.elements();
      while (enoom.hasMoreElements())
      {
         IArgument arg = (IArgument) enoom.nextElement();
         arg.writeObject(os);
      }
   }
   public Object clone()
   {
      ArgumentList rval = new ArgumentList();
      // Hashtable.clone is shallow, so both lists share the same Argument objects: setValue
      // through one shows in the other, while set, delete and clear stay separate.
      rval.hashtable = (Hashtable) this.hashtable.clone();
      return(rval);
   }
   public void scatter(ICS ics, String prefix)
   {
      scatter(ics, prefix, false);
   }
   public void scatter(ICS ics, String prefix, boolean colon)
   {
      IArgument[] sites = getAll();
	   // With prefix "p" and colon false, the count goes to "pargumentTotal" and argument 0 to
	   // "pargument0name" and "pargument0value"; with colon true they become "p:Total", "p:0:name"
	   // and "p:0:value".
	   if (colon)
         prefix += COLON;
	   else
	      prefix += "argument";
      ics.SetVar(prefix + "Total", Integer.toString(sites.length));
      for (int i = 0; i < sites.length; i++)
         sites[i].scatter(ics, prefix + i, colon);
   }
   public void gather(ICS ics, String prefix)
   {
	   gather(ics, prefix, false);
   }
   public void gather(ICS ics, String prefix, boolean colon)
   {
      if (colon)
         prefix += COLON;
	   else
	      prefix += "argument";
		   
      int l = 0;
      try
      {
         // A missing or non-numeric Total is swallowed and leaves l at 0, so the list ends up
         // empty.
         l = Integer.parseInt(ics.GetVar(prefix + "Total"));
      }
      catch (Exception e)
      {
      }
      // Clearing before the loop makes gather replace the current contents rather than merge into
      // them.
      this.hashtable.clear();
      for (int i = 0; i < l; i++)
      {
         IArgument x = new Argument();
         x.gather(ics, prefix + i, colon);
         // getVar turns an empty variable into null, so a slot with no name is skipped; if two
         // slots share a name, the later slot wins.
         if (x.getName() != null)
            this.hashtable.put(x.getName(), x);
      }
   }
   public IArgument[] getAll()
   {
      IArgument[] rval = new IArgument[this.hashtable.size()];
      int i = 0;
      Enumeration e = this.hashtable.elements();
      while (e.hasMoreElements())
         rval[i++] = (IArgument) e.nextElement();
      return(rval);
   }
   public void set(String argName, String argValue)
   {
      Argument x = new Argument(argName, argValue);
      this.hashtable.put(argName, x);
   }
   /*
    * Get an IArgument by name from this list
    * @param argName Name of IArgument to find in list
    * @return IArgument or null if not found
    */
   public IArgument get(String argName)
   {
      return((IArgument)this.hashtable.get(argName));
   }
   public void delete(String argName)
   {
      this.hashtable.remove(argName);
   }
   public void clear()
   {
      this.hashtable.clear();
   }
   private static void setVar(ICS ics, String varName, String varValue)
   {
      // Null is written as "" and getVar maps "" back to null, so a null value survives scatter
      // then gather, while an empty-string value comes back as null.
      if (varValue == null)
         ics.SetVar(varName, "");
	   else ics.SetVar(varName, varValue);
   }
   private static String getVar(ICS ics, String varName)
   {
      String x = ics.GetVar(varName);
      if (x == null || x.length() == 0)
         return(null);
      return(x);
   }
   private static String booleanToString(boolean x)
   {
      return(x ? "true" : "false");
   }
   private static boolean stringToBoolean(String x)
   {
      // Only the exact text "true" yields true; any other text, including "TRUE", yields false.
      if (x.equals("true"))
         return(true);
      return(false);
   }

   public class Argument implements IArgument, Serializable
   {
      protected static final int VERSION = 1;
      private String argName;
      private String argValue;
      public Argument()
      {
         this.argName = null;
         this.argValue = null;
      }
      public Argument(String argName, String argValue)
      {
         this.argName = argName;
         this.argValue = argValue;
      }
      public Argument(ObjectInputStream is) throws IOException, ClassNotFoundException
      {
         int version = is.readInt();
         if (version != VERSION)
         {
            throw new IOException("Bad version " + getClass().getName());
         }
         // Name and value are read as serialized objects in the same order writeObject wrote them.
         this.argName = (String)is.readObject();
         this.argValue = (String)is.readObject();
      }
      public void writeObject(ObjectOutputStream os) throws IOException
      {
         os.writeInt(VERSION);
         os.writeObject(this.argName);
         os.writeObject(this.argValue);
      }
      public Object clone()
      {
         return(new Argument(this.argName, this.argValue));
      }
      public void scatter(ICS ics, String prefix)
      {
         scatter(ics, prefix, false);
      }
      public void scatter(ICS ics, String prefix, boolean colon)
      {
         // The colon added here comes after the list prefix plus index, which gives "p:0:name"
         // rather than "p:0name".
         if (colon)
            prefix += COLON;
		   setVar(ics, prefix + "name", this.argName);
		   setVar(ics, prefix + "value", this.argValue);
      }
      public void gather(ICS ics, String prefix)
      {
         gather(ics, prefix, false);
      }
      public void gather(ICS ics, String prefix, boolean colon)
      {
         if (colon)
            prefix += COLON;
		   this.argName = getVar(ics, prefix + "name");
		   this.argValue = getVar(ics, prefix + "value");
      }
      public String getName()
      {
         return(this.argName);
      }
      public String getValue()
      {
         return(this.argValue);
      }
      public void setValue(String argValue)
      {
         this.argValue = argValue;
      }
   }
}
