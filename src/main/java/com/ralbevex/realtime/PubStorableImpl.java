/*
 * A StorableImpl with a group id field; PubDataStoreTable creates these when reading rows back.
 */
package com.ralbevex.realtime;

public class PubStorableImpl extends StorableImpl implements PubStorable {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String gid) {
        groupId = gid;
    }

}
