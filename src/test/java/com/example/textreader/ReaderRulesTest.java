/*
 * Checks, under Robolectric, the helper rules the text reader depends on. These are: how a file's
 * encoding name is picked from its leading bytes, how the key for a saved page list is built from
 * file name and size, and how FileHelper.IndexCreator splits a book into pages that together cover
 * every character. It also checks how device URLs are encoded and names decoded. The index tests
 * run the creator on the test thread with a listener that returns false from getFlag, then read
 * its saved results back under the same key the reader uses.
 */
package com.example.textreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dm.textreader.FileUtils;
import com.norvinia.object.Page;
import com.norvinia.util.FileHelper;
import com.norvinia.util.FileInfoUtils;
import com.norvinia.util.TextStringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the reader's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Writes the given values, each cut to its low byte, into a file of this name in the app's
	 * cache folder and returns it; for example 0xff is stored as byte -1.
	 */
	private File file(String name, int... bytes) throws Exception {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bytes[i];
		}
		return SimpleTextReaderActivityTest.write(new File(context.getCacheDir(), name), b);
	}

	@Test
	public void encodingIsTakenFromTheByteOrderMark() throws Exception {
		// Each leading byte order mark gives its own name: FF FE gives "UTF-16", FE FF gives
		// "UNICODE" and EF BB BF gives "UTF-8"; the last file starts with none of these marks and
		// is expected as "gb2312".
		assertEquals("UTF-16", FileHelper.getFileEncodeType(file("le.txt", 0xff, 0xfe, 'a', 0)));
		assertEquals("UNICODE", FileHelper.getFileEncodeType(file("be.txt", 0xfe, 0xff, 0, 'a')));
		assertEquals("UTF-8", FileHelper.getFileEncodeType(file("u8.txt", 0xef, 0xbb, 0xbf, 'a')));
		assertEquals("gb2312", FileHelper.getFileEncodeType(file("gb.txt", 0xc4, 0xe3, 'a')));
	}

	@Test
	public void savedPageListIsFoundUnderTheReadersKeyAndCoversTheFile() throws Exception {
		// The size goes before the last extension only, so "my.book.txt" with 123 becomes
		// "my.book_123.txt". FileUtils and FileHelper must agree on this form, or the reader would
		// look under a key the indexer never wrote.
		assertEquals("my.book_123.txt", FileUtils.appendSize("my.book.txt", 123));
		assertEquals(FileHelper.appendSize("a.txt", 7), FileUtils.appendSize("a.txt", 7));

		String text = SimpleTextReaderActivityTest.book();
		File book = SimpleTextReaderActivityTest.write(new File(context.getCacheDir(), "pages.txt"),
				text.getBytes("US-ASCII"));
		// Collects every state the job reports; only the last one is checked, and it must be
		// ThreadBeJobFinished.
		final List<Integer> states = new ArrayList<Integer>();
		FileHelper.IndexCreator creator = new FileHelper.IndexCreator(context, book.getPath(), 100, 5, 20);
		creator.setOnThreadListener(new FileHelper.IndexCreator.onThreadListener() {
			public void getThreadState(int state) {
				states.add(state);
			}

			public boolean getFlag() {
				return false;
			}
		});
		// run() is called directly rather than on a thread, so the indexing is complete when it
		// returns.
		creator.run();
		assertEquals(FileHelper.IndexCreator.ThreadBeJobFinished, (int) states.get(states.size() - 1));

		// written by FileHelper (JSON), read back as the reader does
		String key = FileUtils.appendSize(book.getName(), book.length());
		// The key is the file name with its byte length appended, 1200 for the sample book, which
		// is the form the reader looks up.
		List<Page> pages = FileHelper.readPageList(context, key);
		assertTrue(pages instanceof ArrayList && pages.size() > 2);
		// Each page must start where the ones before it ended: skip sums the page lengths, so
		// pages of 100, 100 and 40 characters must start at 0, 100 and 200. The final sum must
		// equal the 1200-character text, and no page may exceed 100.
		long skip = 0;
		for (int i = 0; i < pages.size(); i++) {
			assertEquals(i, pages.get(i).getPageIndex());
			assertEquals(skip, pages.get(i).getTotalCharsSkip());
			assertTrue(pages.get(i).getCurPageChars() <= 100);
			skip += pages.get(i).getCurPageChars();
		}
		assertEquals(text.length(), skip);
		// The saved character count must be readable under the same key, that is, not -1.
		assertTrue(FileHelper.readFileCharsSize(context, key) != -1);
	}

	@Test
	public void eachIndexedBookSavesItsOwnCharacterCount() throws Exception {
		String second = "A second, shorter book.\n";
		// Two books are indexed in turn, the 1200-character sample and a 24-character one.
		File[] books = { SimpleTextReaderActivityTest.write(new File(context.getCacheDir(), "one.txt"),
				SimpleTextReaderActivityTest.book().getBytes("US-ASCII")),
				SimpleTextReaderActivityTest.write(new File(context.getCacheDir(), "two.txt"),
						second.getBytes("US-ASCII")) };
		for (File book : books) {
			FileHelper.IndexCreator creator = new FileHelper.IndexCreator(context, book.getPath(), 100, 5, 20);
			creator.setOnThreadListener(new FileHelper.IndexCreator.onThreadListener() {
				public void getThreadState(int state) {
				}

				public boolean getFlag() {
					return false;
				}
			});
			creator.run();
		}
		// The count under the second book's key must be its own 24 characters, not the first
		// book's 1200, so each book keeps a separate entry.
		assertEquals(second.length(), FileHelper.readFileCharsSize(context,
				FileUtils.appendSize(books[1].getName(), books[1].length())));
	}

	@Test
	public void deviceUrlsAreEncodedAndNamesDecodedAndWidthKeepsLength() {
		// The space becomes %20 and the plus becomes %2B, while the scheme, host and slashes stay;
		// the non-ASCII character becomes three percent escapes.
		String url = FileInfoUtils.encodeUri("http://127.0.0.1/webdav/v/\u6587 a+b.txt");
		assertEquals("http://127.0.0.1/webdav/v/%E6%96%87%20a%2Bb.txt", url);
		// Decoding only the last path segment gives back the name with its space and plus.
		assertEquals("\u6587 a+b.txt", FileInfoUtils.decode(url.substring(url.lastIndexOf('/') + 1)));
		// A percent sign not followed by two hex digits is kept as plain text.
		assertEquals("50%off", FileInfoUtils.decode("50%off"));
		// pages are counted in characters: full width keeps them, and the line breaks
		assertEquals("\uff21\u3000\uff42\n", TextStringUtil.ToSBC("A b\n"));
	}
}
