package com.quaritra.compliance.androidv17;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Resolves and creates the app's storage folders and builds names for new media files. Needs
 * CmoApplication's instance to exist before first use.
 */
public class StorageService {
    private static StorageService instance;
    private static final String BACKUPS = ".backup";
    private static final String HEATMAPS = ".heatmaps";
    private static final String ATTACHMENTS = ".attachments";
    private static final String DOCUMENTS = ".documents";
    private static final String ONLINE_DOCUMENTS = ".online documents";
    private static final String SIGNATURES = ".signatures";
    private static final String VIMEO = ".vimeo";
    private static final String LOGO = ".logo";

    /**
     * 17 digits: yyyy(4) MM(2) dd(2) kk(2) mm(2) ss(2) SSS(3). "kk" is hour 1–24, so midnight
     * prints 24. Names are distinct only down to the millisecond.
     */
    private static final SimpleDateFormat FILE_NAME_FORMAT =
            new SimpleDateFormat("yyyyMMddkkmmssSSS", Locale.US);


    private final FileNameFormatter imageFileNameFormatter = timestamp -> "IMG_" + timestamp + ".jpg";
    private final FileNameFormatter videoFileNameFormatter = timestamp -> "VID_" + timestamp + ".mp4";
    private final FileNameFormatter audioFileNameFormatter = timestamp -> "AUD_" + timestamp + ".mp3";

    private Application app;

    public static StorageService getInstance() {
        // Created on first call.
        if (StorageService.instance == null) {
            StorageService.instance = new StorageService();
        }

        return StorageService.instance;
    }

    public StorageService() {
        this.app = CmoApplication.getInstance();
    }

    /**
     * Creates the directory if it doesn't exist and puts a .nomedia file into it.
     *
     * @param dir The directory to check for existence, and if doesn't exist an attempt will be made
     *            to create it.
     * @return The directory, or null if it cannot be created
     */
    public File createIfNotExists(File dir) {

        if (dir == null) {
            return null;
        }

        // mkdir creates only the last level, so the parent must already exist. Any failure returns
        // null.
        if (!dir.exists() && !dir.mkdir()) {
            return null;
        }

        try {
            // The .nomedia marker keeps the media scanner from indexing the folder. Failing to
            // create it is only logged, and the directory is still returned.
            File noMedia = new File(dir.getPath() + File.separator + ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }

        } catch (IOException ex) {
            Timber.e("Cannot create .nomedia file");
        }

        return dir;
    }

    public boolean isImageSavedAtLocal() {
        boolean isImageStoredAtLocally;

        ApplicationSettings settings = ApplicationSettings.getInstance(app.getApplicationContext());
        boolean isCompanySet = CmoApplication.getInstance().getCompany() != null;
        boolean isSavePhotoAllowed = isCompanySet
                && CmoApplication.getInstance().getCompany().isSavePhotosToDeviceGalleryOnMobile();

        // True only when a company is set, the company allows saving photos to the gallery, and
        // the device setting is on.
        if (isCompanySet && isSavePhotoAllowed) {
            boolean isPhotoSettingIsOffAtMobile = !settings.isSavePhoto();
            if (isPhotoSettingIsOffAtMobile) {
                isImageStoredAtLocally = false;
            } else {
                isImageStoredAtLocally = true;
            }
        } else {
            isImageStoredAtLocally = false;
        }
        return isImageStoredAtLocally;
    }

    /**
     * A wrapper around the internal method, allows to elegantly pass a String instead of File
     *
     * @param dir String to convert to File object
     * @return A path to directory
     */
    private File createIfNotExists(String dir) {
        return this.createIfNotExists(new File(dir));
    }

    /**
     * Returns a directory specific for a module
     *
     * @param module Module name
     * @return Path to module specific files directory
     */
    public File getModuleDir(String module) {
        return getSpecificFilesDir(module);
    }

    /**
     * Returns a FILES directory, located on INTERNAL storage.
     *
     * @return Path to application files directory
     */
    private File getInternalFilesDir() {
        return this.createIfNotExists(app.getFilesDir());
    }

    /**
     * Returns a FILES directory
     *
     * @return Path to application files directory
     */
    public File getFilesDir() {
        File f = app.getFilesDir();
        String es = Environment.getExternalStorageState();
        // Prefers the external app files folder whenever external storage is mounted read-write;
        // otherwise internal storage is used. May return null.
        if (Environment.MEDIA_MOUNTED.equals(es)) {
            f = app.getExternalFilesDir(null);
        }

        return this.createIfNotExists(f);
    }

    /**
     * Returns a CACHE directory
     *
     * @return Path to cache directory
     */
    private File getCacheDir() {
        File f = app.getCacheDir();
        String es = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(es) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(es)) {
            f = app.getExternalCacheDir();
        }

        return this.createIfNotExists(f);
    }

    /**
     * Returns a public pictures directory path
     *
     * @return A path to pictures public directory
     */
    private String getPicturesDirPath() {
        return String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    public File getAttachBackupDir() {
        // Nested under attachments, so attachments is created first and mkdir can succeed.
        return getSpecificDir(this.getAttachmentsDir(), BACKUPS);
    }

    public File getHeatMapsDir() {
        return this.getSpecificFilesDir(HEATMAPS);
    }

    public File getAttachmentsDir() {
        return this.getSpecificFilesDir(ATTACHMENTS);
    }

    public File getDocumentsDir() {
        return this.getSpecificFilesDir(DOCUMENTS);
    }
    public File getOnlineDocumentsDir() {
        return this.getSpecificFilesDir(ONLINE_DOCUMENTS);
    }
    /**
     * An existing file is kept as is, because createNewFile leaves it untouched and returns false.
     */
    public File createLogFile(String name) throws IOException {
        File dir = new File(StorageService.getInstance().getLogDir().getPath());
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        return file;
    }

    public File getSignaturesDir() {
        return this.getSpecificFilesDir(SIGNATURES);
    }

    public File getVimeoDir() {
        return this.getSpecificCacheDir(VIMEO);
    }

    public File getLogoDir() {
        return this.getSpecificFilesDir(LOGO);
    }

    public File getLogDir() {
        return this.getFilesDir();
    }

    /**
     * Creates a new uniquely named image file object and returns its path
     *
     * @return Uniquely named image file path
     * @throws IOException When a file cannot be determined for saving
     */
    public File newImageFile() throws IOException {


        File file;

        if (isImageSavedAtLocal()) {
            String timestamp = StorageService.FILE_NAME_FORMAT.format(new Date());

            // Creates the file on disk with a random infix, e.g.
            // "JPEG_IMG_<stamp>.jpg_<random>.jpg". With a null directory, createTempFile falls
            // back to the system temp folder.
            file = File.createTempFile("JPEG_" + this.imageFileNameFormatter.format(timestamp) + "_", ".jpg",
                    this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        } else {
            // This branch only builds a path in DCIM without creating the file, and it is null
            // when external storage is not writable.
            file = this.getUniqueFile(this.getDcimAttachmentDir(), this.imageFileNameFormatter);
        }

        return file;
    }

    /**
     * Creates a new uniquely named video file object and returns its path
     *
     * @return Uniquely named video file path
     */
    public File newVideoFile() {
        return this.getUniqueFile(this.getDcimAttachmentDir(), this.videoFileNameFormatter);
    }

    /**
     * Creates a new uniquely named audio file object and returns its path
     *
     * @return Uniquely named audio file path
     */
    public File newAudioFile() {
        return this.getUniqueFile(this.getExternalFilesDir(Environment.DIRECTORY_MUSIC), this.audioFileNameFormatter);
    }

    /**
     * Deletes the entries of the files directory
     */
    public void clearStorage() {
        File dir = this.getFilesDir();
        if (dir == null) {
            return;
        }
        // Deletes direct entries only. File.delete fails on non-empty folders, so subfolders with
        // content remain.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Returns a folder under app files directory on INTERNAL storage
     *
     * @param dir Name of the folder
     * @return Path to the folder
     */
    private File getSpecificFilesDir(String dir) {
        // Always uses internal storage, unlike getFilesDir() and getLogDir().
        return this.getSpecificDir(this.getInternalFilesDir(), dir);
    }

    /**
     * Returns a folder under app cache directory
     *
     * @param dir Name of the folder
     * @return Path to the folder
     */
    private File getSpecificCacheDir(String dir) {
        return this.getSpecificDir(this.getCacheDir(), dir);
    }

    /**
     * Returns a directory under a base directory
     *
     * @param base Directory to look into
     * @param dir  Sub-directory
     * @return Path to the directory
     */
    private File getSpecificDir(File base, String dir) {
        if (base == null) {
            return null;
        }
        return this.createIfNotExists(base.getPath() + "/" + dir);
    }

    /**
     * Returns the DCIM directory under the external app files directory
     *
     * @return Attachments directory path
     */
    private File getDcimAttachmentDir() {
        return this.getExternalFilesDir(Environment.DIRECTORY_DCIM);
    }

    /**
     * Returns a directory under the external app files directory, or null if external storage
     * is not writable
     *
     * @return Files directory path
     */
    private File getExternalFilesDir(String dir) {
        String es = Environment.getExternalStorageState();
        // Null unless external storage is mounted read-write. createIfNotExists then passes the
        // null through.
        File f = (!Environment.MEDIA_MOUNTED.equals(es) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(es) ? null
                : app.getExternalFilesDir(dir));
        return this.createIfNotExists(f);
    }


    /**
     * Returns a unique file under specified directory
     *
     * @param dir       Directory where to create a file
     * @param formatter Object which will format the name for a file
     * @return Path to file, or null
     */
    private File getUniqueFile(File dir, FileNameFormatter formatter) {
        // Null when the directory is unavailable. The returned file is neither checked for
        // existence nor created.
        if (dir == null) {
            return null;
        }
        String timestamp = StorageService.FILE_NAME_FORMAT.format(new Date());
        return new File(dir.getPath() + "/" + formatter.format(timestamp));
    }

    private interface FileNameFormatter {
        String format(String timestamp);
    }

}
