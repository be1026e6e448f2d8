/*
 * Carries an asset type's column values as a plain serializable value object. read fills it from
 * the AssetType row named by assettype, and save writes it back through AssetType.saveFromAtd.
 * serializeToFTVAL and deserializeFromFTVAL convert it to a BLOB file value and back using
 * standard Java object serialization. Only the type name and uid have setters; the other fields
 * are set by read or by deserialization.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AssetTypeDescriptor implements IAssetTypeDescriptor, Serializable {

    private static final long serialVersionUID = -9134127139001518393L;
    private String assettype;
    private String plural;
    private String logic;
    private String description;
    private String usesearchindex;
    private String indexfile;
    private String urldescriptorspec;
    private byte[] urldescriptordata;
    private String canbechild;
    private String uid;
    private String useDimension;
    
    /**
     * Used only as the key under which the temp file is placed in a short-lived FTValList, so that
     * an FTVAL can be obtained for it.
     */
    private static final String DOH="DOH!";

    
    public AssetTypeDescriptor(String type) {
        super();
        this.assettype = type;
    }

    @Override
    public void setAssetType(String at) {
        this.assettype = at;
    }
    
    @Override
    public String getAssetType() {
        return assettype;
    }

    @Override
    public String getPlural() {
        return plural;
    }

    @Override
    public String getLogic() {
        return logic;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getUseSearchIndex() {
        return usesearchindex;
    }

    @Override
    public String getIndexFile() {
        return indexfile;
    }

    @Override
    public byte[] getUrlDescriptorData() {
        return urldescriptordata;
    }

    @Override
    public String getUrlDescriptorSpec() {
        return urldescriptorspec;
    }
    
    @Override
    public String getCanBeChild() {
        return canbechild;
    }
    
    @Override
    public String getUseDimension() {
        return useDimension;
    }

    @Override
    public String getUid() {
        return uid;
    }
    
    @Override
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    
    @Override
    public void read(ICS ics) throws AssetException {
        AssetType at = AssetType.Load(ics, this.assettype);
        if (at != null) {
            this.plural = at.Get(AssetType.PLURAL);
            this.logic = at.Get(AssetType.LOGIC);
            this.description = at.Get(AssetType.DESCRIPTION);
            this.usesearchindex = at.Get(AssetType.SEARCHMODE);
            this.indexfile = at.Get(AssetType.SEARCHARG);
            this.canbechild = at.Get(AssetType.CANBECHILD);
            this.useDimension= at.Get(AssetType.USEDIMENSION);
            this.uid = at.Get("fw_uid");
            

            FTVAL urldescriptor = at.GetValue(AssetType.URLDESCRIPTOR);
            
            if (urldescriptor != null) {
                try {
                    urldescriptorspec = urldescriptor.getFile();
                    urldescriptordata = urldescriptor.getBlob();
                    
                } catch (Exception e) {
                    throw new AssetException("AssetTypeDescriptor.read cannot get urldescriptor data, exception: " + e);
                }
            }
            
        } else {
            throw new AssetException("AssetTypeDescriptor.read: no asset type " + assettype);
        }
        
    }
    
    @Override
    public void save(ICS ics) throws AssetException {
        AssetType.saveFromAtd(ics, this);
    }
    
    
    @Override
    public final FTVAL serializeToFTVAL() throws IOException {
        File file = Utilities.createTempFile(true);
        String outputFile = file.getAbsolutePath();
        
        FileOutputStream bytesOut = new FileOutputStream(file);
        try {
            ObjectOutput objectOut = new ObjectOutputStream(bytesOut);
            serialize(objectOut);
            objectOut.flush();
        } finally {
            bytesOut.close();
        }
        FTValList list = new FTValList();
        list.setValBLOBFile(DOH, outputFile);
        return list.getVal(DOH);
    }
    
    /**
     * The stream only accepts class descriptors for AssetTypeDescriptor, its subclasses and
     * byte[]. Any other class stops deserialization with InvalidClassException before an object of
     * that class is created. The input stream is closed whether or not reading succeeds.
     */
    public static final IAssetTypeDescriptor deserializeFromFTVAL(FTVAL bytes) throws Exception {
        IAssetTypeDescriptor atd = null;
        InputStream is = bytes.getStream();
        
        try {
            ObjectInput objectIn  = new ObjectInputStream(is) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> c = super.resolveClass(desc);
                    if (!AssetTypeDescriptor.class.isAssignableFrom(c) && c != byte[].class) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in asset type descriptor data");
                    }
                    return c;
                }
            };
            atd = deserialize(objectIn);
        } finally {
            is.close();
        }
        return atd;
    }
    
    @Override
    public void serialize(ObjectOutput objOut) throws IOException {
        // Writes the whole object, including the URL descriptor bytes, as one serialized object.
        objOut.writeObject(this);        
    }
    
    public static IAssetTypeDescriptor deserialize(ObjectInput objInput) throws ClassNotFoundException, IOException {
        // The cast throws ClassCastException if the stream holds an object that is not an
        // IAssetTypeDescriptor.
        return (IAssetTypeDescriptor)objInput.readObject();
        
    }

    /**
     * An asset type descriptor has no dependencies.
     */
    @Override
    public List<String> getDependencies() {
        return Collections.emptyList(); 
    }



}
