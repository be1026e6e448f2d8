/*
 * Declares role storage: install and deinstall, listing every role or only the names, and
 * creating, loading, saving and deleting roles by name.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IRoleManager
{
        public void install() throws AssetException;
        public void deinstall() throws AssetException;

        public IRole[] getAllRoles() throws AssetException;
        public IList getRoleNames() throws AssetException;

        /**
         * create takes only a name and declares no AssetException, unlike load, save and delete.
         */
        public IRole create(String name);

        public IRole load(String name) throws AssetException;
        public void save(IRole role) throws AssetException;
        public void delete(String name) throws AssetException;
}
