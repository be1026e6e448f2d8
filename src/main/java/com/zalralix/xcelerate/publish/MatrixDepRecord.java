/*
 * Immutable holder for one asset dependency row. It carries the owning row id, the asset's type,
 * id, version (which may be null) and date, and the dependency type and mode as integer codes. All
 * values are set once in the constructor and only read back through getters.
 */
package com.zalralix.xcelerate.publish;

public class MatrixDepRecord {
	private Long rowID;
   	private String assetType;
   	private Long assetID;
   	private Integer assetVersion;
   	private String assetDate;
    private int depType;
   	private int depMode;
    
    public MatrixDepRecord(Long rowID, String assetType, Long assetID, 
    		Integer assetVersion, String assetDate, int depType, int depMode) {
    	this.rowID = rowID;
    	this.assetType = assetType;
    	this.assetID = assetID;
    	this.assetVersion = assetVersion;
    	this.assetDate = assetDate;
    	this.depType = depType;
    	this.depMode = depMode;
    }
    
    public Long getRowID() { return rowID; }
    
    public String getAssetType() { return assetType; }
    
   	public Long getAssetID() { return assetID; }
    
   	public Integer getAssetVersion() { return assetVersion; }
    
   	public String getAssetDate() { return assetDate; }
    
    public int getDepType() { return depType; }
    
   	public int getDepMode() { return depMode; }
}
