package com.zalralix.xcelerate.roles;

import com.zalralix.xcelerate.interfaces.IRole;

/**
 * One row of the CCRoles table as RoleManager builds and saves it: the role's name (the key), its
 * description and its uid.
 */
public class Role implements IRole {

    private String name;
    private String description;
    private String uid;

    public Role(String name) {
	this.name = name;
    }

    @Override
    public void setName(String name) {
	this.name = name;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public String getDescription() {
	return description;
    }

    @Override
    public void setDescription(String description) {
	this.description = description;
    }

    @Override
    public String getUid() {
	return uid;
    }

    @Override
    public void setUid(String uid) {
	this.uid = uid;
    }
}
