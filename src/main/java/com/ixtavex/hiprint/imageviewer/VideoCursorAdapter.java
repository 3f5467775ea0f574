/*
 * Binds rows of a video media cursor to list items. newView inflates the shared item layout, and
 * bindView reads each row's id, display name and size columns, loads a small thumbnail through
 * getThumbnail and formats the size as readable text. The cursor must carry the _ID, DISPLAY_NAME
 * and SIZE columns of the video media table, or the column lookups fail.
 */
package com.ixtavex.hiprint.imageviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavex.hiprint.R;

class VideoCursorAdapter extends CursorAdapter {

	public VideoCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView ivThumbnail = (ImageView) view
				.findViewById(R.id.item_thumbnail);
		TextView tvName = (TextView) view.findViewById(R.id.item_name);
		TextView tvSize = (TextView) view.findViewById(R.id.item_size);

		int colId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
		// The id is read as an int and widened to long when it is passed to getThumbnail.
		int id = cursor.getInt(colId);
		// When the video thumbnail lookup returns null the ImageView keeps whatever bitmap it
		// already had, since recycled views are not cleared here.
		Bitmap bm = getThumbnail(context.getContentResolver(), id);
		if (bm != null) {
			ivThumbnail.setImageBitmap(bm);
		}
		
		int colName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
		String name = cursor.getString(colName);
		tvName.setText(name);
		
		int colSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
		long size = cursor.getLong(colSize);
		// formatFileSize turns the raw byte count into a localized string with a unit suffix, so
		// the list never shows bare byte numbers.
		tvSize.setText(Formatter.formatFileSize(context, size));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout is inflated with no parent, so the root's XML layout params are not resolved
		// against the list. The parent argument is not used.
		return ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.image_item, null);
	}
	
	private Bitmap getThumbnail(ContentResolver cr, long id) {
		// RGB_565 uses two bytes per pixel, half of ARGB_8888, and dithering is turned off.
		// MINI_KIND asks the media store for its small thumbnail size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return MediaStore.Video.Thumbnails.getThumbnail(cr, id,
				MediaStore.Video.Thumbnails.MINI_KIND, options);
	}

}
