package com.ixtavex.downloadprovider.filemanager;

import com.ixtavex.downloadprovider.commonutil.FileUtil;
import com.ixtavex.downloadprovider.filemanager.model.XLFile;
import com.ixtavex.hiprint.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File categories: a file's category from its extension, and the icon of each category.
 */
public class XLFileTypeUtil {

    /**
     * The ordinals are stored in FileDB and passed between screens, so new constants go at the
     * end.
     */
    public enum EFileCategoryType {
        /**
         * Ordinal 0 is also what getFileCategoryTypeByOrdinal returns for an unknown ordinal.
         */
        E_OTHER_CATEGORY,
        E_VIDEO_CATEGORY,
        E_MUSIC_CATEGORY,
        E_BOOK_CATEGORY,
        E_PICTURE_CATEGORY,
        E_ZIP_CATEGORY,
        /** Installable packages (.apk). */
        E_SOFTWARE_CATEGORY,
        /** .torrent files. */
        E_TORRENT_CATEGORY,
        E_APPLICATION_CATEGORY,
        /** A folder. */
        E_XLDIR_CATEGORY,
        /** The ".." entry of a folder list. */
        E_XLFILE_UPPER,
        E_XLFILES_DOWNLOAD_CATEGORY,
        E_XLFILES_PC_TRANSFER_CATEGORY
    }

    /**
     * Filled once in the static block and only read after that. Keys are lower case, because
     * lookups lower-case the extension first.
     */
    private static final Map<String, EFileCategoryType> sByExtension = new HashMap<String, EFileCategoryType>();

    private static void put(EFileCategoryType type, String... extensions) {
        for (String e : extensions) {
            // A later put of an extension that is already present would replace its earlier
            // category; each extension listed below appears only once.
            sByExtension.put(e, type);
        }
    }

    static {
        // Extensions go here in lower case without the dot, matching what getFileSuffix returns
        // once it is lower-cased.
        put(EFileCategoryType.E_VIDEO_CATEGORY, "mp4", "m4v", "3gp", "3gpp", "3g2", "avi", "mkv", "mov",
                "wmv", "asf", "flv", "f4v", "rm", "rmvb", "mpg", "mpeg", "ts", "m2ts", "vob", "webm", "xv");
        put(EFileCategoryType.E_MUSIC_CATEGORY, "mp3", "wav", "wma", "aac", "m4a", "ogg", "oga", "flac",
                "ape", "amr", "mid", "midi", "ra");
        put(EFileCategoryType.E_BOOK_CATEGORY, "txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx",
                "epub", "umd", "chm", "rtf");
        put(EFileCategoryType.E_PICTURE_CATEGORY, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(EFileCategoryType.E_ZIP_CATEGORY, "zip", "rar", "7z", "tar", "gz", "tgz", "bz2");
        put(EFileCategoryType.E_SOFTWARE_CATEGORY, "apk");
        put(EFileCategoryType.E_TORRENT_CATEGORY, "torrent");
    }

    /**
     * The category of a file name or path by its extension, case ignored, e.g. "/a/Song.MP3" is
     * E_MUSIC_CATEGORY; E_OTHER_CATEGORY (never null) for an unknown or missing extension.
     */
    public static EFileCategoryType getFileCategoryTypeByName(String nameOrPath) {
        // getFileSuffix never returns null. Locale.US keeps lower-casing independent of the
        // phone's language; under a Turkish locale, "I" would become a dotless i and miss the map.
        String ext = FileUtil.getFileSuffix(nameOrPath).toLowerCase(Locale.US);
        EFileCategoryType type = sByExtension.get(ext);
        return type != null ? type : EFileCategoryType.E_OTHER_CATEGORY;
    }

    /** The category with this ordinal; E_OTHER_CATEGORY (never null) when out of range, e.g. -1. */
    public static EFileCategoryType getFileCategoryTypeByOrdinal(int ordinal) {
        EFileCategoryType[] all = EFileCategoryType.values();
        if (ordinal < 0 || ordinal >= all.length) {
            return EFileCategoryType.E_OTHER_CATEGORY;
        }
        return all[ordinal];
    }

    /** The drawable id of file's category icon. */
    public static int getFileLogo(XLFile file) {
        // A folder is checked first, so its stored type is ignored.
        EFileCategoryType type = file.isDir() ? EFileCategoryType.E_XLDIR_CATEGORY : file.getType();
        if (type == null) {
            // The name lookup never returns null, so the switch below always receives a category.
            type = getFileCategoryTypeByName(file.mPath);
        }
        switch (type) {
        case E_VIDEO_CATEGORY:
            return R.drawable.frame_filemanager_video_icon;
        case E_MUSIC_CATEGORY:
            return R.drawable.frame_filemanager_music_icon;
        case E_BOOK_CATEGORY:
            return R.drawable.frame_filemanager_doc_icon;
        case E_PICTURE_CATEGORY:
            return R.drawable.frame_filemanager_image_icon;
        case E_ZIP_CATEGORY:
            return R.drawable.frame_filemanager_zip_icon;
        case E_SOFTWARE_CATEGORY:
        // Both package kinds share the apk icon.
        case E_APPLICATION_CATEGORY:
            return R.drawable.frame_filemanager_apk_icon;
        case E_TORRENT_CATEGORY:
            return R.drawable.frame_filemanager_bt_icon;
        case E_XLFILES_DOWNLOAD_CATEGORY:
            return R.drawable.frame_filemanager_xldownload_icon;
        case E_XLFILES_PC_TRANSFER_CATEGORY:
            return R.drawable.frame_filemanager_pc_transfer_icon;
        case E_XLDIR_CATEGORY:
            return R.drawable.frame_filemanager_all_file;
        case E_XLFILE_UPPER:
            return R.drawable.file_manage_up;
        // E_OTHER_CATEGORY ends up here.
        default:
            // A file of no known category shows the plain document icon.
            return R.drawable.frame_filemanager_doc_icon;
        }
    }

    /**
     * The icon for a list of one category: with listType 2 (the video list) every entry that is
     * not a folder shows the video icon, since that list holds videos only; any other listType
     * gives getFileLogo(file).
     */
    public static int getFileLogo(XLFile file, int listType) {
        // A folder keeps its folder icon even in the video list.
        if (listType == 2 && !file.isDir()) {
            return R.drawable.frame_filemanager_video_icon;
        }
        return getFileLogo(file);
    }
}
