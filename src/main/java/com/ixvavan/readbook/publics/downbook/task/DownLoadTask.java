/*
 * Runs one audio download on a worker thread. It resumes from the local file's length with an HTTP
 * Range request and writes the new bytes into that file. Control goes through the shared
 * AudioHearInfo state: other code sets it to paused or deleted, and the loop checks it before each
 * buffer write. Each state change is saved through DbHelper and posted to the Handler as a Message
 * carrying the info. Finishing, failing or deleting removes this task from the caller's map, which
 * is keyed by audio URL.
 */
package com.ixvavan.readbook.publics.downbook.task;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.util.GlobalInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownLoadTask implements Runnable{
	private AudioHearInfo info;
	private DbHelper helper;
	private SQLiteDatabase db;
	private Handler listener;
	private int booke_id;

	/**
	 * Marks the info as downloading as soon as the task is built, before run is ever called. It
	 * opens the database once, and every update in run reuses that handle.
	 */
	public DownLoadTask(int book_id,AudioHearInfo info ,DbHelper helper,Handler listener,Map<String,DownLoadTask> mTaskMap) {
		this.info = info;
		this.helper = helper;
		db = helper.getReadableDatabase();
		this.listener = listener;
		info.setDownLoading(true);
		this.mTaskMap = mTaskMap;
		this.booke_id = book_id;
	}

	public AudioHearInfo getInfo() {
		return info;
	}

	/**
	 * This is the caller's map, not a copy, so the removals in run change the caller's view of
	 * active tasks.
	 */
	private Map<String,DownLoadTask> mTaskMap;
	
	public void setInfo(AudioHearInfo info) {
		this.info = info;
	}

	@Override
	public void run() {
		
		// The state is checked before any network work. A task paused before it ran only saves its
		// row and returns; it posts no message and stays in the map.
		if (getInfo().getDownloadState() == DownLoaderManger.STATE_PAUSED) {  //暂停操作
			getInfo().setDownloadState(DownLoaderManger.STATE_PAUSED);
			helper.updateData(db,  getInfo(),info.getBook_id(),GlobalInfo.userInfo.getMobile());// 数据库更新一下
		}else if(getInfo().getDownloadState() == DownLoaderManger.STATE_DELETE){ //已取消操作
			getInfo().setDownloadState(DownLoaderManger.STATE_DELETE);
			notifyDownloadStateChanged(getInfo());
			if (mTaskMap.containsKey(getInfo().getAudio())) {
				mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
			}
		}else{  //正常操作
			getInfo().setDownloadState(DownLoaderManger.STATE_START);
			helper.updateData(db,  getInfo(),info.getBook_id(),GlobalInfo.userInfo.getMobile());// 数据库更新一下
			notifyDownloadStateChanged(getInfo());
			HttpURLConnection connection = null;
			RandomAccessFile raf = null;
			InputStream is = null;
			long compeleteSize = 0; // 此文件已经下载完成的大小
			File dir = new File(DownLoaderManger.FILE_PATH);
			if(!dir.exists())  {
				dir.mkdirs();
			}
			File file = new File(DownLoaderManger.FILE_PATH, info.getFileName());
			if (!file.exists()) { // 如果文件不存在，生成一个
				info.setFinished(0);
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					
				}
			} else {
				// The bytes already on disk set the resume offset for both the Range header and
				// the seek below.
				compeleteSize = file.length();  // 此文件已经下载完成的大小
				// A file that is already complete finishes without connecting. For example, a size
				// of 5000000 with a file length of 5000000 goes straight to downloaded.
				if (compeleteSize == info.getSize()) { // 文件下载完成后的处理
					info.setDownloadState(DownLoaderManger.STATE_DOWNLOADED);
					helper.updateData(db, info,booke_id,GlobalInfo.userInfo.getMobile());// 数据库更新一下
					if (mTaskMap.containsKey(getInfo().getAudio())) {
						mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
					}
					notifyDownloadStateChanged(info);
					return;
				}
			}
			try {
				int len;
				URL url = new URL(info.getAudio());
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET"); // 请求方式要大写
				connection.setConnectTimeout(3 * 1000); // 设置连接超时为3秒
				// With 1000 bytes saved and a size of 5000, this requests "bytes=1000-5000".
				connection.setRequestProperty("Range", "bytes=" + compeleteSize + "-" + info.getSize()); // 设置获取实体数据的范围
				// The "rwd" mode writes the file content through to the device on each write. The
				// seek makes new bytes land right after the saved ones.
				raf = new RandomAccessFile(file, "rwd");
				raf.seek(compeleteSize);
				// Only 206 is handled. Any other status, including 200, fails the download like a
				// broken connection below.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					is = connection.getInputStream();
					byte[] buffer = new byte[4096];
					info.setDownloadState(DownLoaderManger.STATE_DOWNLOADING);
					helper.updateData(db, info,booke_id,GlobalInfo.userInfo.getMobile());// 数据库更新一下
					while ((len = is.read(buffer)) != -1) {
						// The state is polled once per read of up to 4096 bytes. A pause keeps the
						// partial file so the next run resumes, and the finally block still closes
						// the connection and the file.
						if (getInfo().getDownloadState() == DownLoaderManger.STATE_PAUSED) {
							getInfo().setDownloadState(DownLoaderManger.STATE_PAUSED);
							helper.updateData(db,  info,booke_id,GlobalInfo.userInfo.getMobile());// 数据库更新一下
							return;
						}else if(getInfo().getDownloadState() == DownLoaderManger.STATE_DELETE){ //已取消操作
							getInfo().setDownloadState(DownLoaderManger.STATE_DELETE);
							notifyDownloadStateChanged(getInfo());
							if (mTaskMap.containsKey(getInfo().getAudio())) {
								mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
							}
							return;
						}
						// Every chunk publishes this info as the manager's current download.
						DownLoaderManger.down_bean = info;
						raf.write(buffer, 0, len);
						compeleteSize += len;
						info.setFinished(compeleteSize);  // 更新完成的进度
						// One progress message is posted per read, so the Handler gets a message
						// for every chunk.
						notifyDownloadStateChanged(info); // 更新进度
					}
					// A stream that ends short of the expected size is an error. Here progress
					// resets to 0 and the file is deleted, so the next attempt starts from zero.
					if (info.getSize() == info.getFinished()) {
						info.setDownloadState(DownLoaderManger.STATE_DOWNLOADED);
						helper.updateData(db, info,booke_id,GlobalInfo.userInfo.getMobile());// 数据库更新一下
						if (mTaskMap.containsKey(getInfo().getAudio())) {
							mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
						}
						notifyDownloadStateChanged(info);
					} else {
						info.setDownloadState(DownLoaderManger.STATE_ERROR);
						info.setFinished(0);
						helper.updateData(db, info,booke_id,GlobalInfo.userInfo.getMobile());// 数据库更新一下
						if (mTaskMap.containsKey(getInfo().getAudio())) {
							mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
						}
						notifyDownloadStateChanged(info);
						file.delete();

					}
				} else {
					// Throwing sends any non-206 response into the shared error handling below.
					throw new IOException("HTTP " + connection.getResponseCode());
				}
			} catch (Exception e) {
				// A failed connection or read ends as an error; the partial file is kept, so a
				// retry resumes from its length. The row is saved under the manager's mobile, which a
				// logout does not clear (GlobalInfo.userInfo is then null).
				e.printStackTrace();
				info.setDownloadState(DownLoaderManger.STATE_ERROR);
				helper.updateData(db, info,booke_id,DownLoaderManger.mobile);// 数据库更新一下
				if (mTaskMap.containsKey(getInfo().getAudio())) {
					mTaskMap.remove(getInfo().getAudio()); // 移除下载任务
				}
				notifyDownloadStateChanged(info);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获得此任务对应的要下载的文件的大小
	 */
	@SuppressWarnings("unused")
	private boolean getLength() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(info.getAudio());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(3 * 1000);
			int len = -1;
			// Only a 200 response supplies a length. A missing length of -1 or a length of 0
			// returns false and leaves the size unchanged.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				len = connection.getContentLength();
			}
			if (len <= 0) {
				return false;
			}
			File dir = new File(DownLoaderManger.FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			info.setSize(len);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * The same info object goes out with each message, so the receiver reads its fields as they
	 * are when handled, not as they were when sent.
	 */
	private void notifyDownloadStateChanged(AudioHearInfo bean) {
		if(listener != null){
			Message message = listener.obtainMessage();
			message.obj = bean;
			listener.sendMessage(message);
		}
	}
	
	

}
