/*
 * Plain holder filled through setters; only compareTo has logic, and it reads addDate alone, so
 * videos with equal dates compare as equal whatever their other fields.
 */
package eiga.mimasu.videoplayer.model;

import java.io.Serializable;

/**
 * One video of the media store. It travels to FolderItemActivity inside a Bundle, so it is
 * Serializable; its natural order puts the newest addDate first.
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {

    private int id;
    private String path;
    private String title;
    private String bucketName;
    private long size;
    private int duration;
    private int width;
    private int height;
    /**
     * The only sort key; a video never given one keeps 0 and sorts after every video with a
     * positive date.
     */
    private long addDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    @Override
    public int compareTo(AlbumFile other) {
        // The arguments are swapped to sort descending: this.addDate 100 and other.addDate 200
        // give Long.compare(200, 100) = 1, so this sorts after other and the newer 200 comes
        // first. Long.compare avoids the overflow a subtraction cast to int could hit.
        return Long.compare(other.addDate, addDate);
    }
}
