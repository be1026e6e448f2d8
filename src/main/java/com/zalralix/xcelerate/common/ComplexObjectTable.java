package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IObjectPublishManager;
import com.zalralix.xcelerate.interfaces.ObjectPublishManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * Extension to BaseTable to allow access to the publish manager for managing
 * complex object objects. Derived tables must be mirrored in from remote.
 *
 */
public abstract class ComplexObjectTable extends BaseTable implements IComplexObjectTable {
   
   private IObjectPublishManager opm;
   
   private static final String SUCCESS = "##SUCCESS##";
   private static final String FAILURE = "##FAILURE##";
   private static final String DOH = "DOH!";
   
   public ComplexObjectTable(ICS ics, String tableName) {
      super(ics, tableName);
      opm = ObjectPublishManagerFactory.make(ics);
   }
   
   /**
    * Serialize one particular object for mirroring.
    * @param instanceId The id of the instance to write.
    * @param objectOut The ObjectOutput to use.
    * @throws AssetException
    */
   protected abstract void serializeInstance(
         String instanceId, ObjectOutput objectOut) throws AssetException;
   
   /**
    * Deserialize an object to the local table.
    * @param objectIn The ObjectInput to read the serialized
    * object from.
    * @throws AssetException
    */
   protected abstract void deserializeInstance(ObjectInput objectIn)
                                               throws AssetException;
   
   /**
    * Return the name of the remote element to use for the remote save.  The
    * This element is used in remote execution, and should accept an argument
    * "sessionid" which is the mirror session id. This element should contain
    * a call to saveMirroredObjects.
    * @see saveMirroredObjects
    * @return the element name to use for RemoteExecute.
    */
   protected abstract String getRemoteElementName() throws AssetException;

   private void deserializeInstanceFromFTVAL(FTVAL bytes) throws AssetException {
      try {
         InputStream is = bytes.getStream();
         try {
            ObjectInput objectIn = new ObjectInputStream(is);
            deserializeInstance(objectIn);
         } finally {
            is.close();
         }
      } catch(AssetException e){
          throw e;
      } catch (Exception e) {
          getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
          e.printStackTrace();
          throw new AssetException(e.getMessage());
      }
   }
   
   private FTVAL serializeInstanceToFTVAL(String instanceId)
                                           throws AssetException {
      try {
         File file = Utilities.createTempFile(true);
         String outputFile = file.getAbsolutePath();
         FileOutputStream bytesOut = new FileOutputStream(file);
         try {
            ObjectOutput objectOut = new ObjectOutputStream(bytesOut);
            serializeInstance(instanceId, objectOut);
            objectOut.flush();
         } finally {
            bytesOut.close();
         }
         
         FTValList list = new FTValList();
         list.setValBLOBFile(DOH, outputFile);
         return list.getVal(DOH);
      } catch (IOException e) {
         getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
         e.printStackTrace();
         throw new AssetException(e.getMessage());
      }
   }

   /**
    * Mirror the given rows in the table, and call the remote save for the given element,
    * with the mirror session id as an argument.
    * @param idArray An array of ids that need to be mirrored in.
    * @param mq The mirror queue used to send the rows and run the remote save.
    */
   @Override
   public void mirrorObjects(String[] idArray, MirrorQueue mq) throws AssetException {
      String mirrorSessionID = getICS().genID(true);

      FTVAL[] valueArray = new FTVAL[idArray.length];
      for (int i = 0; i < idArray.length; i++) {
         valueArray[i] = serializeInstanceToFTVAL(idArray[i]);
         // this is a bit wasteful, but :( - we need to write the rows
         mq.sendRow(getICS(), getTableName(), "id", idArray[i]);
      }
      
      opm.addData(mirrorSessionID,valueArray);

      try {
         opm.sendRows(mirrorSessionID, mq);
         
         FTValList args = new FTValList();
         args.setValString("sessionid", mirrorSessionID);
         String response = mq.remoteExecute(
            getICS(), getRemoteElementName(), args);
         if (response == null) {
            int errNo = getICS().GetErrno();
            getICS().SetErrno(XcelErrorCode.PUB_SETUP_FAILURE);
            String msg = "Remote object save didn't fire [error was " + errNo + "]";
            getICS().LogMsg("ComplexObjectTable.mirrorObjects - " + msg);
            throw new AssetException(msg);
         }
         
         if (response.indexOf(SUCCESS) == -1) {
            getICS().SetErrno(XcelErrorCode.PUB_SETUP_REMOTE_FAILURE);
            StringBuffer msg = new StringBuffer("Remote complex object publish error");
            int failidx = response.indexOf(FAILURE);
            if (failidx != -1) {
               msg.append("<br/>" + response.substring(failidx + FAILURE.length()));
            }
            getICS().LogMsg("ComplexObjectTable.mirrorObjects - "
                  + msg.toString() + response);
            throw new AssetException(msg.toString());
         }
      } finally {
         int err = getICS().GetErrno();
         opm.deleteMirrorSession(mirrorSessionID);
         if (err != 0) {
            getICS().SetErrno(err);
         }
      }
   }
    

    /**
     * Save data from a mirror session, and delete the session when done.
     * @param mirrorSessionID The ID of the mirror session with data to
     * save.
     * @throws AssetException
     */
   @Override
   public void saveMirroredObjects(String mirrorSessionID) throws AssetException {
      IListBasic rows = opm.readData(mirrorSessionID);
      if (!rows.hasData()) return;
      
      try {
         for (int i = 0; rows.moveToRow(3/*"urldata field"*/, i + 1); ++i) {
            FTVAL value = rows.getFileContents("urldata");
            deserializeInstanceFromFTVAL(value);
         }
      } catch (NoSuchFieldException e) {
         getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
         throw new AssetException(e.getMessage());
      }
      
      opm.deleteMirrorSession(mirrorSessionID);
   }
}
