/*
 * Builds paths under an SSS folder on external storage for cached images and the user's avatar,
 * creates those folders with a .nomedia marker, and deletes banner and status-icon images by id.
 */
package com.ralrerio.mca.util;

import android.os.Environment;

import com.ralrerio.mca.common.Constants;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * File names are prefix + id + ".jpg"; for example, banner 7 is image_banner_7.jpg inside
     * SSS/image.
     */
    public static final String PREFIX_NAME_IMAGE_FILE_BANNER = "image_banner_";
    public static final String PREFIX_NAME_IMAGE_FILE_ICON_STATUS = "image_icon_";
    public static final String PREFIX_EXTENSION_IMAGE_FILE = ".jpg";

    public static String downloadFromUrl(String imageURL, String imageName) {
        return "";
    }

    /**
     * Returns the result of File.delete, which is false when the file is absent or could not be
     * removed; this method does not create the folder.
     */
    public static boolean deleteFileBannerFromExternalStorage(int bannerId) {
        File sdCard = Environment.getExternalStorageDirectory();
        String folderPath = sdCard.getAbsolutePath()
                + "/SSS/image";
        File newPath = new File(folderPath);
        // file
        File myFile = new File(newPath, PREFIX_NAME_IMAGE_FILE_BANNER + bannerId + PREFIX_EXTENSION_IMAGE_FILE);
        // delete file from external storage
        return myFile.delete();
    }

    public static boolean deleteFileIconStatusFromExternalStorage(int categoryId) {
        File sdCard = Environment.getExternalStorageDirectory();
        String folderPath = sdCard.getAbsolutePath()
                + "/SSS/image";
        File newPath = new File(folderPath);
        // file
        File myFile = new File(newPath, PREFIX_NAME_IMAGE_FILE_ICON_STATUS + categoryId + PREFIX_EXTENSION_IMAGE_FILE);
        // delete file from external storage
        return myFile.delete();
    }

    /** The user's photo, kept by Profile and removed at logout: SSS/userPhoto/avatar.jpg. */
    public static File avatarFile() {
        // Going through createSSSFolder ensures the folder and its .nomedia file exist; the avatar
        // file itself is not created.
        return new File(createSSSFolder(Constants.PATH_SSS_AVATAR), Constants.FILE_AVATAR_NAME + Constants.FILE_IMAGE_TYPE);
    }

    /**
     * folderName is appended right after "/SSS" with no separator, so it needs a leading slash:
     * "/image" gives <storage>/SSS/image.
     */
    public static File createSSSFolder(String folderName) {
        File sdCard = Environment.getExternalStorageDirectory();
        String folderPath = sdCard.getAbsolutePath()
                + "/SSS" + folderName;
        // create the directory if it's not exist
        File path = new File(folderPath);
        if (!path.exists()) {
            // The mkdirs result is not checked; if the folder is missing, createNewFile below
            // throws, the IOException is only printed, and the path is still returned.
            path.mkdirs();
        }
        //create a .nomedia file to make
        // the folders are not visible in the gallery app
        File nomediaDirectory = new File(path, ".nomedia");
        try {
            if (!nomediaDirectory.exists()) {
                nomediaDirectory.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }
}
