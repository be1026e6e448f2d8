/*
 * Filters dimensionable assets by desired dimensions and falls back to ancestor dimensions in a
 * tree read from LocaleTree. The calls must come in order: setICS, init (builds and validates the
 * tree), setDimensonPreference (turns each desired dimension into a path up to the root), then
 * filterAssets. For each asset, the first path dimension carried by the asset or one of its
 * relatives decides what is returned. DimTreeNode holds the tree in memory and is built
 * recursively with one TreeManager query per node.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.IterableIListWrapper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionSetInstance;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Dimension filter that falls back along the dimension hierarchy stored in
 * the locale tree when an asset has no exact match for a desired dimension.
 */
public class FallbackDimensionFilterInstance extends AbstractDimensionFilterInstance {
    
    /**
     * Built in init. setDimensonPreference walks it, so init must run first.
     */
    private DimTreeNode hierarchy = null;
    /**
     * One list per desired dimension that the tree contains, each running from that dimension up
     * to the root. For example, desired D3 under D2 under root D1 gives [D3, D2, D1].
     */
    private List<List<Dimension>> desiredDimpaths = null;
    /**
     * Must be set through setICS before init.
     */
    private ICS _ics = null;

    private final static String TREENAME = "LocaleTree";

    public void setICS(ICS ics) {
        _ics = ics;
    }

    /**
     * super.init runs first because building and validating the tree read the inherited dimSetId
     * and enabledDimensions. A missing ICS throws IllegalStateException.
     */
    public void init(DimensionSetInstance set) {
        super.init(set);
        Log log = getLog();
        if (_ics == null) {
            throw new IllegalStateException("No ICS object set in FallbackDimensionFilterInstance.");
        }
        hierarchy = _populateHierarchy(_ics);
        if (log.isDebugEnabled()) {
            log.debug("FallbackDimensionFilterInstance read hierarchy: " + hierarchy);
        }
        _validateHierarchy(hierarchy);
    }
     
    /**
     * Builds the dimension hierarchy from the tree node that belongs to this
     * dimension set, starting at the first child of that node.
     * 
     * @param ics
     * @return the root of the dimension hierarchy
     */
    DimTreeNode _populateHierarchy(ICS ics) {
        // Finds the LocaleTree node whose oid is this dimension set's id. Its nid becomes the
        // parent id for the child query below.
        FTValList vl = new FTValList();
        vl.setValString("ftcmd", "findnode");
        vl.setValString("treename", TREENAME);
        vl.setValString("where", "oid");
        vl.setValString("oid", Long.toString(dimSetId.getId()));
        ics.TreeManager(vl);
        IList rootNode = ics.GetList(TREENAME);
        String nid;
        try {
            nid = rootNode.getValue("nid");
        } catch (NoSuchFieldException nsf) {
            throw new IllegalStateException(TREENAME + " doesn't have a nid column!");
        }
        // A null nid means no tree is configured for this set.
        if (nid == null) {
            throw new IllegalArgumentException("No node hierarchy has been configured for this DimensionSet");
        }
        // Children are ordered by nrank, and nid and oid are read from the returned list without
        // iterating, so one child becomes the hierarchy root.
        FTValList params = new FTValList();
        params.put("ftcmd", "getchildren");
        params.put("treename", TREENAME);
        params.put("orderby", "nrank");
        params.put("nparentid", nid);
        ics.TreeManager(params);
        IList rootLocale = ics.GetList(TREENAME);
        long rootLocaleNid;
        long rootLocaleOid;
        try {
            rootLocaleNid = Long.valueOf(rootLocale.getValue("nid"));
            rootLocaleOid = Long.valueOf(rootLocale.getValue("oid"));
        } catch (NoSuchFieldException nsf) {
            throw new IllegalStateException(TREENAME + " doesn't have a nid or oid column!");
        }
        return DimTreeNode.newInstance(ics, rootLocaleNid, rootLocaleOid, null);
    }
    
    /**
     * Checks depth first that each node's dimension is in enabledDimensions. The first node that
     * fails throws IllegalStateException.
     */
    private void _validateHierarchy(DimTreeNode node) {
        if (!collectionContains(enabledDimensions,node.getDimension())) {
            throw new IllegalStateException("FallbackDimensionFilterInstance has dimensions configured for it that are not enabled.  UI should prevent this from occurring.  Check DimensionSet or FallbackDimensionFilter configuration.");
        }
        for (DimTreeNode kid : node.getChildren()) {
            _validateHierarchy(kid);
        }
    }
    
    /**
     * A desired dimension missing from the tree yields an empty path and is dropped, so
     * desiredDimpaths can be shorter than the preferences or empty. Paths keep preference order,
     * which sets their priority in filterAssets.
     */
    public void setDimensonPreference(List<Dimension> desiredDimensions) {
        super.setDimensonPreference(desiredDimensions);
        Log log = getLog();
        desiredDimpaths = new ArrayList<List<Dimension>>();
        for (Dimension dim : desiredDimensions) {
            List<Dimension> path = DimTreeNode.getPathToDimension(hierarchy, dim);
            if (log.isTraceEnabled()) {
                log.trace("For desired dimension " + dim + " path is " + path);
            }
            if (path != null && path.size() > 0) {
                desiredDimpaths.add(path);
            }
        }
        if (desiredDimpaths.size() == 0) {
            
        }
    }
    
    
    /**
     * Throws when no preference is set, and returns an empty iterator when no desired dimension
     * lies in the tree. For each asset, paths are tried in preference order, each from its most
     * specific dimension toward the root. At each step the asset itself is checked first, then its
     * relatives. The first match adds the asset or that relative once and moves on to the next
     * asset. An asset with no match contributes nothing.
     */
    public Iterator<DimensionableAssetInstance> filterAssets(Iterator<DimensionableAssetInstance> assets) {
        if (desiredDimensions == null) {
            throw new IllegalStateException("Dimension Preferences not set yet.");
        }
        Log log = getLog();
        ArrayList<DimensionableAssetInstance> list =
                new ArrayList<DimensionableAssetInstance>();
        if (desiredDimpaths.size() == 0) {
            return list.iterator();
        }
        log.debug("FallbackDimensionFilterInstance about to filter asset");
        // The label lets a match skip the rest of the path entries and paths for the current
        // asset.
        l1:while (assets.hasNext()) {
            DimensionableAssetInstance asset = assets.next();
            Collection<Dimension> assetDims = asset.getDimensions();
            if (log.isDebugEnabled()) {
                StringBuffer b = new StringBuffer();
                b.append("FallbackDimensionFilter found that ");
                b.append(asset).append(" has dimensions ").append(assetDims);
                b.append(" about to compare it to enabled dimensions: ");
                b.append(enabledDimensions);
                b.append(" and desired dimensions: ").append(desiredDimensions);
                log.debug(b);
            }
            for (List<Dimension> path : desiredDimpaths) {
                if (log.isTraceEnabled()) {
                    log.trace("Examining asset " + asset.getId());
                }
                // With path [D3, D2, D1] and an asset holding only D2: D3 fails on the asset, and
                // relatives are searched for D3. If none has it, D2 matches the asset itself and
                // the asset is added.
                for (Dimension dimInPath : path) {
                    if (collectionContains(assetDims, dimInPath)) {
                        if (log.isTraceEnabled()) {
                            log.trace("MATCH: Found the asset " + asset.getId() + 
                                    " has dimension " + dimInPath.getId() + 
                                      " which is in the path " + path);
                        }
                        // Several input assets can resolve to the same relative. The list keeps
                        // the first-found order without repeats.
                        if (!collectionContains(list, asset)) {
                            list.add(asset);
                        } else {
                            log.trace(".... but that result is already in the list");
                        }
                        continue l1;
                    } else {
                        // The asset itself lacks this dimension, so look for a
                        // relative that has it.
                        SimpleDimensionFilterInstance simple =
                                new SimpleDimensionFilterInstance();
                        // A fresh simple filter is built at each step. It shares this filter's
                        // manager and dimension set and uses the whole path as its preference.
                        simple.setDimensionableAssetManager(getDimensionableAssetManager());
                        simple.init(set);
                        simple.setDimensonPreference(path);
                        // Relatives are loaded and then checked for dimInPath specifically, not
                        // for any dimension of the path.
                        Collection<AssetId> relativesIDs =
                                getDimensionableAssetManager().getRelatives(asset.getId(), simple);
                        List<DimensionableAssetInstance> relatives =
                                loadAssets(relativesIDs);
                        for (DimensionableAssetInstance relative : relatives) {
                            if (collectionContains(relative.getDimensions(), dimInPath)) {
                                if (log.isTraceEnabled()) {
                                    log.trace("MATCH: Found a relative with the best matching dimension: " + relative.getId() + " dim:" + dimInPath.getId());
                                }
                                if (!collectionContains(list, relative)) {
                                    list.add(relative);
                                } else {
                                    log.trace(".... but that result is already in the list");
                                }
                                continue l1;
                            }
                        }
                        if (log.isTraceEnabled()) {
                            log.trace("Did not find any relatives for this asset " + asset.getId() + " for this path entry: " + dimInPath.getId() + ".  Moving on to the next path entry.");
                        }
                    }
                } // Bottom of dim list loop
            } // bottom of dim path loop 
        } // Bottom of assets loop
        // The id list is built only when trace logging is on.
        if (log.isTraceEnabled()) {
            StringBuffer bf = new StringBuffer("FallbackDimensionFilterInstance returning the following list of assets: ");
            for (DimensionableAssetInstance instance : list) {
                bf.append(" ").append(instance.getId());
            }
            log.trace(bf);
        }
        return list.iterator();
    }
    
    /**
     * Node holding a dimension, a link to its parent (null at the root) and its children in nrank
     * order. The searches below compare dimensions by getId.
     */
    private static class DimTreeNode {
        
        
        @Override
        public String toString() {
            StringBuffer bf = 
                new StringBuffer("{DimTreeNode:")
                       .append(" dim:")
                       .append(dim)
                       .append(" kids:")
                       .append(kids)
                       .append("}");
            return bf.toString();
        }

        final DimTreeNode parent;
        final Dimension dim;
        final LinkedList<DimTreeNode> kids;
        
        DimTreeNode(Dimension dim, DimTreeNode parent) {
            this.dim = dim;
            this.kids = new LinkedList<DimTreeNode>();
            this.parent = parent;
        }
        
        Dimension getDimension() {
            return dim;
        }
        
        void addChild(DimTreeNode node) {
            kids.add(node);
        }
        
        List<DimTreeNode> getChildren() {
            return kids;
        }
        
        /**
         * Searches depth first and compares ids with equals, so distinct Dimension objects with
         * the same id match.
         */
        boolean contains(Dimension dim) {
            if (this.dim.getId().equals(dim.getId())) {
                return true;
            }
            for (DimTreeNode node : kids) {
                if (node.contains(dim)) {
                    return true;
                }
            }
            return false;
        }
        
        DimTreeNode getParent() {
            return parent;
        }

        /**
         * Loads the dimension for oid, queries LocaleTree for the children of nid ordered by
         * nrank, and recurses into each child. The whole subtree is built eagerly, and each child
         * is attached after its own subtree is complete.
         */
        static DimTreeNode newInstance(ICS ics, 
                                       long nid, 
                                       long oid, 
                                       DimTreeNode parent) {
            Log log = AbstractDimensionFilterInstance.getLog();
            DimensionSupportManagerFactory dsmf = 
                    DimensionSupportManagerFactory.getInstance(ics);
            DimensionManager dm = dsmf.getDimensionManager();
            Dimension dim = dm.loadDimension(oid);
            DimTreeNode result = new DimTreeNode(dim, parent);
            if (log.isTraceEnabled()) {
                log.trace("Added node to hierarchy: " + result);
            }
            // Find the kids.
            {
                FTValList params = new FTValList();
                params.put("ftcmd", "getchildren");
                params.put("treename", TREENAME);
                params.put("orderby", "nrank");
                params.put("nparentid", nid);
                ics.TreeManager(params);
                IList ilistChildren = ics.GetList(TREENAME);
                // A null or empty list means this node is a leaf.
                if (ilistChildren != null && ilistChildren.hasData()) {
                    for (Iterator iterator = new IterableIListWrapper(ilistChildren).iterator(); iterator
                            .hasNext();) {
                        IList child = (IList) iterator.next();
                        long kidNid;
                        long kidOid;
                        try {
                            kidNid = Long.valueOf(child.getValue("nid"));
                            kidOid = Long.valueOf(child.getValue("oid"));
                        } catch (NoSuchFieldException e) {
                            throw new IllegalStateException(TREENAME + " doesn't have a nid or oid column!");
                        }
                        result.addChild(newInstance(ics, kidNid, kidOid, result));
                    }
                }
            }
            return result;
        }
        
        /**
         * Returns the first node found depth first whose dimension id equals the target's, or
         * null.
         */
        static DimTreeNode locateDimension(DimTreeNode hier,
                                        Dimension target) {
            if (hier.getDimension().getId().equals(target.getId())) {
                return hier;
            }
            for (DimTreeNode kid : hier.getChildren()) {
                DimTreeNode found = locateDimension(kid, target);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        
        /**
         * Returns the located node's dimension followed by each ancestor up to the root: target D3
         * in D1 > D2 > D3 gives [D3, D2, D1]. The result is an empty list when the tree lacks the
         * target. contains and locateDimension both walk the tree, so a hit costs two searches.
         */
        static List<Dimension> getPathToDimension(DimTreeNode hier,
                                                  Dimension target) {
            Log log = AbstractDimensionFilterInstance.getLog();
            LinkedList<Dimension> result = new LinkedList<Dimension>();
            if (hier.contains(target)) {
                log.trace("Hierarchy contains " + target);
                DimTreeNode found = locateDimension(hier, target);
                log.trace("Found node! " + found);
                result.addLast(found.getDimension());
                while ((found = found.getParent()) != null) {
                    log.trace("Adding parent: " + found);
                    result.addLast(found.getDimension());
                }
            } else {
                log.trace("Hierarchy doesn't contain " + target);
            }
            return result;
        }
    }
}
