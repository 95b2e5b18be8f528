/*
 * Singleton front for MusicDatabase: each method makes exactly one database call and returns its
 * result. Single tasks are addressed by rid, and a book's tasks or details by tid.
 */
package cn.zenrevik.mingxi.download;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.DownloadTask;

import java.util.List;

/**
 * 下载任务管理器
 */
public final class DownloadManager {

    private static DownloadManager instance = null;
    private static MusicDatabase database = null;

    private DownloadManager() {

    }

    public static DownloadManager getInstance() {
        // Not synchronized; if either static is null, both are created again, so the database
        // handle is fetched together with the instance.
        if (instance == null || database == null) {
            instance = new DownloadManager();
            database = MusicDatabase.getInstance();
        }
        return instance;
    }

    public BookDetail getMedia(int tid) {
        return database.getDirByTid(tid);
    }

    /**
     * Takes status codes such as LOAD_WAIT, LOAD_START, LOAD_ERROR and LOAD_FINISH from
     * AppConstants.
     */
    public boolean setState(int rid, int state) {
        return database.updateLoadStatus(rid, state);
    }

    public boolean setFileLength(int rid, long length) {
        return database.updateFileLength(rid, length);
    }

    public boolean setPath(int rid, String path) {
        return database.updateFilePath(rid, path);
    }

    /**
     * Stores the link signature and format so a later selection can resume with the same sig.
     */
    public boolean setUrl(int rid, String sig, String format) {
        return database.updateSigAndFormat(rid, sig, format);
    }

    public boolean addTask(DownloadTask task) {
        return database.addLoadDetail(task);
    }

    public boolean addTasks(List tasks) {
        return database.addLoadDetails(tasks);
    }

    public DownloadTask getTask(int rid) {
        return database.getLoadDetailByRid(rid);
    }

    public List getAllTasks() {
        return database.getLoadDetails();
    }

    /**
     * Saves only the downloaded byte count.
     */
    public boolean updateProgress(int rid, long length) {
        return database.updateLoadLength(rid, length);
    }

    public boolean updateTask(DownloadTask task) {
        return database.saveLoadDetail(task);
    }

    public List getTasksByTid(int tid) {
        return database.getLoadDetailsByTid(tid);
    }
}
