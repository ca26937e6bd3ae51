/*
 * A record stored through LitePal that ties a source image to the video shown when that image is
 * recognised, along with an owner id, a creation date, a thumbnail and a selection flag. It only
 * holds state. ARTrackerUtil.loadFromDB reads every row and turns each readable source image into
 * a tracker target.
 */
package com.evbelor.lib_colorprt.widget.ar;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class ARTarget extends LitePalSupport implements Serializable {

    /**
     * Fixed so that serialized instances stay readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 8350891266866170016L;

    /**
     * Turned into a decimal string (42 becomes "42") and used as the name of the tracker target
     * built from this row.
     */
    @Column(nullable = false)
    private long id;

    /**
     * Read as an absolute file path when the tracker target is built; if the file cannot be read,
     * the row is skipped.
     */
    @Column(nullable = true)
    private String sourcePath;

    @Column(nullable = true)
    private String imagePath;

    /**
     * Attached to the target as its meta. During rendering, a value containing "http" is opened as
     * a stream and anything else as a local file.
     */
    @Column(nullable = true)
    private String videoPath;

    private String userId;

    @Column(nullable = true)
    private String createDate;

    private String thumbImg;

    private boolean check;

    public String getCreateDate() {
        return createDate;
    }

    public long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public String toString() {
        return "ARTarget{" +
                "id=" + id +
                ", sourcePath='" + sourcePath + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", userId='" + userId + '\'' +
                ", createDate='" + createDate + '\'' +
                ", thumbImg='" + thumbImg + '\'' +
                ", check=" + check +
                '}';
    }
}
