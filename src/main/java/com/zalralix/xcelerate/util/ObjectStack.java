package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IPS;
import COM.FutureTense.XML.Template.Seed2;

import com.zalralix.framework.util.ErrorCode;

import java.util.Vector;

/**
  * This class allows you to push and pop ics objects to and from named stacks.
  * The arguments must include two strings.  The first is "cmd" and its value
  * should be one of push or pop.  This tells the ObjectStack what to do.
  * The second is "name" and its value is the name of an object stored in
  * the ics.  On push, that object is added to the stack.
  *
  * If the command is pop, and there is an object of the given name in the
  * ics, it will be overwritten by the object popped from the stack.  If there
  * is not, it will be created.
  *
  * The name of the stack is passed in as a string with name "stack".  The
  * stack is kept as an ics object and is created if it does not exist yet.
  */

public class ObjectStack implements Seed2
{
  private ICS m_ics = null;


  /**
   * m_ics comes from SetAppLogic, which must run first. cmd must not be null.
   */
  public final String Execute ( FTValList vargs, FTValList vResult )
  {
    m_ics.ClearErrno();

    if ( vargs == null )
    {
      return null;
    }


    String cmd = vargs.getValString("cmd");

    String name = vargs.getValString("name");

    String stackName = vargs.getValString("stack");

    // The stack is stored in ICS under stackName. It is created here even when the command later
    // fails.
    Vector stack = (Vector)m_ics.GetObj(stackName);

    if (stack == null )
    {
      stack = new Vector();
      m_ics.SetObj(stackName,stack);
    }

    if (cmd.equals("push"))
    {
      Object thing = m_ics.GetObj(name);
      if (thing != null)
      { 
        stack.addElement(thing);
      }
      else
      {
        // A missing object on push and an empty stack on pop set the same error code, naming the
        // object.
        ErrorCode.Set(m_ics, -10005, name);
        return null;
      }
    }
    else if (cmd.equals("pop"))
    {
      if (stack.size() != 0)
      {
        // The stack is last-in, first-out. The popped object replaces or creates the ICS object
        // called name.
        Object thing = stack.lastElement();
        m_ics.SetObj(name,thing);
        stack.removeElementAt(stack.size() - 1);
      }
      else
      {
         ErrorCode.Set(m_ics, -10005, name);
        return null;
      }
    }
    else
    {
      // Any command other than "push" or "pop" sets this errno.
      m_ics.SetErrno(-106);
      return null;
    }
    return null;
  }

  public void SetAppLogic(IPS iPlus)
  {
     m_ics = iPlus.GetICSObject();
  }

}
