package com.ixtavex.downloadprovider.filemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dm.NetWork.UDiskHost;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil;
import com.ixtavex.downloadprovider.filemanager.XLFileTypeUtil.EFileCategoryType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One file (or, as XLDir, one folder) of the phone (mLocation 0) or of the U-disk over Wi-Fi
 * (mLocation 1, mPath then a WebDAV path such as "/webdav/sda1/a.mp3").
 */
public class XLFile extends SelectableItem implements Parcelable, Cloneable {

    public String mPath;
    public long mSize;
    /** ms since 1970. */
    public long mLastModify;
    public EFileCategoryType mType;
    /** 0 = phone, 1 = U-disk over Wi-Fi. */
    public int mLocation;

    public XLFile() {
    }

    /**
     * Fills this record from the phone's file at filePath: size, date and the category (a folder,
     * or one by extension). A path ending in "/" is taken as a folder even when it does not
     * exist. Returns this.
     */
    public XLFile initByFilePath(String filePath) {
        mPath = filePath;
        File f = new File(filePath);
        // A path ending in "/" counts as a folder even when nothing exists there.
        boolean dir = f.isDirectory() || filePath.endsWith("/");
        mSize = dir ? 0 : f.length();
        // java.io.File gives 0 for a file that does not exist.
        mLastModify = f.lastModified();
        mType = dir ? EFileCategoryType.E_XLDIR_CATEGORY : XLFileTypeUtil.getFileCategoryTypeByName(filePath);
        return this;
    }

    /** The full path. */
    public String getDirPath() {
        return mPath;
    }

    /** The folder holding this entry, with a trailing "/", e.g. "/a/" for "/a/b.txt" and "/a/b/". */
    public String getParent() {
        String p = trimmedPath();
        // "a.txt" gives "" and "/" gives "/"; the name is then "".
        return p.substring(0, p.lastIndexOf('/') + 1);
    }

    /** Joins parent and name with one "/". */
    public void setPath(String parent, String name) {
        mPath = parent.endsWith("/") ? parent + name : parent + "/" + name;
    }

    /** The last part of the path, e.g. "b.txt" for "/a/b.txt" and "b" for "/a/b/". */
    public String getName() {
        String p = trimmedPath();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public EFileCategoryType getType() {
        return mType;
    }

    public boolean isDir() {
        // An entry counts as a folder by either its category or its class.
        return mType == EFileCategoryType.E_XLDIR_CATEGORY || this instanceof XLDir;
    }

    /** The modification time in pattern, e.g. "yyyy-MM-dd". */
    public String getLastModified(String pattern) {
        // A new format per call, as SimpleDateFormat is not shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(mLastModify));
    }

    /** The modification time as "yyyy-MM-dd HH:mm". */
    public String getLastModified() {
        return getLastModified("yyyy-MM-dd HH:mm");
    }

    /**
     * The address the players use: the device's URL plus the path for a U-disk file, "file://"
     * plus the path for a phone file.
     */
    public String getUNCPath() {
        return (mLocation == 1 ? UDiskHost.URL : "file://") + getDirPath();
    }

    /**
     * Orders by SelectableItem.mSortBy: by name (case ignored) or by date; ties are broken by
     * path, so two different files never compare equal.
     */
    @Override
    public int compareTo(XLFile another) {
        int r;
        switch (mSortBy) {
        case SORT_BY_NAME_DES:
            // Swapped arguments give descending names.
            r = compareNames(another, this);
            break;
        case SORT_BY_TIME_ASC:
            r = compareLongs(mLastModify, another.mLastModify);
            break;
        case SORT_BY_TIME_DES:
            r = compareLongs(another.mLastModify, mLastModify);
            break;
        default:
            r = compareNames(this, another);
            break;
        }
        if (r == 0) {
            // Ties fall back to path, then location. SortedTreeSet drops elements that compare
            // equal, so without these, two files with one name or date would keep only one.
            r = compareStrings(mPath, another.mPath);
        }
        if (r == 0) {
            r = mLocation - another.mLocation;
        }
        return r;
    }

    private static int compareNames(XLFile a, XLFile b) {
        return compareStrings(a.getName().toLowerCase(Locale.getDefault()), b.getName().toLowerCase(Locale.getDefault()));
    }

    private static int compareStrings(String a, String b) {
        if (a == null || b == null) {
            // A null sorts first.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    private static int compareLongs(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    @Override
    public XLFile clone() {
        try {
            return (XLFile) super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so this is never reached.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("path:").append(mPath).append(" size:").append(mSize)
                .append(" modify:").append(mLastModify).append(" type:").append(mType)
                .append(" location:").append(mLocation).toString();
    }

    private String trimmedPath() {
        String p = mPath == null ? "" : mPath;
        // Trailing slashes are stripped, but a lone "/" is kept: "/a/b//" becomes "/a/b".
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** An XLDir comes back as an XLDir, with its count and card flag. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        boolean dir = this instanceof XLDir;
        // This flag comes first so CREATOR knows which class to build. The reads in
        // createFromParcel must follow these writes in exactly this order.
        dest.writeInt(dir ? 1 : 0);
        dest.writeString(mPath);
        dest.writeLong(mSize);
        dest.writeLong(mLastModify);
        // -1 stands for a null type; CREATOR turns it back into null.
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeInt(mLocation);
        dest.writeInt(selected ? 1 : 0);
        if (dir) {
            dest.writeInt(((XLDir) this).mIsSDCardPath ? 1 : 0);
            dest.writeInt(((XLDir) this).mCount);
        }
    }

    public static final Parcelable.Creator<XLFile> CREATOR = new Parcelable.Creator<XLFile>() {
        @Override
        public XLFile createFromParcel(Parcel in) {
            boolean dir = in.readInt() == 1;
            XLFile f = dir ? new XLDir() : new XLFile();
            f.mPath = in.readString();
            f.mSize = in.readLong();
            f.mLastModify = in.readLong();
            int type = in.readInt();
            f.mType = type < 0 ? null : XLFileTypeUtil.getFileCategoryTypeByOrdinal(type);
            f.mLocation = in.readInt();
            f.selected = in.readInt() == 1;
            if (dir) {
                ((XLDir) f).mIsSDCardPath = in.readInt() == 1;
                ((XLDir) f).mCount = in.readInt();
            }
            return f;
        }

        @Override
        public XLFile[] newArray(int size) {
            return new XLFile[size];
        }
    };
}
