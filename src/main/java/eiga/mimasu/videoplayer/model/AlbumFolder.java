/*
 * addFolderFile appends in call order, and getFolderFiles hands out the list itself, so a caller's
 * changes to it change the folder.
 */
package eiga.mimasu.videoplayer.model;

import java.util.ArrayList;

/**
 * A media-store bucket: its name and the videos in it.
 */
public class AlbumFolder {

    private String folderTitle;
    /**
     * Starts empty, so getFolderFiles never returns null.
     */
    private ArrayList<AlbumFile> folderFiles = new ArrayList<>();

    public String getFolderTitle() {
        return folderTitle;
    }

    public void setFolderTitle(String folderTitle) {
        this.folderTitle = folderTitle;
    }

    public ArrayList<AlbumFile> getFolderFiles() {
        return folderFiles;
    }

    public void addFolderFile(AlbumFile albumFile) {
        folderFiles.add(albumFile);
    }
}
