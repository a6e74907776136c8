/*
 * Declares the operations a cloud save backend provides: login and logout, and listing, opening,
 * saving, deleting and conflict resolution for snapshots named by a unique string, plus cover
 * image requests and the selection UI.
 */
package com.hg.framework.manager;

public interface CloudStorageBackend {

	public void deleteSnapshot(String snapshotUniqueName);

	public void dispose();

	public void init();

	public boolean isCloudStorageAvailable();

	public void loadSnapshots(boolean isUserInitiated);
	
	public void login();
	
	public void logout();

	public void openSnapshot(String snapshotUniqueName, boolean createIfNotFound);

	public void requestCoverImage(String snapshotUniqueName);

	public void resolveSnapshotConflict(String snapshotUniqueName, String conflictId, String description, long playedTime, byte[] data);

	/**
	 * Same as the five-argument version, but without cover image bytes.
	 */
	@Deprecated
	public void saveSnapshot(String snapshotUniqueName, String description, long playedTime, byte[] binaryData);

	public void saveSnapshot(String snapshotUniqueName, String description, long playedTime, byte[] binaryData, byte[] binaryCoverImage);

	public void showSnapshots(String snapshotUniqueName, boolean showCreateNewSnapshotUI, boolean showDeleteSnapShotUI);

}
