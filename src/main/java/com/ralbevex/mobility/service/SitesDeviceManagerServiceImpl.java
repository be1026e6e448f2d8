/*
 * Picks a device manager for the active device repository, and checks uploaded repository bytes by
 * building a manager from them. The repository's type name decides the manager: a devices XML
 * file, a WURFL zip, or a WURFL root XML together with every patch the repository lists. The two
 * verify methods write the bytes to temporary files through the shared helper, construct a manager
 * only to see whether that throws, and then delete the files. A separate check tests whether the
 * WURFL engine class can be loaded.
 */
package com.ralbevex.mobility.service;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.Utilities;
import COM.FutureTense.Mobility.Device.SitesDeviceManager;
import COM.FutureTense.Mobility.Device.SitesDeviceManagerImpl;
import COM.FutureTense.Mobility.DeviceRepository;
import COM.FutureTense.Mobility.DeviceRepositoryObject;
import COM.FutureTense.Mobility.DeviceRepositoryType;
import COM.FutureTense.Mobility.SitesDeviceManagerService;

import com.ralbevex.mobility.device.SitesWURFLManager;
import com.ralbevex.mobility.util.MobilityUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SitesDeviceManagerServiceImpl implements SitesDeviceManagerService {
	/**
	 * @see SitesDeviceManagerService#getActiveSitesDeviceManager()
	 */
	public SitesDeviceManager getActiveSitesDeviceManager() {
		// Stays null when the active type matches none of the three names or when any step throws,
		// so callers can get null.
		SitesDeviceManager sdm = null;
		try {
			DeviceRepository dr = new DeviceRepository(Factory.newCS());
			DeviceRepositoryObject activeDeviceRepo = dr
					.getActiveRepository();
			String activeDeviceRepoFilePath = Utilities.fileName(
					activeDeviceRepo.getFolder(),
					activeDeviceRepo.getFileName());
			if (DeviceRepositoryType.DEVICESXML.getName().equals(
					activeDeviceRepo.getType())) {
				sdm = new SitesDeviceManagerImpl(activeDeviceRepoFilePath);
			}
			else if (DeviceRepositoryType.WURFLZIP.getName().equals(
					activeDeviceRepo.getType())) {
				sdm = new SitesWURFLManager(activeDeviceRepoFilePath);

			}
			else if (DeviceRepositoryType.WURFLROOTXML.getName().equals(
					activeDeviceRepo.getType())) {
				// Patch paths keep the order the repository returns them in; the array is sized
				// from the list, so an empty list gives an empty array.
				List<DeviceRepositoryObject> patches = dr.getAllPatches();
				String[] patchFilePaths = new String[patches.size()];
				int i = 0;
				for (DeviceRepositoryObject patchRepositoryObject : patches) {
					patchFilePaths[i] = Utilities.fileName(
							patchRepositoryObject.getFolder(),
							patchRepositoryObject.getFileName());
					i = i + 1;
				}
				sdm = new SitesWURFLManager(activeDeviceRepoFilePath,
						patchFilePaths);

			}
		}
		catch (Exception e) {
			MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);
		}

		return sdm;
	}

	/**
	 * @see SitesDeviceManagerService#verifyDeviceManager(String, byte[])
	 */
	public boolean verifyDeviceManager(String deviceRepositoryType,
			byte[] repositoryFileBytes) {

		// A type other than the two handled names builds nothing and leaves the result true.
		SitesDeviceManager sdm = null;
		boolean isValid = true;

		File file = _getTmpRepositoryFile(deviceRepositoryType,
				repositoryFileBytes);

		try {
			if (DeviceRepositoryType.DEVICESXML.getName().equals(
					deviceRepositoryType)) {
				sdm = new SitesDeviceManagerImpl(file.getCanonicalPath());
			}
			else if (DeviceRepositoryType.WURFLZIP.getName().equals(
					deviceRepositoryType)) {
				sdm = new SitesWURFLManager(file.getCanonicalPath());
			}

		}
		catch (Exception e) {
			// A null file from the helper also ends up here, because calling getCanonicalPath on
			// it throws.
			isValid = false;
			MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);
		}
		finally {
			if (file != null) {
				file.delete();
			}
		}

		return isValid;
	}

	/**
	 * @see SitesDeviceManagerService#verifyDeviceManager(String, byte[], List)
	 */
	public boolean verifyDeviceManager(String deviceRepositoryType,
			byte[] repositoryFileBytes, List<byte[]> patchFilesBytes) {

		SitesDeviceManager sdm = null;
		boolean isValid = true;

		File repositoryFile = null;
		List<File> patchFiles = new ArrayList<File>();

		try {
			// Created inside the try, so a failure while writing temporary files also counts as
			// invalid input.
			repositoryFile = _getTmpRepositoryFile(deviceRepositoryType,
					repositoryFileBytes);

			// create an array of patch files' paths
			String[] patchFilePaths = new String[patchFilesBytes.size()];
			for (int i = 0; i < patchFilesBytes.size(); i++) {
				// Every patch is written with the patch XML type, whatever the main repository
				// type is.
				File patchFile = _getTmpRepositoryFile(
						DeviceRepositoryType.WURFLPATCHXML.getName(),
						patchFilesBytes.get(i));
				patchFiles.add(patchFile);
				patchFilePaths[i] = patchFile.getCanonicalPath();
			}

			// Constructing the manager is the whole check; the instance itself is never used.
			sdm = new SitesWURFLManager(repositoryFile.getCanonicalPath(),
					patchFilePaths);

		}
		catch (Exception e) {
			isValid = false;
			MobilityUtils.MOBILITY_LOGGER.error(e.getMessage(), e);
		}
		finally {
			if (repositoryFile != null) {
				repositoryFile.delete();
			}
			// Deletion walks the patches in creation order and skips any that no longer
			// exist.
			for (int i = 0; i < patchFiles.size(); i++) {
				// A null entry comes from a failed temporary write: it is added to the list before
				// getCanonicalPath throws on it.
				if (patchFiles.get(i) == null || !patchFiles.get(i).exists()) {
					continue;
				}
				patchFiles.get(i).delete();
			}
		}

		return isValid;
	}

	/**
	 * Returns a file whose name is the temporary name up to and including its last dot, followed
	 * by the extension for the given type. If the name has no dot, lastIndexOf gives -1 and the
	 * whole name is replaced by the extension.
	 */
	private static final File _getTmpRepositoryFile(
			String deviceRepositoryType, byte[] fileBytes) {
		File file = null;
		File renamedFile = null;
		try {
			file = Utilities.createTempFile(true);
			Utilities.writeFile(file.getCanonicalPath(), fileBytes,
					fileBytes.length);

			StringBuilder fileName = new StringBuilder(file.getName());
			fileName.delete(fileName.lastIndexOf(".") + 1, fileName.length());
			fileName.append(DeviceRepositoryType.getDeviceRepositoryType(
					deviceRepositoryType).getFileExtension());
			renamedFile = new File(file.getParent(), fileName.toString());
			if (!file.renameTo(renamedFile)) {
				renamedFile = null;
			}
		}
		catch (IOException e1) {
			MobilityUtils.MOBILITY_LOGGER.error("Failed to create temporary file for device "
					+ "repository type: " + deviceRepositoryType);
		}
		finally {
			// After a successful rename the old path no longer exists, so this only removes the
			// written file when the rename failed.
			if (file != null) {
				file.delete();
			}
		}
		// Null if an IOException occurred before the renamed file was built or the rename failed.
		return renamedFile;
	}

	/**
	 * @see SitesDeviceManagerService#isRepositoryAPIAvailable(String)
	 */
	@Override
	public boolean isRepositoryAPIAvailable(String deviceRepositoryType) {
		boolean isAPIAvailable = true;

		// Any type other than devices XML, including null, needs the WURFL engine class to be
		// loadable.
		if (!DeviceRepositoryType.DEVICESXML.getName().equals(
				deviceRepositoryType)) {
			try {
				Class.forName("net.sourceforge.wurfl.core.GeneralWURFLEngine");
			}
			catch (Exception e) {
				isAPIAvailable = false;
			}
		}

		return isAPIAvailable;
	}
}
