/*
 * Declares a role as a name, a description and a uid, each readable and settable.
 */
package com.zalralix.xcelerate.interfaces;

public interface IRole
{
    public void setName(String name);

    public String getName();

    public String getDescription();

    public void setDescription(String description);

    public String getUid();

    public void setUid(String uid);
}
