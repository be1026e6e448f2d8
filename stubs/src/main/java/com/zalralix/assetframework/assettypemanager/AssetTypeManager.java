// Stand-in for the maker's asset framework AssetTypeManager: makes the manager registered for an asset type. The
// registry is the classpath file assetmanagers.properties (asset type = manager class).
package com.zalralix.assetframework.assettypemanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;

public class AssetTypeManager implements IAssetTypeManager
{
	/** the registry resource */
	public static final String REGISTRY = "assetmanagers.properties";

	private final ICS ics;

	public AssetTypeManager(ICS ics)
	{
		this.ics = ics;
	}

	/** A new manager for the type, set up for this session. */
	public IAssetManager locateAssetManager(String assetType) throws AssetException
	{
		String className = registry().getProperty(assetType);
		if (className == null)
			throw new AssetException("No asset manager registered for asset type " + assetType);
		IAssetManager manager;
		try
		{
			manager = (IAssetManager) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssetException("Cannot make asset manager " + className + " for " + assetType, e);
		}
		manager.setupReferences(ics, this, assetType);
		return manager;
	}

	private static Properties registry() throws AssetException
	{
		Properties p = new Properties();
		InputStream in = AssetTypeManager.class.getClassLoader().getResourceAsStream(REGISTRY);
		if (in == null)
			return p;
		try
		{
			p.load(in);
			in.close();
		}
		catch (IOException e)
		{
			throw new AssetException("Cannot read " + REGISTRY, e);
		}
		return p;
	}
}
