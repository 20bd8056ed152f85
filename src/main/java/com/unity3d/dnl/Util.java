/*
 * Gives the app one object for APK expansion and streaming-asset work, device queries and the
 * static start-up hook. Init must run first: it stores the Activity, takes its AssetManager and
 * builds the ApkExpansionFilesHandler that the expansion, unzip and progress methods forward to.
 * Most of those methods check for a null handler and return a default before Init. Assets are
 * opened through the AssetManager, and m_FileTable caches, per path, whether opening succeeded.
 * Storage, CPU, memory and version queries read the framework or Linux files and return 0 on
 * failure.
 */
package com.unity3d.dnl;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Hashtable;

public class Util {
    private Activity                m_Activity                  = null;
    private AssetManager            m_AssetManager              = null;
    private ApkExpansionFilesHandler m_ApkExpansionFilesHandler = null;

    /**
     * Maps an asset path to whether it could be opened. IsStreamingAssetsFileExists and
     * ReadStreamingAssetsFileAsBytes fill it, and nothing removes entries, so the first answer for
     * a path holds for the object's lifetime.
     */
    private Hashtable<String, Boolean> m_FileTable = new Hashtable<String, Boolean>();

    ///////////////////////////////////////////////////////////////////////////
    /// Public Region
    ///////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    /// @func public OnCreate
    /// @brief Android onCreate entry.
    /// @param _activity.
    /////////////////////////////////////////////////////////////////////////
    public static void OnCreate(UnityPlayerActivity _activity) {
        // Static, so it needs no Init; MainActivity calls it after the base activity is created.
        // It logs under both this code's tag and the Unity tag, then passes the application
        // context and the activity to the GCloudVoiceEngine singleton's init.
        Log.d(Common.LOG_TAG, "[Util::OnCreate]: Call A.");
        Log.d("Unity", "[Util::OnCreate]: Call B.");
        GCloudVoiceEngine.getInstance().init(_activity.getApplicationContext(), _activity);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public Init
    /// @brief Init Util.
    /// @param _activity.
    /////////////////////////////////////////////////////////////////////////
    public void Init(Object _activity) {
        // The parameter is typed Object and cast here, so passing anything but an Activity throws
        // ClassCastException at this line.
        m_Activity = (Activity)_activity;
        m_AssetManager =  m_Activity.getAssets();

        m_ApkExpansionFilesHandler = new ApkExpansionFilesHandler(m_Activity);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public ExtractExpansionFiles
    /// @brief Extract expansion files.
    /// @param _mainVersion.
    /////////////////////////////////////////////////////////////////////////
    public void ExtractExpansionFiles(int _mainVersion, String _outputPath, boolean _async) {
        // Before Init this does nothing and sets no flags, so IsExtractExpansionFilesFailed stays
        // false and IsUnzippedFinished stays true.
        if(m_ApkExpansionFilesHandler != null) {
            m_ApkExpansionFilesHandler.ExtractExpansionFiles(_mainVersion, _outputPath, _async);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public UnzipStreamingAssetsFile
    /// @brief Unzip streaming asset file.
    /// @param _pathName
    /// @param _outputPath
    /// @param _async
    /////////////////////////////////////////////////////////////////////////
    public boolean UnzipStreamingAssetsFile(String _pathName, String _outputPath, boolean _async) {
        // The asset stream opened here is handed to the handler, which closes it once unzipping
        // ends. A missing asset or a null handler gives false.
        boolean result = false;
        if(m_ApkExpansionFilesHandler != null) {
            try {
                InputStream fileInputStream = m_AssetManager.open(_pathName);
                result = m_ApkExpansionFilesHandler.UnzipFile(fileInputStream, _outputPath, _async);
            } catch(Exception _e) {
                Log.e(Common.LOG_TAG, _e.getMessage());
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public DeleteExpansionFile
    /// @brief Delete expansion file package.
    /// @param _mainVersion.
    /////////////////////////////////////////////////////////////////////////
    public boolean DeleteExpansionFile(int _mainVersion) {
        return (m_ApkExpansionFilesHandler == null)? false : m_ApkExpansionFilesHandler.DeleteExpansionFile(_mainVersion);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public IsStreamingAssetsFileExists
    /// @brief Is streaming asset file exists.
    /// @param _pathName.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsStreamingAssetsFileExists(String _pathName) {
        // Answers from the cache when the path has been seen. Otherwise it opens and closes the
        // asset once and caches true or false, and any open failure counts as missing. With no
        // AssetManager it returns false without caching, so a call after Init still probes the
        // asset.
        boolean result = true;

        if(m_FileTable.containsKey(_pathName)) {
            result = m_FileTable.get(_pathName).booleanValue();
        } else {
            if(m_AssetManager != null) {
                InputStream fileInputStream = null;
                try {
                    fileInputStream = m_AssetManager.open(_pathName);
                    fileInputStream.close();
                    m_FileTable.put(_pathName, new Boolean(true));
                } catch(Exception _e) {
                    m_FileTable.put(_pathName, new Boolean(false));
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public ReadStreamingAssetsFileAsBytes
    /// @brief Read file as byte array.
    /// @param _pathName.
    /////////////////////////////////////////////////////////////////////////
    public byte[] ReadStreamingAssetsFileAsBytes(String _pathName) {
        // Never returns null: a failure or a call before Init gives an empty array, the same as an
        // empty asset. When the path is not yet cached, the cache records which case it was.
        byte[] result = null;

        if(m_AssetManager != null) {
            try {
                InputStream fileInputStream = m_AssetManager.open(_pathName);
                int size = fileInputStream.available();
                result = new byte[size];
                int offset = 0, readLen;
                // One read may return fewer bytes than asked, so the loop keeps reading until the
                // available() size is filled or the stream ends. Example: size 10000 read as 4096,
                // 4096 and 1808 bytes fills from offsets 0, 4096 and 8192, then stops at 10000.
                while(offset < size && (readLen = fileInputStream.read(result, offset, size - offset)) != -1) {
                    offset += readLen;
                }
                fileInputStream.close();
                if(!m_FileTable.containsKey(_pathName)) {
                    m_FileTable.put(_pathName, new Boolean(true));
                }
            } catch (Exception _e) {
                if(!m_FileTable.containsKey(_pathName)) {
                    m_FileTable.put(_pathName, new Boolean(false));
                }
            }
        }
        if(result == null) {
            result = new byte[0];
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public ReadStreamingAssetsFileAsString
    /// @brief Read streaming asset file as string.
    /// @param _pathName.
    /////////////////////////////////////////////////////////////////////////
    public String ReadStreamingAssetsFileAsString(String _pathName) {
        // Decodes the bytes as UTF-8; an empty or unreadable asset gives an empty string.
        String result = "";

        byte[] data = ReadStreamingAssetsFileAsBytes(_pathName);
        if(data != null && data.length > 0) {
            try {
                result = new String(data, "utf-8");
            } catch (Exception _e) {}
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public GetSystemStorage
    /// @brief Get system storage.
    /////////////////////////////////////////////////////////////////////////
    public long GetSystemStorage() {
        // Free bytes on the system partition given by Environment.getRootDirectory(); 0 if StatFs
        // fails.
        long result = 0;
        try {
            File path = Environment.getRootDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Widening both int values to Long before multiplying keeps the product in 64 bits.
            // Example: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is past the int
            // limit of 2,147,483,647.
            Long blocSize = new Long(stat.getBlockSize());
            Long availableBlocks = new Long(stat.getAvailableBlocks());
            result = availableBlocks * blocSize;
        } catch(Exception _e) {
            Log.w(Common.LOG_TAG, "[Util::GetSystemStorage]: " + _e.getMessage());
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func public GetExternalStorage
    /// @brief Get external storage.
    /////////////////////////////////////////////////////////////////////////
    public long GetExternalStorage() {
        // Same computation for the primary external storage, done only when it is mounted;
        // otherwise, or on error, the result is 0.
        long result = 0;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                Long blocSize = new Long(stat.getBlockSize());
                Long availableBlocks = new Long(stat.getAvailableBlocks());
                result = availableBlocks * blocSize;
            }
        } catch(Exception _e) {
            Log.w(Common.LOG_TAG, "[Util::GetExternalStorage]: " + _e.getMessage());
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func IsExtractExpansionFilesFailed
    /// @brief Is extract expansion files failed.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsExtractExpansionFilesFailed() {
        // Reads the same shared handler flag as IsUnzippedFailed below, so it also reports
        // failures of UnzipStreamingAssetsFile runs, not only expansion extraction.
        return (m_ApkExpansionFilesHandler == null)? false : m_ApkExpansionFilesHandler.IsUnzippedFailed();
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func IsUnzippedFailed
    /// @brief Is unzipped file failed.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsUnzippedFailed() {
        return (m_ApkExpansionFilesHandler == null)? false : m_ApkExpansionFilesHandler.IsUnzippedFailed();
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func IsUnzippedFinished
    /// @brief Is unzipped file finished.
    /////////////////////////////////////////////////////////////////////////
    public boolean IsUnzippedFinished() {
        // true before Init, so a poll loop waiting on this ends at once when no handler exists.
        return (m_ApkExpansionFilesHandler == null)? true : m_ApkExpansionFilesHandler.IsUnzippedFinished();
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetZipLastError
    /// @brief Get zip last error message.
    /////////////////////////////////////////////////////////////////////////
    public String GetZipLastError() {
        // ZipUtility's static message from the last failed unzip. Each UnzipFile call clears it to
        // an empty string first, and on failure it holds Exception.getMessage(), which can be
        // null.
        return ZipUtility.LastError;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUncompressedExpansionFileSize
    /// @brief Get uncompressed expansion file size.
    /////////////////////////////////////////////////////////////////////////
    public long GetUncompressedExpansionFileSize(int _mainVersion) {
        // Forwards without a null check, so this one relies on Init having run.
        return m_ApkExpansionFilesHandler.GetUncompressedExpansionFileSize(_mainVersion);
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUncompressedStreamingAssetsFileSize
    /// @brief Get uncompressed streaming asset file size.
    /////////////////////////////////////////////////////////////////////////
    public long GetUncompressedStreamingAssetsFileSize(String _pathName) {
        long result;
        try {
            // A fresh asset stream is opened for each call because counting reads the stream to
            // its end and closes it. Any failure, including a missing asset or a call before Init,
            // gives 0.
            InputStream fileInputStream = m_AssetManager.open(_pathName);
            result = m_ApkExpansionFilesHandler.GetUncompressedFileSize(fileInputStream);
        } catch(Exception _e) {
            Log.w(Common.LOG_TAG, "[Util::GetUncompressedStreamingAssetFileSize]: " + _e.getMessage());
            result = 0;
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    /// @func GetUnzippedProgress
    /// @brief Get unzipped progress.
    /////////////////////////////////////////////////////////////////////////
    public float GetUnzippedProgress() {
        // 0 before Init and until the first progress event sets a nonzero total.
        return (m_ApkExpansionFilesHandler == null)? 0.0f : m_ApkExpansionFilesHandler.GetUnzippedProgress();
    }


    public int GetSignaturesFlag(){
        // Exposes the framework's GET_SIGNATURES flag value as a plain int for the caller.
        return PackageManager.GET_SIGNATURES;
    }
    //获取版本号接口
    public int GetBundleVersionCode(){
        // Reads the versionCode of this app's own package with no extra flags; it stays 0 if the
        // lookup fails or Init has not run.
        int versionCode=0;
         try {
            PackageManager packageManager = m_Activity.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(
            m_Activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.w(Common.LOG_TAG, "[Util::GetBundleVersionCode]: failed to get package info.");
        }
        return versionCode;

    }

    public long getCpuMaxFreq(){
        // Only the first line of cpu0's file is parsed, so the result is cpu0's figure. A missing
        // or empty file or a non-numeric line leaves 0. Example: the line " 1800000" trims to
        // "1800000" and gives 1800000.
        long freq=0l;
        // 获取CPU最大频率（单位KHZ）
        //"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径
        String result = "";
        try
        {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

            BufferedReader br = new BufferedReader(fr);

            String text = br.readLine();
            if (text != null)
            {
                text = text.trim();
                result = text.trim();
                if (!"".equals(result.trim()))
                {
                    freq=Long.parseLong(result.trim());
                }
            }
            br.close();
        } catch (Exception e)
        {

        }
        
        return freq;
    }
    /**
     *get memory 
     */
    public long getTotalMemory() {
        // Takes the second whitespace-separated token of the first /proc/meminfo line, the
        // MemTotal figure in kB. Example: "MemTotal:    3842500 kB" splits into "MemTotal:",
        // "3842500" and "kB", which gives 3842500.
        String memInfoPath = "/proc/meminfo";
        String line;
        long initial_memory = 0;

        try {
            //打开/proc/meminfo文件
            FileReader fileReader = new FileReader(memInfoPath);
            //创建一个BufferedReader对象用于缓冲读取fileReader对象中读取文件的数据
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            //读取/proc/meminfo的第一行数据
            line = bufferedReader.readLine();
            //使用split函数读取
            line = line.split("\\s+")[1];
            // Parsed as an int, so a value above 2,147,483,647 throws and leaves 0, as a missing
            // file, an empty file or a short line also does.
            initial_memory = Integer.valueOf(line).intValue();
            //关闭读取流
            bufferedReader.close();
        } catch (Exception e) {
        }

        return initial_memory;
    }
}
