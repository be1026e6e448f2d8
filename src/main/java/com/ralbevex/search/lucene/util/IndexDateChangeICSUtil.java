/*
 * Rewrites the date values stored in Lucene indexes by appending three zeros to every 14-digit
 * numeric value of a date field. `process` turns the caller's index list into directory names
 * under the Lucene engine's working folder and passes them to `addMillisecondToDate`. That method
 * reads each index's configuration and asks `_getDataFields` which field names hold dates. It then
 * reads every live document, has `_changeDate` lengthen the date values, and writes the document
 * back under its `id`. All of these lean on the `ICS` context given to the constructor, which
 * `main` builds for command-line use.
 */
package com.ralbevex.search.lucene.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;

/**
 * Appends milliseconds to the 14-digit date values of Lucene indexes.
 * This utility will process the following fields "updateddate", "createddate", "startdate" and "enddate",
 * plus the datetime fields of the index's asset type.
 */
public class IndexDateChangeICSUtil {
    /**
     * Context for loading the engine settings, the index source settings and the asset type
     * definitions; the constructor sets it and nothing changes it.
     */
    private ICS ics;
    /**
     * Returns the index names it found, or an empty list when the working folder is not a
     * directory; unknown names are printed and left out.
     */
    public List<String> process(String indexes) throws Exception
    {
        List<String> indexNames = new ArrayList<String>();
        SearchEngineConfig engConfig = new SearchEngineConfigImpl(ics); 
        SearchEngineMetadata engMetadata = engConfig.getMetadata("lucene");
        // Each index is a subfolder of this folder, named after the index.
        String dir = engMetadata.getWorkingFolder();
        File f = new File(dir);
        if (f.exists() && f.isDirectory())
        {
            // `_ALL_` takes every subdirectory, without checking that it holds a Lucene index.
            if ("_ALL_".equals(indexes))
            {
                File allFiles[] = f.listFiles();
                for (File file:allFiles){
                    if (file.isDirectory())
                        indexNames.add(file.getName());
                }
            }
            else{
                // `StringTokenizer` drops empty tokens, so "a,,b" yields a and b; it does not trim
                // tokens, so "a, b" looks for a folder named " b".
                StringTokenizer st = new StringTokenizer(indexes, ",");
                while (st.hasMoreTokens())
                {
                    String s = st.nextToken();
                    File indexDir = new File(dir+"/"+s);
                    if (indexDir.exists() && indexDir.isDirectory())
                    {
                        indexNames.add(s);
                    }
                    else
                        System.out.println("Index "+s+" does not exist");
                }
            }
            
            try
            {
                System.out.println("Processing indexese "+indexNames);
                addMillisecondToDate(dir, indexNames);
            }
            catch(Exception e)
            {
                // The error is printed and rethrown, so the caller gets the exception instead of
                // the list.
                System.out.println(e);
                throw e;
            }
        }
        else
            System.out.println(dir+" is not a valid directory for Lucene indexes");
        return indexNames;
    }

    /**
     * The index list comes from the second argument, and the first argument is not read;
     * `System.exit(0)` in the finally block ends the JVM with status 0 even after an error.
     */
    public static void main(String[] args) {
        try
        {
            ICS ics = Factory.newCS();
            IndexDateChangeICSUtil util = new IndexDateChangeICSUtil(ics);
            if (null != args && (args.length == 2)){
                        
                util.process(args[1]);
            }else{
                System.out.println("Usage: " +
                        "IndexDateChangeUtil " +
                        "-Dcs.installDir=<content server installation dir>" +
                        " [indexes - comma(,) seperated " +
                        "lists or _ALL_ indicating all the indexes]");
            }
        }        
        catch(Exception e)
        {
            System.err.println(e);
            e.printStackTrace();
        }finally{
            System.exit(0);
        }

    }

    
    public IndexDateChangeICSUtil(ICS ics){
        this.ics = ics;
    }

    /**
     * Indexes are processed one at a time in list order, and each index gets its own date field
     * list.
     */
    public void addMillisecondToDate(String indexFolder, List<String> indexNames) throws Exception
    {   
        AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
        
        for (String indexName:indexNames)
        {
            AssetIndexSourceMetadata meta = (AssetIndexSourceMetadata)config.getConfiguration(indexName);
            // Computed per index because each index has its own asset type and field
            // configuration.
            List<String> dateFields = _getDataFields(ics, meta);
            
                System.out.println("Date fields are "+dateFields+" for index "+indexName);
                IndexWriter fsWriter = null;
                FSDirectory fsDir = null;
                try
                {
                                        
                    File f = new File(indexFolder+"/"+indexName);
                    fsDir = FSDirectory.open(f);
                    boolean exists = IndexReader.indexExists(fsDir);

                    // The create flag is `!exists`, so a folder without an index gets a new empty
                    // index, and the writer is closed without changes.
                    fsWriter = new IndexWriter(fsDir, new StandardAnalyzer(), !exists, IndexWriter.MaxFieldLength.UNLIMITED);
                    if (exists)
                    {
                        // The reader is opened after the writer and gives a fixed view of the
                        // documents present at that moment, so documents that `updateDocument`
                        // re-adds during the loop are not visited a second time.
                        IndexReader fsReader = IndexReader.open(fsDir, false);
                        
                        try
                        {
                            // maxDoc also counts deleted slots, which are skipped. Any exception in
                            // this loop is printed and rethrown; later documents keep their old
                            // values, but the writer is still optimized and closed.
                            int numberOfDocs = fsReader.maxDoc();
                            for (int i=0;i<numberOfDocs;i++)
                            {
                                if (fsReader.isDeleted(i))
                                    continue;
                                Document d = fsReader.document(i);
                                d = _changeDate(d, dateFields);
                                // `updateDocument` deletes every document carrying this `id` and
                                // then adds the rewritten one; if several live documents share an
                                // `id`, they end up as the last one processed.
                                Term t = new Term("id", d.get("id"));
                                fsWriter.updateDocument(t, d);
                            }
                        }
                        catch(Exception e)
                        {
                           System.out.println(e);
                           throw e;
                        }
                        finally
                        {
                            fsReader.close();
                            // `optimize` runs in the finally block even after an error; it merges
                            // segments and purges the replaced documents.
                            fsWriter.optimize();
                            fsWriter.close();
                        }
                    }
                    else
                        fsWriter.close();
                }
                catch(Exception e)
                {
                    // Rethrowing stops the loop, so indexes after the failing one are left
                    // untouched.
                    throw e;
                }
            
        }
    }
    
    /**
     * Starts from the four fixed names and adds each field whose descriptor type is `DATETIME`;
     * the `contains` checks keep each name in the list once.
     */
    private List<String> _getDataFields(ICS ics, AssetIndexSourceMetadata meta)
        throws AssetAccessException {
        List<String> ret = new ArrayList<String>();
        
        AssetTypeDef def =null;
        ret.add("updateddate");
        ret.add("createddate");
        ret.add("startdate");
        ret.add("enddate");
        
        
        // When every asset field is indexed, the date fields come from the asset type definition
        // instead of the index's own field list.
        if (meta.indexAllFields())
        {
            AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
            // A flex asset type has no single definition, so the result is the union of the date
            // fields across all of its subtypes.
            if (AssetUtil.isFlexAsset(ics, meta.getName()))
            {
                List<String> subtypes = AssetUtil.getSubtypes(ics, meta.getName(), null);
                for (String subtype:subtypes)
                {
                    def = atdm.findByName(meta.getName(), subtype);
                    Map<String, FieldDescriptor> allFields = meta.getFieldDescriptors(def);
                    Set<String> names = allFields.keySet();
                    for (String name:names)
                    {
                        FieldDescriptor fd = allFields.get(name);
                        if (fd.getType().equals(FieldType.DATETIME))
                            if (!ret.contains(name))
                            ret.add(name);
                    }
                }
            }
            else
            {
                def = atdm.findByName(meta.getName(), null);
                Map<String, FieldDescriptor> allFields = meta.getFieldDescriptors(def);
                Set<String> names = allFields.keySet();
                for (String name:names)
                {
                    FieldDescriptor fd = allFields.get(name);
                    if (fd.getType().equals(FieldType.DATETIME))
                        if (!ret.contains(name))
                        ret.add(name);
                }
            }
        }
        else
        {
            // Otherwise only the fields named in the index configuration are checked.
            Set<String> names = meta.getFieldNames();
            for (String name:names)
            {
                if (meta.getFieldDescriptor(name).getType().equals(FieldType.DATETIME))
                    if (!ret.contains(name))
                        ret.add(name);
            }
            
        }
        
        return ret;
    }

    /**
     * Changes only values that are 14 characters long, parse as a long and belong to a listed date
     * field: "12345678901234" becomes "12345678901234000", while "abcdefghijklmn" fails to parse
     * and is left as it is.
     */
    private Document _changeDate(Document d, List<String> dateFields)
    {
        List<Field> fields = d.getFields();
        Document ret = new Document();
        for (Field field:fields) 
        {
                String value = field.stringValue();
                if (value.length() == 14 && dateFields.contains(field.name()))
                {
                    try
                    {
                        // only numeric values are treated as dates
                        Long.parseLong(value);
                        value+="000";
                        field.setValue(value);
                    }
                    catch(Exception e){}
                }
            ret.add(field);    
        }
        // `setValue` changes each `Field` object in place, so the returned input document already
        // carries the new values.
        return d;
    }
    

}
