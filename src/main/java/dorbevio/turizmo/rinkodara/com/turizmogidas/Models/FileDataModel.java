package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * A file to download: where it comes from and the name it is saved under.
 */
public class FileDataModel {
    private String sourceURL;
    private String fileName;

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
