/*
 * Checks three building blocks of the file scans and category lists. XLFileTypeUtil maps the
 * extension of a path's last segment, ignoring case, to a category. FileDB stores XLFile rows and
 * gives them back sorted, summed per location and counted per category, with deletes of a single
 * file and of all location-1 rows. SortedTreeSet keeps XLFiles in order by name, then path, with
 * access by index.
 */
package com.ixtavex.downloadprovider.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtavex.downloadprovider.androidutil.AndroidConfig;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;
import com.ixtavex.downloadprovider.filemanager.model.FileDB;
import com.ixtavex.downloadprovider.filemanager.model.FileTypeGroup;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.downloadprovider.filemanager.util.SortedTreeSet;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the scans and the category lists rest on: a file's category from its extension, the
 * file cache's write/read round trip, and the sorted file list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCacheRulesTest {

	/**
	 * Builds an XLFile with a fixed modify time of 1000 and its category taken from the path, as a
	 * scan would set it; in these tests location 1 marks the rows that deleteUdiskAll clears.
	 */
	private static XLFile file(String path, long size, int location) {
		XLFile f = new XLFile();
		f.mPath = path;
		f.mSize = size;
		f.mLastModify = 1000;
		f.mType = XLFileTypeUtil.getFileCategoryTypeByName(path);
		f.mLocation = location;
		return f;
	}

	@Test
	public void categoryFromExtension() {
		// Matching ignores case, as with ".MP4" here and ".JPG" below.
		assertEquals(EFileCategoryType.E_VIDEO_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByName("/sdcard/Movies/A.MP4"));
		assertEquals(EFileCategoryType.E_MUSIC_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByName("song.flac"));
		assertEquals(EFileCategoryType.E_BOOK_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByName("/webdav/sda1/a b.txt"));
		assertEquals(EFileCategoryType.E_PICTURE_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByName("IMG_1.JPG"));
		// Only the last segment counts: "readme" has no extension, so the folder named a.mp3 above
		// it does not make it music.
		assertEquals(EFileCategoryType.E_OTHER_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByName("/a.mp3/readme"));
		// An ordinal out of range, such as -1, also maps to the other category.
		assertEquals(EFileCategoryType.E_OTHER_CATEGORY, XLFileTypeUtil.getFileCategoryTypeByOrdinal(-1));
	}

	@Test
	public void cacheRoundTrip() {
		// FileDB is only used after AndroidConfig has been given the app context.
		AndroidConfig.init(RuntimeEnvironment.getApplication());
		FileDB db = FileDB.getInstance();
		// A path with an apostrophe is stored, listed and deleted like any other.
		XLFile quoted = file("/sdcard/it's b.mp4", 300, 0);
		db.insertAll(Arrays.asList(file("/sdcard/Movies/c.mkv", 200, 0), quoted,
				file("/sdcard/A.avi", 100, 0), file("/webdav/sda1/s.mp3", 50, 1)));

		List<XLFile> videos = db.loadFileByType(EFileCategoryType.E_VIDEO_CATEGORY.ordinal(), "NAME", true, 0);
		// Only the three video rows come back, in name order: A.avi, c.mkv, then it's b.mp4.
		assertEquals(3, videos.size());
		assertEquals("A.avi", videos.get(0).getName());
		assertEquals("c.mkv", videos.get(1).getName());
		assertEquals("it's b.mp4", videos.get(2).getName());
		// Location 0 totals the three videos, 200 + 300 + 100 = 600; the mp3 at location 1 is not
		// part of it.
		assertEquals(600, db.getSpaceInfo(0).get(0).getTotalSize());
		int musicCount = 0;
		for (FileTypeGroup g : db.getFileTypeItems()) {
			if (g.mType == EFileCategoryType.E_MUSIC_CATEGORY) {
				musicCount = g.mCount;
			}
		}
		assertEquals(1, musicCount);

		// Deleting the same row a second time returns false.
		assertTrue(db.delete(quoted));
		assertFalse(db.delete(quoted));
		// After deleteUdiskAll, location 1 has nothing left, while the phone rows still make
		// anyCacheExist true.
		db.deleteUdiskAll();
		assertTrue(db.getSpaceInfo(1).isEmpty());
		assertTrue(db.anyCacheExist());
	}

	@Test
	public void sortedListByNameThenPath() {
		// Names compare without case and ties fall back to the path, so "/a/alpha.mp3" comes
		// before "/b/Alpha.mp3", and zeta comes last at index 3.
		SortedTreeSet<XLFile> set = new SortedTreeSet<XLFile>();
		set.add(file("/b/zeta.mp3", 1, 0));
		set.add(file("/b/Alpha.mp3", 1, 0));
		set.add(file("/a/alpha.mp3", 1, 0));
		set.add(file("/b/mid.mp3", 1, 0));
		assertEquals(4, set.size());
		assertEquals("/a/alpha.mp3", set.get(0).mPath);
		assertEquals("/b/Alpha.mp3", set.get(1).mPath);
		assertEquals("/b/zeta.mp3", set.get(3).mPath);
		// An index past the end gives null rather than throwing.
		assertNull(set.get(4));
	}
}
