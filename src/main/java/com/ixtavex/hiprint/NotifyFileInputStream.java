/*
 * A FileInputStream that reports each read to an optional listener with the count that read
 * returned, so a caller can follow progress through the file.
 */
package com.ixtavex.hiprint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotifyFileInputStream extends FileInputStream {
    /**
     * readSize is the number of bytes read, or -1 at end of file.
     */
    interface OnReadListener {
        public void onRead(NotifyFileInputStream in, int readSize);
    }

    private OnReadListener mListener;

    public NotifyFileInputStream(File file) throws FileNotFoundException {
        super(file);
    }

    public NotifyFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }

    @Override
    public int read() throws IOException {
        int bytesread = super.read();

        // super.read() returns the byte itself; the listener gets the count, 1 or -1 at end
        if (null != mListener) {
            mListener.onRead(this, bytesread == -1 ? -1 : 1);
        }
        return bytesread;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Passes the result of super on unchanged: the count, -1 at end, or 0 when byteCount is 0.
        int bytesread = super.read(buffer, byteOffset, byteCount);

        if (null != mListener) {
            mListener.onRead(this, bytesread);
        }

        return bytesread;
    }

    /**
     * Passing null stops the notifications.
     */
    public void setOnReadListener(OnReadListener listener) {
        mListener = listener;
    }
}
