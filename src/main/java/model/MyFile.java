/*
 * Holds one file's id, address and type, with an optional file name; there are no setters.
 */
package model;

public class MyFile {
    private int fileId;
    private String address;
    private String type;
    private String fileName;

    /**
     * This constructor leaves fileName null, so getFileName returns null for files built this way.
     */
    public MyFile(int fileId, String address, String type) {
        this.fileId = fileId;
        this.address = address;
        this.type = type;
    }

    public MyFile(int fileId, String address, String type, String fileName) {
        this.fileId = fileId;
        this.address = address;
        this.type = type;
        this.fileName = fileName;
    }

    public int getFileId() {
        return fileId;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }
}
