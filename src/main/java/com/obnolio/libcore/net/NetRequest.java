/*
 * Mutable description of a request or upload item. The alias accessors read and write the same few
 * fields. So setType, setParamName and setUrl overwrite each other, as do setFilePath and
 * setTitle; setContent, setData and setBody; setFileName and setDescription; and setFileType and
 * setExtension.
 */
package com.obnolio.libcore.net;

public class NetRequest {

    private String url;

    private String name;

    private byte[] body;

    private String title;

    private String description;

    /**
     * Public defaults: port 80, not secure, no compression, quality 100.
     */
    public int port = 80;

    public boolean secure = false;

    /**
     * 上传前是否压缩，以及压缩质量
     */
    public boolean isCompressor = false;

    public int quality = 100;

    private String extension;

    public String getUrl() {

        return url;

    }

    public void setUrl(String url) {

        this.url = url;

    }

    public void setName(String name) {

        this.name = name;

    }

    public byte[] getBody() {

        return body;

    }

    public void setBody(byte[] body) {

        this.body = body;

    }

    public String getTitle() {

        return title;

    }

    public void setTitle(String title) {

        this.title = title;

    }

    public String getDescription() {

        return description;

    }

    public void setDescription(String description) {

        this.description = description;

    }

    /* 上传文件项的另一组叫法：url为表单字段名，title为文件路径，body为文件内容，description为文件名 */

    public String getType() {
        return url;
    }

    public void setType(String type) {
        setUrl(type);
    }

    public void setParamName(String paramName) {
        setUrl(paramName);
    }

    public String getFilePath() {
        return title;
    }

    public void setFilePath(String filePath) {
        setTitle(filePath);
    }

    public byte[] getContent() {
        return body;
    }

    public void setContent(byte[] content) {
        setBody(content);
    }

    public void setData(byte[] data) {
        setBody(data);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileType(String fileType) {
        setExtension(fileType);
    }

    /**
     * 文件名；没有设置时取文件路径中的名字，再没有时用当前时间加扩展名
     */
    public String getFileName() {
        // Empty strings count as unset. Example: with no description and title "dir/a.png" the
        // name is "a.png". With neither, it is the current time in milliseconds plus ".jpg", or
        // plus the extension if one is set.
        if (description != null && description.length() > 0) {
            return description;
        }
        if (title != null && title.length() > 0) {
            return new java.io.File(title).getName();
        }
        return System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension);
    }

    public void setFileName(String fileName) {
        setDescription(fileName);
    }
}
