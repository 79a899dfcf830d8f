/*
 * Besides carrying fields, it works out where a chapter's audio lives on disk. getFileName derives
 * a stable name from the audio address when none is stored. findFile joins that name with the
 * owner's download folder under DownLoaderManger's roots and accepts the file only when its length
 * equals size. setInfo copies progress from another instance, and the Parcelable pair writes and
 * reads all thirteen fields in one fixed order.
 */
package com.ixvavan.readbook.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.util.GlobalInfo;

import java.io.File;

/**
 * One audio chapter of a book as /book/hear/audio lists it (id, audio URL, title, duration in seconds,
 * size in bytes), plus its local download record (book, file name, bytes done, download state, owner
 * mobile) kept by DbHelper. Parcelable, so the chapter list travels between the player and the audio bars.
 */
public class AudioHearInfo implements Parcelable {
    private int id;
    private String audio;
    private String title;
    private int duration;
    private int size;

    private int book_id;
    private String fileName;
    private long finished;
    /** One of DownLoaderManger's STATE_* values; STATE_NONE until a download is queued. */
    private int downloadState = DownLoaderManger.STATE_NONE;
    private String mobile;
    /**
     * selector, stop and downLoading are local flags that are not part of the server data, yet
     * they still travel through the parcel.
     */
    private boolean selector;
    private boolean stop;
    private boolean downLoading;

    public AudioHearInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getBook_id() {
        return book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    /**
     * The local file name; until the download record gives one it is made from the audio address
     * without its host, e.g. http://h:8080/book/hear/file?book_id=1&id=101 gives book_hear_file_book_id_1_id_101.
     */
    public String getFileName() {
        // The name is computed once and cached in fileName, so a later change to audio does not
        // rename it. A null or empty audio returns whatever fileName holds. An address without a
        // scheme skips the host strip, e.g. /a/b.mp3 becomes _a_b.mp3 and then a_b.mp3.
        if ((fileName == null || fileName.length() == 0) && audio != null && audio.length() > 0) {
            String path = audio.replaceFirst("^[a-zA-Z]+://[^/]*", "");
            // Each run of other characters collapses to one underscore, and underscores at either
            // end are trimmed. Dots and hyphens are kept, so a file extension survives.
            fileName = path.replaceAll("[^A-Za-z0-9.-]+", "_").replaceAll("^_+|_+$", "");
        }
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void setDownLoading(boolean downLoading) {
        this.downLoading = downLoading;
    }

    /** Takes over the download progress another copy of this chapter reports. */
    public void setInfo(AudioHearInfo info) {
        // Only state, bytes done and size are copied. id, title, file name and owner stay this
        // object's own.
        setDownloadState(info.getDownloadState());
        setFinished(info.getFinished());
        setSize(info.getSize());
    }

    /**
     * The completely downloaded file of this chapter in its owner's download folder (the current
     * user's when the record has none), or null when there is none or it is not the full size.
     */
    public File findFile() {
        // The owner is the record's mobile, otherwise the logged-in user's mobile, otherwise null.
        String owner = mobile != null ? mobile : GlobalInfo.userInfo != null ? GlobalInfo.userInfo.getMobile() : null;
        // With no owner at all, the shared FILE_PATH is used instead of a per-user folder.
        String dir = owner != null ? DownLoaderManger.FILE_PATH_ROOT + "/" + owner : DownLoaderManger.FILE_PATH;
        String name = getFileName();
        // A size of 0 or less means the expected length is unknown, so no file can be confirmed
        // complete.
        if (name == null || size <= 0) {
            return null;
        }
        File file = new File(dir, name);
        // A partial file, whose length is below size, or a directory gives null, so the chapter
        // counts as not downloaded.
        return file.isFile() && file.length() == size ? file : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in createFromParcel exactly. A new field has to
        // go in at the same position in both, or every later field is read wrong.
        dest.writeInt(id);
        dest.writeString(audio);
        dest.writeString(title);
        dest.writeInt(duration);
        dest.writeInt(size);
        dest.writeInt(book_id);
        dest.writeString(fileName);
        dest.writeLong(finished);
        dest.writeInt(downloadState);
        dest.writeString(mobile);
        // Booleans go out as 1 or 0 and come back as true only for 1.
        dest.writeInt(selector ? 1 : 0);
        dest.writeInt(stop ? 1 : 0);
        dest.writeInt(downLoading ? 1 : 0);
    }

    public static final Creator<AudioHearInfo> CREATOR = new Creator<AudioHearInfo>() {
        @Override
        public AudioHearInfo createFromParcel(Parcel in) {
            AudioHearInfo info = new AudioHearInfo();
            info.id = in.readInt();
            info.audio = in.readString();
            info.title = in.readString();
            info.duration = in.readInt();
            info.size = in.readInt();
            info.book_id = in.readInt();
            info.fileName = in.readString();
            info.finished = in.readLong();
            info.downloadState = in.readInt();
            info.mobile = in.readString();
            info.selector = in.readInt() == 1;
            info.stop = in.readInt() == 1;
            info.downLoading = in.readInt() == 1;
            return info;
        }

        @Override
        public AudioHearInfo[] newArray(int size) {
            return new AudioHearInfo[size];
        }
    };
}
