/*
 * Mutable album record holding an id, a name, its media files and a checked flag, each readable
 * and settable. The file list is stored by reference, so changes made to the list returned by
 * getFiles show in the model.
 */
package app.gallery.model;

import com.garlabex.mygallery.bean.FileItemMedia;

import java.util.List;

public class AlbumModel {

    public long id;
    public String name;
    public List<FileItemMedia> files;
    /**
     * AlbumAdapter uses this flag to choose the album's checked icon.
     */
    public boolean checked;

    public AlbumModel(long id, String name, List<FileItemMedia> files, boolean checked) {
        this.id = id;
        this.name = name;
        this.files = files;
        this.checked = checked;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public List<FileItemMedia> getFiles() {
        return files;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFiles(List<FileItemMedia> files) {
        this.files = files;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
