/*
 * Mutable holder for a rename's outcome: success flag, the file object, and the old and new paths.
 */
package com.ixtavex.downloadprovider.filemanager.model;

public class RenameResult {

	public boolean result = false;
	public XLFile xlfile;
	public String oldPathName;
	public String newPathName;
}
