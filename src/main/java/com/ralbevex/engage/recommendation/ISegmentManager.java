package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * 
 * This interface specifies methods to handle segments 
 *
 */
public interface ISegmentManager {

	/**
	 * creating an empty {@link ISegment} instance
	 * 
	 * @param name the segment name
	 * @return {@link ISegment}
	 * @throws EngageException
	 */
	public ISegment create(String name) throws EngageException;

	/**
	 * creating empty {@link ISegment} instances for a list of names
	 * 
	 * @param names list of segment names
	 * @return list of {@link ISegment}
	 * @throws EngageException
	 */
	public List<ISegment> create(List<String> names) throws EngageException;

	/**
	 * read a {@link ISegment} from the repository by its id
	 * 
	 * @param segmentId the segment id
	 * @return {@link ISegment}
	 * @throws EngageException
	 */
	public ISegment readById(Long segmentId) throws EngageException;

	/**
	 * read a {@link ISegment} list from repository using a list of segment ids
	 * 
	 * @param segmentIds list of segment ids
	 * @return the list of {@link ISegment}
	 * @throws EngageException
	 */
	public List<ISegment> readByIds(List<Long> segmentIds) throws EngageException;

	/**
	 * read a {@link ISegment} from the repository by its name
	 * 
	 * @param name the segment name
	 * @return the segment
	 * @throws EngageException
	 */
	public ISegment readByName(String name) throws EngageException;

	/**
	 * read a {@link ISegment} list from repository using a list of segment
	 * names
	 * 
	 * @param names the list of segment names
	 * @return the segments list
	 * @throws EngageException
	 */
	public List<ISegment> readByNames(List<String> names) throws EngageException;

	/**
	 * delete  {@link ISegment} from repository
	 * 
	 * @param segmentId the id of the segment
	 * @throws EngageException
	 */
	public void delete(Long segmentId) throws EngageException;

	/**
	 * delete a list of {@link ISegment} from the repository using a list of
	 * segment ids
	 * 
	 * @param segmentIds list of ids
	 * @throws EngageException
	 */
	public void delete(List<Long> segmentIds) throws EngageException;

	/**
	 * update {@link ISegment} in the repository
	 * 
	 * @param segment the segment
	 * @throws EngageException
	 */
	public void update(ISegment segment) throws EngageException;
	
	/**
	 * updates segment in the repository
	 * @param segmentId the id of segment to be updated
	 * @param segmentXML the XML representation of the segment
	 * @throws EngageException
	 */
	public void update(Long segmentId, String segmentXML) throws EngageException;

	/**
	 * update list of {@link ISegment} in the repository
	 * 
	 * @param segments list of segment
	 * @throws EngageException
	 */
	public void update(List<ISegment> segments) throws EngageException;

	/**
	 * returns count of visitors matching the segment.
	 * 
	 * @param segmentName the segment name
	 * @return count of matching visitors
	 * @throws EngageException
	 */
	public int getMatchingVisitorsCount(String segmentName) throws EngageException;

}
