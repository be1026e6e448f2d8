/*
 * Identifies an asset by type name, id and optional version for dependency tracking. It also
 * carries a dependency type that plays no part in hashing, equality or ordering.
 */
package com.zalralix.xcelerate.asset;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Identifies an asset by type, id and optional version, together with a
 * dependency type.
 */

public class DependentAsset implements Comparable
{
	private String typeName = null;
	private Long id = null;
	private Integer version = null;
	/**
	 * Set only through setDepType and left out of key, equals and compareTo.
	 */
	private String deptype = null;

	DependentAsset( String t, Long i, Integer v )
	{
		typeName = t;
		id = i;
		version = v;
	}

	DependentAsset( IAsset asset )
	{
		typeName = asset.GetObjectType();
		id = asset.GetObjectId();
		version = asset.GetObjectVersion();
	}

	/**
	 * Joins id, version (when present) and type name with no separator, so id 12, version 3, type
	 * Page gives 123Page, and with no version it gives 12Page.
	 */
	public String key()
	{
		if ( version != null )
		{
			return id.toString() + version.toString() + typeName;
		}
		else
		{
			return id.toString() + typeName;
		}
	}

	@Override
	public int hashCode()
	{
		return key().hashCode();
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( obj != null && obj instanceof DependentAsset )
		{
			DependentAsset item = (DependentAsset)obj;
			// A null version matches only another null version, and the dependency type is not
			// compared.
			return id.equals( item.id ) &&
				   ( version != null ? version.equals( item.version ) : version == item.version ) &&
				   typeName.equals( item.typeName );
		}
		return false;
	}

	@Override
	public int compareTo( Object obj )
	{
		DependentAsset item = (DependentAsset)obj;
		int result = typeName.compareTo( item.typeName );
		if ( result != 0 )
		{
			return result;
		}
		result = id.compareTo( item.id );
		if ( result != 0 )
		{
			return result;
		}
		// A missing version on either side counts as 0, so objects are ordered by type name, then
		// id, then version.
		Integer itemVersion = item.version;
		if ( itemVersion == null )
		{
			itemVersion = new Integer( 0 );
		}
		Integer thisVersion = version;
		if ( thisVersion == null )
		{
			thisVersion = new Integer( 0 );
		}
		return thisVersion.compareTo( itemVersion );
	}

	public String getType()
	{
		return typeName;
	}

	public Long getId()
	{
		return id;
	}

	public Integer getVersion()
	{
		return version;
	}

	public String getDepType()
	{
		return deptype;
	}

	public void setDepType( String dt )
	{
		deptype = dt;
	}

	@Override
	public String toString()
	{
		if ( version != null )
		{
			return typeName + ":" + id.toString() + version.toString();
		}
		else
		{
			return typeName + ":" + id.toString();
		}
	}
}
