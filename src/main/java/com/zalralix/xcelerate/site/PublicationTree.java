/*
 * Binds the generic node operations of AbstractNode to the "PublicationTree" catalog. Each static
 * method forwards its arguments to the matching AbstractNode method and adds this catalog name, so
 * install, deinstall, root lookup, listing and loading all work on the same table.
 */
package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.objects.AbstractNode;

import java.util.Vector;

public class PublicationTree extends AbstractNode {
    private static final long serialVersionUID = -7777464587898996777L;
    private static final String m_sTreeCatalog = "PublicationTree";

    /**
     * Only the catalog name goes to the superclass; the ICS argument is not stored.
     */
    public PublicationTree(ICS ics) {
        super(m_sTreeCatalog);
    }

    public static PublicationTree Create(ICS ics) {
        return new PublicationTree(ics);
    }

    public static int Deinstall(ICS ics) {
        return AbstractNode.Deinstall(ics, m_sTreeCatalog);
    }

    public static int Install(ICS ics, Vector vector, String sUploadDir,
                              String sAclList, boolean bTracked) {
        return AbstractNode.Install(ics, vector, sUploadDir, sAclList,
                bTracked, m_sTreeCatalog);
    }

    public static IList Root(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion,
                             String sNodeCode, String sOrder) {
        return AbstractNode.Root(ics, sObjectType, lObjectId, iObjectVersion, sNodeCode, sOrder,
                m_sTreeCatalog);
    }

    public static IList List(ICS ics, FTValList aArgument, String sOrder) {
        return AbstractNode.List(ics, aArgument, sOrder, m_sTreeCatalog);
    }

    /**
     * Builds a node and reads the given id into it; a nonzero result from Read makes this return
     * null, so callers must treat null as not loaded.
     */
    public static PublicationTree Load(ICS ics, Long lNodeId) {
        PublicationTree result = null;
        result = new PublicationTree(ics);
        if (result.Read(ics, lNodeId) != 0) {
            result = null;
        }
        return result;
    }
}
