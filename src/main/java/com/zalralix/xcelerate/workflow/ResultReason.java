/*
 * Holds a pass-or-fail flag with a reason string, both set once in the constructor and only read
 * afterwards.
 */
package com.zalralix.xcelerate.workflow;

import com.zalralix.xcelerate.interfaces.IResultReason;

public class ResultReason
  implements IResultReason
{
  protected boolean result;
  protected String reason;

  public ResultReason(boolean result, String reason)
  {
    this.result = result;
    this.reason = reason;
  }

  public boolean getResult()
  {
    return this.result;
  }

  public String getReason()
  {
    return this.reason;
  }
}
