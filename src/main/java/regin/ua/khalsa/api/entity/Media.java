package regin.ua.khalsa.api.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file as the server lists it (filename, size), and as a download is stored: the app sets its
 * content type, local path and cover link before saving it.
 */
@DatabaseTable(tableName = "media")
public class Media implements Comparable<Media>, Serializable {

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private String filename;

    @DatabaseField
    private long size;

    @DatabaseField
    private String contentType;

    @DatabaseField
    private String localPath;

    @DatabaseField
    private String coverLink;

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    @Override
    public int compareTo(Media another) {
        return filename.compareTo(another.filename);
    }
}
