/*
 * Manages IEmail records: install, which takes a dependent manager name, and deinstall, create,
 * load by id or by name, get all, save, and delete by id.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IEmailManager
{

    public void install(String dependentManager) throws AssetException;

    public void deinstall() throws AssetException;

    public IEmail create();

    public IEmail[] getAll() throws AssetException;

    public IEmail  loadID(String emailID) throws AssetException;

    public IEmail  loadName(String Name) throws AssetException;

    public void save(IEmail m) throws AssetException;

    public void delete(String emailID) throws AssetException;

    

}
