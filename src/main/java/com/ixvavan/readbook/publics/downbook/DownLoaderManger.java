/*
 * Tracks audio downloads per logged-in user. download() switches an item between queued and
 * paused, saves each state change through DbHelper, and hands new DownLoadTask instances to
 * DownLoadExecutor while keeping them in mTaskMap keyed by getAudio(). The query methods compare
 * stored rows with files on disk. They downgrade missing or wrong-sized downloads to STATE_ERROR
 * and unfinished rows with no live task to STATE_PAUSED. State changes reach registered
 * OnProgressListener observers through a main-looper Handler, while the on* methods call the
 * observers directly on the caller's thread. FILE_PATH and mobile are static and are set from
 * GlobalInfo.userInfo when the singleton is built, so they reflect that user until destory()
 * resets the path.
 */
package com.ixvavan.readbook.publics.downbook;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.downbook.pinterface.Observerable;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.downbook.task.DownLoadExecutor;
import com.ixvavan.readbook.publics.downbook.task.DownLoadTask;
import com.ixvavan.readbook.publics.util.GlobalInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownLoaderManger implements Observerable {

    /** 开始下载 */
    public static final int STATE_START = 0;
    /** 准备中 */
    public static final int STATE_WAITING = 1;
    /** 下载中 */
    public static final int STATE_DOWNLOADING = 2;
    /** 停止下载 */
    public static final int STATE_PAUSED = 3;
    /** 下载完毕 */
    public static final int STATE_DOWNLOADED = 4;
    /** 下载出错 */
    public static final int STATE_ERROR = 5;
    /** 删除 */
    public static final int STATE_DELETE = 6;
    /** 默认 */
    public static final int STATE_NONE = -1;

    /**
     * The single shared instance, created by the first getInstance call. destory() does not clear
     * it.
     */
    public static DownLoaderManger manger;
    // 存放各个下载器
    private Map<String, DownLoadTask> mTaskMap = new ConcurrentHashMap<>();
    private int size = 5;
    private DbHelper helper;
    private SQLiteDatabase db;

    /**
     * The per-user download directory. The constructor appends the user's mobile, and destory()
     * sets it back to FILE_PATH_ROOT. Being static, it is shared by every caller.
     */
    public static String FILE_PATH = Environment.getExternalStorageDirectory()+"/azhong";//默认存放文件下载的路径
    public static final String FILE_PATH_ROOT = Environment.getExternalStorageDirectory()+"/azhong";//默认存放文件下载的路径
    //缓存数据
    public static boolean isClearCache = true;
    /**
     * When true, getCacheSize and clearCache cover every user's subdirectory under FILE_PATH_ROOT
     * and all stored rows. When false, they cover only FILE_PATH and the current mobile's rows.
     * isClearCache gates both methods entirely.
     */
    public static boolean isClearAll = true;
    /**
     * The mobile number that scopes database rows. It stays empty when no user was logged in when
     * the singleton was built.
     */
    public static String mobile = "";
    private OnProgressListener listener;

    /**
     * Opens the database once and reuses it for every later query. With a logged-in user whose
     * mobile is m, FILE_PATH becomes FILE_PATH_ROOT + "/m".
     */
    private DownLoaderManger(DbHelper helper, OnProgressListener listener) {
        this.helper = helper;
        this.db=helper.getReadableDatabase();
        if(GlobalInfo.userInfo!=null){
            mobile = GlobalInfo.userInfo.getMobile();
            FILE_PATH = FILE_PATH_ROOT+"/"+GlobalInfo.userInfo.getMobile();
        }
    }

    /**
     * @return mTaskMap
     */
    public Map<String, DownLoadTask> getmTaskMap() {
        return mTaskMap;
    }

    /**
     * @param mTaskMap 要设置的 mTaskMap
     */
    public void setmTaskMap(Map<String, DownLoadTask> mTaskMap) {
        this.mTaskMap = mTaskMap;
    }

    /**
     * Only the first call's helper builds the instance; arguments passed on later calls are
     * ignored.
     */
    public static synchronized DownLoaderManger getInstance(DbHelper helper, OnProgressListener listener) {
        if (manger == null)
            synchronized (DownLoaderManger.class) {
                if (manger == null) {
                    manger = new DownLoaderManger(helper, listener);
                }
            }
        return manger;
    }


    /**
     * Bound to the main looper, so every notifyDownloadStateChanged dispatch runs on the UI
     * thread.
     */
    private ExecuteHandler handler = new ExecuteHandler();

    /**
     * When set, destory() saves this item as STATE_PAUSED.
     */
    public static AudioHearInfo down_bean;
    /**
     * Acts as a toggle. Idle, paused, deleted or failed items are queued, and so are waiting or
     * running items without a live task (e.g. after a restart). Items that are waiting or running
     * and have a live task are paused.
     */
    public synchronized void download(AudioHearInfo loadBean, BookInfo info) {
        //先保存专辑
        if(info!=null) {
            // Stores the book once per book id and mobile before the track is handled.
            if (!helper.isExistBook(db, info, mobile)) {
                helper.insertDataBook(db, info, mobile);
            }
        }
        // Ensures FILE_PATH exists before any task for this user starts.
        File file = new File(FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }

        // A stored row takes precedence over loadBean, so its saved state drives the toggle; a
        // first-time item is inserted as passed in. The lookup reads GlobalInfo.userInfo directly,
        // so a user must be logged in.
        AudioHearInfo bean = helper.queryData(db, loadBean.getAudio(),GlobalInfo.userInfo.getMobile());
        if (bean == null) {
            bean = loadBean;
            helper.insertData(db, bean,info!=null?info.getBook_id():bean.getBook_id(),mobile);
        }
        // A finished item is rechecked on disk. A missing file, or a length different from
        // getSize() (for example 600 bytes on disk against 1000 stored), becomes STATE_ERROR, and
        // the queue branch below then re-queues it. An intact finished item matches neither branch
        // below, so the call does nothing more.
        if (bean.getDownloadState() == STATE_DOWNLOADED) {
            file = new File(FILE_PATH, bean.getFileName());
            if (file != null) {
                if (!file.exists()) {
                    bean.setDownloadState(STATE_ERROR);
                    notifyDownloadStateChanged(bean);
                } else if (file.length() != bean.getSize()) {
                    bean.setDownloadState(STATE_ERROR);
                    notifyDownloadStateChanged(bean);
                }
            } else {
                bean.setDownloadState(STATE_ERROR);
                notifyDownloadStateChanged(bean);
            }
        } else if (bean.getDownloadState() == STATE_START || bean.getDownloadState() == STATE_DOWNLOADING) {
            if (!mTaskMap.containsKey(bean.getAudio())) {//没有任务
                bean.setDownloadState(STATE_WAITING);
                notifyDownloadStateChanged(bean);
            }
        }
        // In the queue branch, WAITING is saved first, then the task is put in mTaskMap before it
        // executes. A repeat call for the same audio therefore finds the task and pauses it
        // instead of queuing a second one. The book id comes from info when it is given, otherwise
        // from the stored row.
        if (bean.getDownloadState() == STATE_NONE || bean.getDownloadState() == STATE_PAUSED || bean.getDownloadState() == STATE_DELETE || bean.getDownloadState() == STATE_ERROR
                || (bean.getDownloadState() == STATE_WAITING && !mTaskMap.containsKey(bean.getAudio()))) {
            bean.setDownloadState(STATE_WAITING);
            helper.updateData(db,bean,info!=null?info.getBook_id():bean.getBook_id(),mobile);
            notifyDownloadStateChanged(bean);
            DownLoadTask task = new DownLoadTask(info!=null?info.getBook_id():bean.getBook_id(),bean, helper,handler,mTaskMap);
            mTaskMap.put(bean.getAudio(), task);
            DownLoadExecutor.execute(task);
        } else if (bean.getDownloadState() == STATE_WAITING || bean.getDownloadState() == STATE_START || bean.getDownloadState() == STATE_DOWNLOADING) {
            if (mTaskMap.containsKey(bean.getAudio())) {
                DownLoadTask task = mTaskMap.remove(bean.getAudio());
                task.getInfo().setDownloadState(STATE_PAUSED);
                helper.updateData(db,task.getInfo(),info!=null?info.getBook_id():bean.getBook_id(),mobile);
                // onStop is called directly only when cancel reports success. The PAUSED message
                // sent next reaches observers through the handler as onStop as well.
                if (DownLoadExecutor.cancel(task)) {
                    onStop(task.getInfo());
                }
                notifyDownloadStateChanged(task.getInfo());
            }
        }

    }

    /**
     * Returns the raw rows for one book and the current user, with no disk check.
     */
    public List<AudioHearInfo> queryDataById(int book_id) {
        return helper.queryDataByBookId(db, book_id,GlobalInfo.userInfo.getMobile());
    }
    /**
     * Returns only tracks that are DOWNLOADED and whose file exists with exactly getSize() bytes.
     * A wrong-sized file is deleted and its row set to STATE_ERROR. A missing file is only left
     * out, and its row is not changed.
     */
    public List<AudioHearInfo> queryDataByIdFinish(int book_id) {
        List<AudioHearInfo> list = helper.queryDataByBookId(db, book_id,GlobalInfo.userInfo.getMobile());
        List<AudioHearInfo> finishedList = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            AudioHearInfo bean = list.get(i);
            File file = null;
            if (bean.getDownloadState() == STATE_DOWNLOADED) {
                file = new File(FILE_PATH, bean.getFileName());
                if (!file.exists()) {

                } else if (file.length() != bean.getSize()) {
                    file.delete();
                    bean.setDownloadState( STATE_ERROR);
                    helper.updateData(db,bean,book_id,mobile);
                } else{
                    finishedList.add(bean);
                }

            }
        }
        return finishedList;
    }
    /**
     * Returns every row that is not an intact download. Finished rows with a missing or
     * wrong-sized file become STATE_ERROR, and the wrong-sized file is deleted. Unfinished rows
     * with no live task are saved as STATE_PAUSED because nothing is running them.
     */
    public List<AudioHearInfo> queryDataNotFinish() {
        List<AudioHearInfo> otherList = new ArrayList<>();
        List<AudioHearInfo> list = helper.queryData(db,GlobalInfo.userInfo.getMobile());
        for(int i=0;i<list.size();i++){
            AudioHearInfo bean = list.get(i);
            File file = null;
            if (bean.getDownloadState() == STATE_DOWNLOADED) {
                file = new File(FILE_PATH, bean.getFileName());
                if (!file.exists()) {
                    bean.setDownloadState(STATE_ERROR);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                    otherList.add(bean);
                } else if (file.length() != bean.getSize()) {
                    file.delete();
                    bean.setDownloadState( STATE_ERROR);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                    otherList.add(bean);
                }

            }else{
                if (!mTaskMap.containsKey(bean.getAudio())) {
                    bean.setDownloadState(STATE_PAUSED);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                }
                otherList.add(bean);
            }
        }
        return otherList;
    }

    /**
     * Does the same reconciliation as queryDataNotFinish but returns all rows, including intact
     * downloads.
     */
    public List<AudioHearInfo> queryData() {
        List<AudioHearInfo> list = helper.queryData(db,GlobalInfo.userInfo.getMobile());
        for(int i=0;i<list.size();i++){
            AudioHearInfo bean = list.get(i);
            File file = null;
            if (bean.getDownloadState() == STATE_DOWNLOADED) {
                file = new File(FILE_PATH, bean.getFileName());
                if (!file.exists()) {
                    bean.setDownloadState( STATE_ERROR);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                } else if (file.length() != bean.getSize()) {
                    file.delete();
                    bean.setDownloadState( STATE_ERROR);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                }

            }else{
                if (!mTaskMap.containsKey(bean.getAudio())) {
                    bean.setDownloadState(STATE_PAUSED);
                    helper.updateData(db,bean,bean.getBook_id(),mobile);
                }
            }
        }
        return list;
    }

    @Override
    public void registerObserver(OnProgressListener o) {
        // Duplicates are ignored, so each observer is called once per event.
        if (!list.contains(o))
            list.add(o);
    }

    @Override
    public void removeObserver(OnProgressListener o) {
        list.remove(o);
    }

    @Override
    public void notifyObserver() {
    }

    private synchronized void begin(String url) {

    }

    /**
     * The on* methods call every observer synchronously on the calling thread, unlike
     * notifyDownloadStateChanged, which goes through the main-looper handler.
     */
    @Override
    public void onPrepare(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onPrepare(bean);
        }

    }

    @Override
    public void onStart(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onStart(bean);
        }
    }

    @Override
    public void onProgress(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onProgress(bean);
        }
    }

    @Override
    public void onStop(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onStop(bean);
        }
    }

    @Override
    public void onFinish(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++)
            list.get(i).onFinish(bean);
    }

    @Override
    public void onError(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onError(bean);
        }
    }

    @Override
    public void onDelete(AudioHearInfo bean) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).onDelete(bean);
        }
    }

    /**
     * 发送执行状态更新
     */
    private void notifyDownloadStateChanged(AudioHearInfo bean) {
        // Only the bean reference travels in the message. Its state is read when the handler runs,
        // so any change made before then is what observers see.
        Message message = handler.obtainMessage();
        message.obj = bean;
        handler.sendMessage(message);
    }

    @SuppressLint("HandlerLeak")
    private class ExecuteHandler extends Handler {
        private ExecuteHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            AudioHearInfo bean = (AudioHearInfo) msg.obj;
            for (int i = 0; i < list.size(); i++) {
                OnProgressListener observer = list.get(i);
                // STATE_NONE and any other unlisted value have no case, so such beans reach no
                // observer.
                switch (bean.getDownloadState()) {
                    case STATE_ERROR:
                        observer.onError(bean);
                        break;
                    case STATE_DELETE:
                        observer.onDelete(bean);
                        break;
                    case STATE_DOWNLOADING:
                        observer.onProgress(bean);
                        break;
                    case STATE_PAUSED:
                        observer.onStop(bean);
                        break;
                    case STATE_DOWNLOADED:
                        observer.onFinish(bean);
                        break;
                    case STATE_START:
                        observer.onStart(bean);
                        break;
                    case STATE_WAITING:
                        observer.onPrepare(bean);
                        break;
                }
            }
        }
    }

    /**
     * Deletes each track of the book (task flag, row and file), then the book row itself. With no
     * tracks, only the book row is removed.
     */
    public synchronized void deleteDownTaskById(int book_id) {
        List<AudioHearInfo> list = queryDataById(book_id);
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                deleteDownTask(list.get(i),book_id);
            }
        }

        helper.deleteBookData(db,book_id,mobile);
    }
    public void deleteDownTask(AudioHearInfo bean,int book_id) {
        // A live task is only flagged DELETE on its bean. It stays in mTaskMap and is not
        // cancelled here.
        if (mTaskMap.containsKey(bean.getAudio())) {
            DownLoadTask task = mTaskMap.get(bean.getAudio());
            task.getInfo().setDownloadState(STATE_DELETE);
        }
        bean.setDownloadState(STATE_DELETE);
        notifyDownloadStateChanged(bean);
        // The row and file are found by the bean's own mobile rather than the current user, so
        // clearCache can remove other users' tracks. The file path is
        // FILE_PATH_ROOT/mobile/fileName.
        helper.deleteData(db,bean,bean.getMobile());
        File file = new File(FILE_PATH_ROOT+"/"+bean.getMobile(), bean.getFileName());
        if (file != null && file.exists()) {
            file.delete();
        }

    }

    /**
     * Stops the executor and drops all observers and tasks. The singleton itself remains, so a
     * later getInstance returns this same object with FILE_PATH back at the root and mobile
     * unchanged.
     */
    public void destory() {
        DownLoadExecutor.stop();
        list.clear();
        mTaskMap.clear();
        FILE_PATH = FILE_PATH_ROOT;
        if(down_bean!=null){
            down_bean.setDownloadState(STATE_PAUSED);
            helper.updateData(db,down_bean,down_bean.getBook_id(),mobile);
        }
    }

    public List<BookInfo> queateBookList(){
        return helper.queryDataBook(db,mobile);
    }
    public List<BookInfo> queateBookListAll(){
        // Returns the books of all users, as used by the all-user branch of clearCache.
        return helper.queryDataBookAll(db);
    }
    /**
     * Fills in each book with the byte total and count of its intact downloads; for example, three
     * finished tracks of 2,000,000 bytes give size 6,000,000 and num 3. The total is accumulated
     * in an int. queryDataByIdFinish also deletes wrong-sized files as it runs.
     */
    public List<BookInfo> queateBookListAndSize(){
        List<BookInfo> list = queateBookList();
        if(list!=null&&list.size()>0){
            for(int i=0;i<list.size();i++){
                List<AudioHearInfo> finishedList = queryDataByIdFinish(list.get(i).getBook_id());
                int size = 0;
                int num = 0;
                if(finishedList!=null){
                    for(int j=0;j<finishedList.size();j++){
                        size +=finishedList.get(j).getSize();
                    }
                    num = finishedList.size();
                }
                list.get(i).setSize(size);
                list.get(i).setNum(num);
            }
        }
        return list;
    }
    /**
     * Returns 0 while isClearCache is false. Otherwise it sums the file lengths directly inside
     * FILE_PATH, or, with isClearAll, inside FILE_PATH_ROOT and one level of its subdirectories.
     * Deeper entries add only the length of their directory entry.
     */
    public long getCacheSize(){
        long size = 0;
        if(isClearCache) {
            File file;
            if (!isClearAll) {
                file = new File(FILE_PATH);
                if (file != null && file.exists() && file.isDirectory()) {
                    File[] subFile = file.listFiles();
                    if (subFile != null) {
                        for (int i = 0; i < subFile.length; i++) {
                            if (subFile[i] != null) {
                                size += subFile[i].length();
                            }
                        }
                    }
                }
            } else {
                file = new File(FILE_PATH_ROOT);
                if (file != null && file.exists() && file.isDirectory()) {
                    File[] subFile = file.listFiles();
                    if (subFile != null) {
                        for (int i = 0; i < subFile.length; i++) {
                            if (subFile[i] != null) {
                                if (subFile[i].isDirectory()) {
                                    File[] childSubFile = subFile[i].listFiles();
                                    for (int j = 0; j < childSubFile.length; j++) {
                                        if (childSubFile[j] != null) {
                                            size += childSubFile[j].length();
                                        }
                                    }
                                } else {
                                    size += subFile[i].length();
                                }
                            }
                        }
                    }
                }
            }
        }
        return size;
    }
    /**清空所有缓存*/
    public void clearCache(UpdateUi uu) {
        // Per-user mode removes the current mobile's tracks and books, then the files directly
        // inside FILE_PATH. All-user mode removes every track and book using each row's own
        // mobile, then the files in FILE_PATH_ROOT and its first-level subdirectories, deleting
        // each subdirectory after emptying it.
        if(isClearCache) {
            File file;
            if (!isClearAll) {
                List<AudioHearInfo> list = helper.queryData(db, mobile);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        AudioHearInfo bean = list.get(i);
                        deleteDownTask(bean, bean.getBook_id());
                    }
                }
                List<BookInfo> bookList = queateBookList();
                if (bookList != null) {
                    for (int i = 0; i < bookList.size(); i++) {
                        helper.deleteBookData(db, bookList.get(i).getBook_id(), mobile);
                    }
                }

                file = new File(FILE_PATH);
                if (file != null && file.exists() && file.isDirectory()) {
                    File[] subFile = file.listFiles();
                    if (subFile != null) {
                        for (int i = 0; i < subFile.length; i++) {
                            if (subFile[i] != null) {
                                subFile[i].delete();
                            }
                        }
                    }
                }
            } else {
                List<AudioHearInfo> list = helper.queryData(db);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        AudioHearInfo bean = list.get(i);
                        deleteDownTask(bean, bean.getBook_id());
                    }
                }
                List<BookInfo> bookList = queateBookListAll();
                if (bookList != null) {
                    for (int i = 0; i < bookList.size(); i++) {
                        helper.deleteBookData(db, bookList.get(i).getBook_id(), bookList.get(i).getMobile());
                    }
                }

                file = new File(FILE_PATH_ROOT);
                if (file != null && file.exists() && file.isDirectory()) {
                    File[] subFile = file.listFiles();
                    if (subFile != null) {
                        for (int i = 0; i < subFile.length; i++) {
                            if (subFile[i] != null) {
                                if (subFile[i].isDirectory()) {
                                    File[] childSubFile = subFile[i].listFiles();
                                    for (int j = 0; j < childSubFile.length; j++) {
                                        if (childSubFile[j] != null) {
                                            childSubFile[j].delete();
                                        }
                                    }
                                    // File.delete only removes empty directories, so the children
                                    // go first; a subdirectory that holds nested folders stays.
                                    subFile[i].delete();
                                } else {
                                    subFile[i].delete();
                                }
                            }
                        }
                    }
                }
            }
        }
        // The callback runs on the calling thread even when isClearCache is false and nothing was
        // deleted.
        if(uu!=null) uu.updateUI("");
    }
}
