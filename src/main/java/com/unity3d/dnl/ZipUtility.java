/*
 * Sizes and extracts zip archives given either as a File, read through its central directory, or
 * as an InputStream, read entry by entry. Extraction writes each entry under an output folder and
 * rejects any entry whose path would leave it. It reports progress through an UnzipCallback:
 * OnPreUnzip and OnPostUnzip around each entry, then OnFinished with the outcome. Errors are
 * caught here rather than thrown. Extraction errors are logged, stored in LastError and passed as
 * OnFinished(false); sizing errors are logged and give 0. Stream overloads read the stream through
 * and close it.
 */
package com.unity3d.dnl;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtility {
    /**
     * Copy buffer of 1,048,576 bytes, allocated anew for each file entry that is extracted.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    /**
     * Shared by all calls and threads. Each UnzipFile clears it at the start and sets it to the
     * exception message on failure, so it describes only the most recent run.
     */
    public static String LastError = "";

    /**
     * Callbacks arrive on whatever thread runs UnzipFile. The two counts mean entries done and
     * total entries for the File overload, but compressed bytes done and the stream's available()
     * size for the InputStream overload.
     */
    public interface UnzipCallback {
        void OnPreUnzip(ZipEntry _entry, int _unzippedCount, int _totalCount);
        void OnPostUnzip(ZipEntry _entry, int _unzippedCount, int _totalCount);
        void OnFinished(boolean _success);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUncompressedFileSize
    /// @brief Get uncompressed file size.
    /// @param _zipFile
    /////////////////////////////////////////////////////////////////////////
    public static long GetUncompressedFileSize(File _zipFile) {
        // Sums getSize over every non-directory entry. Example: a.txt of 100 bytes, folder dir/
        // and dir/b.bin of 2048 bytes give 2148. Any error gives 0, and so does an empty archive.
        long result;

        try {
            ZipFile zipFile = new ZipFile(_zipFile);

            long totalFileSize = 0;
            Enumeration<?> zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry curEntry = (ZipEntry) zipEntries.nextElement();
                if(!curEntry.isDirectory()) {
                    totalFileSize += curEntry.getSize();
                }
            }
            result = totalFileSize;
            zipFile.close();
        } catch(Exception _e) {
            Log.e(Common.LOG_TAG, "[ZipUtility::GetUncompressedFileSize]: " + _e.getMessage());
            result = 0;
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUncompressedFileSize
    /// @brief Get uncompressed file size.
    /// @param _fileInputStream
    /////////////////////////////////////////////////////////////////////////
    public static long GetUncompressedFileSize(final InputStream _fileInputStream) {
        // Has to read every entry to learn its size, so the whole stream is consumed; on success
        // it is then closed.
        long result;

        try {
            long totalFileSize = 0;
            ZipInputStream zipInputStream = new ZipInputStream((_fileInputStream));

            ZipEntry curEntry = null;
            while((curEntry = zipInputStream.getNextEntry()) != null) {
                if(!curEntry.isDirectory()) {
                    // an entry with a data descriptor has its size only once it has been read
                    zipInputStream.closeEntry();
                    totalFileSize += curEntry.getSize();
                }
            }

            result = totalFileSize;

            zipInputStream.close();
            _fileInputStream.close();
        } catch(Exception _e) {
            Log.e(Common.LOG_TAG, "[ZipUtility::GetUncompressedFileSize]: " + _e.getMessage());
            result = 0;
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func UnzipFile
    /// @brief Unzip file.
    /// @param _zipFile
    /// @param _outputPath
    /////////////////////////////////////////////////////////////////////////
    public static void UnzipFile(File _zipFile, String _outputPath, UnzipCallback _unzipCallback) {
        // Directory entries are created with mkdirs and file entries are written through a
        // buffered copy. A file's parent folders are created first, because a zip may list a file
        // before its folder entry or without one.
        ZipFile zipFile = null;
        try {
            LastError = "";
            zipFile = new ZipFile(_zipFile);

            int unzippedCount = 0;
            Enumeration<?> zipEntries = zipFile.entries();
            while(zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if(_unzipCallback != null) {
                    // zipFile.size() counts all entries, directories included. Example: 4 entries
                    // give Pre(0,4), Post(1,4), Pre(1,4) and so on up to Post(4,4).
                    _unzipCallback.OnPreUnzip(entry, unzippedCount, zipFile.size());
                }

                if(!entry.isDirectory()) {
                    File newFile = GetOutputFile(_outputPath, entry);
                    File parent = newFile.getParentFile();
                    if(parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // createNewFile does nothing for an existing file, and the FileOutputStream
                    // below then truncates it, so extracting again overwrites earlier output.
                    newFile.createNewFile();

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readLen = 0;
                    InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
                    try {
                        while ((readLen = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            out.write(buffer, 0, readLen);
                        }
                    } finally {
                        // Closing both streams in finally means a failed copy does not leave this
                        // entry's streams open when the exception reaches the outer catch.
                        in.close();
                        out.close();
                    }
                } else {
                    File targetDirectory = GetOutputFile(_outputPath, entry);
                    if(!targetDirectory.exists()) {
                        targetDirectory.mkdirs();
                    }
                }

                if (_unzipCallback != null) {
                    unzippedCount += 1;
                    _unzipCallback.OnPostUnzip(entry, unzippedCount, zipFile.size());
                }
            }
            zipFile.close();

            if(_unzipCallback != null) {
                _unzipCallback.OnFinished(true);
            }
        } catch(Exception _e) {
            LastError = _e.getMessage();
            Log.e(Common.LOG_TAG, "[ZipUtility::UnzipFile]: " + _e.getMessage());
            if(_unzipCallback != null) {
                _unzipCallback.OnFinished(false);
            }
        } finally {
            // Also runs after the normal close above; closing an already closed Closeable has no
            // effect.
            CloseQuietly(zipFile);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func UnzipFile
    /// @brief Unzip file.
    /// @param _fileInputStream
    /// @param _outputPath
    /////////////////////////////////////////////////////////////////////////
    public static void UnzipFile(final InputStream _fileInputStream, String _outputPath, UnzipCallback _unzipCallback) {
        ZipInputStream zipInputStream = null;
        try {
            LastError = "";
            // available() is taken before any read and becomes the progress total. A stream that
            // cannot report its size may give 0, which GetUnzippedProgress treats as no progress.
            int totalFileSize = _fileInputStream.available();
            int unzippedSize = 0;
            zipInputStream = new ZipInputStream(new BufferedInputStream(_fileInputStream));

            ZipEntry curEntry = null;
            while((curEntry = zipInputStream.getNextEntry()) != null) {
                if(_unzipCallback != null) {
                    _unzipCallback.OnPreUnzip(curEntry, unzippedSize, totalFileSize);
                }

                if(!curEntry.isDirectory()) {
                    File outputFile = GetOutputFile(_outputPath, curEntry);
                    File parent = outputFile.getParentFile();
                    if(parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    outputFile.createNewFile();

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int readLen = 0;
                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
                    try {
                        // read returns -1 at the end of the current entry, not of the whole
                        // stream, so this copies one entry and getNextEntry then moves on.
                        while ((readLen = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            out.write(buffer, 0, readLen);
                        }
                    } finally {
                        out.close();
                    }
                } else {
                    File targetDirectory = GetOutputFile(_outputPath, curEntry);
                    if(!targetDirectory.exists()) {
                        targetDirectory.mkdirs();
                    }
                }

                // Progress is measured in compressed bytes against the stream size.
                unzippedSize += curEntry.getCompressedSize();
                // Example: on a stream whose available() was 10000, a first file compressed to
                // 2500 bytes reports 2500 of 10000 here, which GetUnzippedProgress turns into
                // 0.25.
                if(_unzipCallback != null) {
                    _unzipCallback.OnPostUnzip(curEntry, unzippedSize, totalFileSize);
                }
            }

            zipInputStream.close();
            _fileInputStream.close();

            if(_unzipCallback != null) {
                _unzipCallback.OnFinished(true);
            }
        } catch(Exception _e) {
            LastError = _e.getMessage();
            Log.e(Common.LOG_TAG, "[ZipUtility::UnzipFile]: " + _e.getMessage());
            if(_unzipCallback != null) {
                _unzipCallback.OnFinished(false);
            }
        } finally {
            // Closing the ZipInputStream also closes the BufferedInputStream and _fileInputStream
            // beneath it, so the caller's stream ends up closed when extraction fails as well.
            CloseQuietly(zipInputStream);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetOutputFile
    /// @brief Output file of an entry; an entry that leads out of the output path fails the unzip.
    /// @param _outputPath
    /// @param _entry
    /////////////////////////////////////////////////////////////////////////
    private static File GetOutputFile(String _outputPath, ZipEntry _entry) throws IOException {
        // Example: output /data/out and entry ../x give canonical /data/x, which lacks the
        // /data/out/ prefix, so this throws and the unzip ends with OnFinished(false). The
        // trailing separator makes entry ../out2/x, which resolves to /data/out2/x, fail too,
        // though that path starts with /data/out.
        File outputFile = new File(_outputPath + File.separator + _entry.getName());
        if(!outputFile.getCanonicalPath().startsWith(new File(_outputPath).getCanonicalPath() + File.separator)) {
            throw new IOException("Entry is outside of the output path: " + _entry.getName());
        }
        return outputFile;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func CloseQuietly
    /// @brief Close a stream or zip file that may be left open by an error.
    /// @param _closeable
    /////////////////////////////////////////////////////////////////////////
    private static void CloseQuietly(Closeable _closeable) {
        // Logs and swallows the IOException so that a close in a finally block cannot replace the
        // outcome already reported to the callback.
        if(_closeable != null) {
            try {
                _closeable.close();
            } catch(IOException _e) {
                Log.w(Common.LOG_TAG, "[ZipUtility::CloseQuietly]: " + _e.getMessage());
            }
        }
    }
}
