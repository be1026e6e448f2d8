package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.EngageException;
import com.zalralix.assetframework.interfaces.IAssetInstance;

import java.util.List;

/**
 * 
 * Represents segmentation object.<br>
 * 
 *
 */
public interface ISegment extends IAssetInstance{

	/**
	 * gets the id of the segment. 
	 * Could be used to verify the type of an segmentation instance
	 * @return the asset id of the segment
	 */
	public Long getObjectId();
	
	/**
	 * get description of the segment
	 * @return description
	 */
	public String getDescription();
	
	/**
	 * sets the description
	 * @param description the description text
	 */
	public void setDescription(String description);
	
	/**
	 * gets the XML definition of the segment
	 * @return the segment XML
	 */
	public String getSegmentXML();
	
	/**
	 * read segmentation definitions of this segment.<br>
	 * Definitions has the following structure: {@link SegmentCriteria}
	 * @return the list of criteria
	 * @throws EngageException 
	 */
	public List<SegmentCriteria> getSegmentCriteria() throws EngageException;
	
	/**
	 * gets the list of segments nested into this segment
	 * @return list of segments
	 * @throws EngageException
	 */
	public List<ISegment> getNestedSegments() throws EngageException;
	
}
