/*
 * Locates the app's main OBB expansion archive on external storage and lets callers size, delete
 * or extract it, or extract any zip file or stream, by handing the work to ZipUtility. Every
 * method that works on the OBB first resolves the archive through GetExpansionFilePathName, which
 * needs the Activity passed to the constructor. All unzip calls share one UnzipCallbackImpl. Each
 * call resets it, ZipUtility updates it while unzipping, and callers poll IsUnzippedFailed,
 * IsUnzippedFinished and GetUnzippedProgress to follow the run. With _async true the work runs on
 * a new thread and the call returns at once; otherwise the call returns when extraction has ended.
 */
package com.unity3d.dnl;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public class ApkExpansionFilesHandler {
    /**
     * Receives ZipUtility's progress events and keeps only the latest counts and the end state, so
     * the polling getters can read them at any time. Pre and Post events both store the same pair.
     * For file archives the pair is entries done and entry count; for streams it is compressed
     * bytes done and the stream's available size.
     */
    private class UnzipCallbackImpl implements ZipUtility.UnzipCallback {
        // written by the unzip thread, read by the caller's polling
        private volatile boolean m_Failed = false;
        private volatile boolean m_Finished = false;
        private volatile int     m_CurUnzippedCount = 0;
        private volatile int     m_TotalCount = 0;

        /**
         * Called at the start of every unzip so that flags and counts from an earlier run do not
         * show up in the new run's polling.
         */
        public void Reset() {
            m_Failed = false;
            m_Finished = false;
            m_CurUnzippedCount = 0;
            m_TotalCount = 0;
        }

        @Override
        public void OnPreUnzip(ZipEntry _entry, int _unzippedCount, int _totalCount) {
            m_CurUnzippedCount = _unzippedCount;
            m_TotalCount = _totalCount;
        }

        @Override
        public void OnPostUnzip(ZipEntry _entry, int _unzippedCount, int _totalCount) {
            m_CurUnzippedCount = _unzippedCount;
            m_TotalCount = _totalCount;
        }

        /**
         * m_Finished is set on failure as well as on success, so a poller waits for finished and
         * then checks failed to learn the outcome.
         */
        @Override
        public void OnFinished(boolean _success) {
            m_Finished = true;
            m_Failed = !_success;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Global Region
    ///////////////////////////////////////////////////////////////////////////
    private Activity                m_Activity = null;
    /**
     * One callback object serves every unzip call on this handler, so the polling getters describe
     * the most recently started operation; two runs at once would write the same fields.
     */
    private UnzipCallbackImpl       m_UnzipCallbackImpl = new UnzipCallbackImpl();

    // Directory of the OBB files, relative to the external storage root.
    private final String            EXP_PATH = "/Android/obb/";

    ///////////////////////////////////////////////////////////////////////////
    /// Public Region
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    /// @func public GetUncompressedExpansionFileSize
    /// @brief Get uncompressed expansion file size.
    /// @param _mainVersion.
    /////////////////////////////////////////////////////////////////////////
    public long GetUncompressedExpansionFileSize(int _mainVersion) {
        // Returns 0 when the OBB cannot be located, is missing or cannot be read as a zip. An
        // empty archive also gives 0, so the value alone does not tell an error from an empty
        // archive.
        long result = 0;
        try {
            String expFilePathName = GetExpansionFilePathName(_mainVersion);
            if(expFilePathName == null) {
                Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUncompressedExpansionFileSize]: failed to get expansion file.");
            } else {
                File expFile = new File(expFilePathName);
                if(!expFile.exists()) {
                    Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUncompressedExpansionFileSize]: obb file does not exist.");
                } else {
                    result = ZipUtility.GetUncompressedFileSize(expFile);
                }
            }
        } catch(Exception _e) {
            Log.e(Common.LOG_TAG, _e.getMessage());
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public GetUncompressedFileSize
    /// @brief Get uncompressed file size.
    /// @param _fileInputStream.
    /////////////////////////////////////////////////////////////////////////
    public long GetUncompressedFileSize(final InputStream _fileInputStream) {
        // ZipUtility reads this stream to its end and closes it, so it cannot be reused
        // afterwards.
        return ZipUtility.GetUncompressedFileSize(_fileInputStream);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public DeleteExpansionFile
    /// @brief Delete expansion file package.
    /// @param _mainVersion.
    /////////////////////////////////////////////////////////////////////////
    public Boolean DeleteExpansionFile(int _mainVersion) {
        // false when the OBB is not found or File.delete fails; any exception is logged and also
        // leaves false.
        Boolean result = false;

        try {
            String expFilePathName = GetExpansionFilePathName(_mainVersion);
            if(expFilePathName == null) {
                Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::DeleteExpansionFile]: failed to get expansion file.");
            } else {
                File expFile = new File(expFilePathName);
                if(!expFile.exists()) {
                    Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::DeleteExpansionFile]: obb file does not exist.");
                } else {
                    result = expFile.delete();
                }
            }
        } catch(Exception _e) {
            Log.e(Common.LOG_TAG, _e.getMessage());
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func UnzipFile
    /// @brief Unzip a file.
    /// @param _pathName
    /// @param _outputPath
    /////////////////////////////////////////////////////////////////////////
    public boolean UnzipFile(String _pathName, final String _outputPath, boolean _async) {
        // true means extraction was started (async) or has run (sync), not that it succeeded.
        // ZipUtility catches its own errors and reports them only through the callback flags and
        // ZipUtility.LastError.
        boolean result = false;
        if(_pathName != null) {
            try {
                m_UnzipCallbackImpl.Reset();
                final File zipFile = new File(_pathName);
                // An early failure here sets only m_Failed and leaves m_Finished false, so pollers
                // have to check the failed flag as well as the finished one.
                if(!zipFile.exists()) {
                    Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::UnzipFile]: zip file does not exist.");
                    m_UnzipCallbackImpl.m_Failed = true;
                } else {
                    if (_async) {
                        // The anonymous thread captures the final zipFile and _outputPath, and the
                        // call returns true as soon as the thread starts, before any entry is
                        // written.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ZipUtility.UnzipFile(zipFile, _outputPath, m_UnzipCallbackImpl);
                            }
                        });
                        thread.start();
                    } else {
                        ZipUtility.UnzipFile(zipFile, _outputPath, m_UnzipCallbackImpl);
                    }
                    result = true;
                }
            } catch (Exception _e) {
                Log.e(Common.LOG_TAG, _e.getMessage());
                m_UnzipCallbackImpl.m_Failed = true;
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func UnzipFile
    /// @brief Unzip a file.
    /// @param _fileInputStream
    /// @param _outputPath
    /////////////////////////////////////////////////////////////////////////
    public boolean UnzipFile(final InputStream _fileInputStream, final String _outputPath, boolean _async) {
        boolean result = false;
        // A null stream returns false without resetting the callback, so the previous run's flags
        // and progress stay visible to the getters.
        if(_fileInputStream != null) {
            try {
                m_UnzipCallbackImpl.Reset();
                // In either mode ZipUtility consumes and closes _fileInputStream, so the caller
                // gives up the stream here and must not read it again.
                if (_async) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipUtility.UnzipFile(_fileInputStream, _outputPath, m_UnzipCallbackImpl);
                        }
                    });
                    thread.start();
                } else {
                    ZipUtility.UnzipFile(_fileInputStream, _outputPath, m_UnzipCallbackImpl);
                }
                result = true;
            } catch (Exception _e) {
                Log.e(Common.LOG_TAG, _e.getMessage());
                m_UnzipCallbackImpl.m_Failed = true;
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func ExtractExpansionFiles
    /// @brief Extract obb package.
    /// @param _mainVersion
    /// @param _outputPath
    /////////////////////////////////////////////////////////////////////////
    public void ExtractExpansionFiles(int _mainVersion, final String _outputPath, boolean _async) {
        // Returns nothing: the outcome is reported only through the callback flags, including
        // m_Failed when the OBB cannot be located or does not exist.
        try {
            m_UnzipCallbackImpl.Reset();
            String expFilePathName = GetExpansionFilePathName(_mainVersion);
            if(expFilePathName == null) {
                Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::ExtractExpansionFiles]: failed to get expansion file.");
                m_UnzipCallbackImpl.m_Failed = true;
            } else {
                final File expFile = new File(expFilePathName);
                if(!expFile.exists()) {
                    Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::ExtractExpansionFiles]: obb file does not exist.");
                    m_UnzipCallbackImpl.m_Failed = true;
                } else {
                    if(_async) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ZipUtility.UnzipFile(expFile, _outputPath, m_UnzipCallbackImpl);
                            }
                        });
                        thread.start();
                    } else {
                        ZipUtility.UnzipFile(expFile, _outputPath, m_UnzipCallbackImpl);
                    }
                }
            }
        } catch (Exception _e) {
            Log.e(Common.LOG_TAG, _e.getMessage());
            m_UnzipCallbackImpl.m_Failed = true;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func IsUnzippedFailed
    /// @brief Is unzipped file failed.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsUnzippedFailed() {
        return (m_UnzipCallbackImpl == null)? false : m_UnzipCallbackImpl.m_Failed;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func IsUnzippedFinished
    /// @brief Is unzipped file finished.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsUnzippedFinished() {
        // Finished and not failed together mean OnFinished(true) arrived after the last entry was
        // written.
        return (m_UnzipCallbackImpl == null)? true : m_UnzipCallbackImpl.m_Finished;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUnzippedProgress
    /// @brief Get unzipped progress.
    /////////////////////////////////////////////////////////////////////////
    public float GetUnzippedProgress() {
        // Ratio of the latest counts, left at 0 until an event sets a nonzero total. Example: a
        // file archive of 8 entries after 2 have been written gives 2 / 8 = 0.25.
        float result = 0.0f;
        if(m_UnzipCallbackImpl != null && m_UnzipCallbackImpl.m_TotalCount != 0) {
            try {
                result = (float) m_UnzipCallbackImpl.m_CurUnzippedCount / (float) m_UnzipCallbackImpl.m_TotalCount;
            } catch(Exception _e) {
                Log.e(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetUnzippedProgress]: " + _e.getMessage());
            }

        }
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    /// Private Region
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    /// @func GetExpansionFilePathName
    /// @brief Get expansion file pathname.
    /// @param _mainVersion
    /////////////////////////////////////////////////////////////////////////
    private String GetExpansionFilePathName(int _mainVersion) {
        // Returns the full OBB path only when that file exists. It returns null when external
        // storage is not mounted, the package folder or the file is missing, or an exception
        // occurs, such as m_Activity being null.
        String result = null;

        try {
            // Build the full path to the app's expansion files
            File externalStorage = Environment.getExternalStorageDirectory();
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String packageName = m_Activity.getPackageName();
                File expPath = new File(externalStorage.toString() + EXP_PATH + packageName);

                // Check that expansion file path exists
                if(expPath.exists()) {
                    // Example: main version 12 and package com.example.game give
                    // <storage>/Android/obb/com.example.game/main.12.com.example.game.obb.
                    result = expPath + File.separator + "main." + _mainVersion + "." + packageName + ".obb";
                    File expFile = new File(result);
                    if(!expFile.exists()) {
                        Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: obb file does not exist.");
                        result = null;
                    }
                } else {
                    Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: path(" + expPath.toString() + ") does not exist.");
                    result = null;
                }
            } else {
                Log.w(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: External storage state: " + Environment.getExternalStorageState());
            }
        } catch(Exception _e) {
            Log.e(Common.LOG_TAG, "[ApkExpansionFilesHandler::GetExpansionFilePathName]: " + _e.getMessage());
            result = null;
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func ApkExpansionFilesHandler
    /// @brief Constructor.
    /////////////////////////////////////////////////////////////////////////
    public ApkExpansionFilesHandler(Activity _activity) {
        // The Activity supplies the package name that GetExpansionFilePathName uses in both the
        // folder name and the file name.
        m_Activity = _activity;
    }
}
