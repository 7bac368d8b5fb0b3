// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLVideoEditSetting: source and
// destination of an edit, and whether the source is kept.
package com.qiniu.pili.droid.shortvideo;

public class PLVideoEditSetting {
    private String sourceFilepath;
    private String destFilepath;
    private boolean keepOriginFile = true;

    public PLVideoEditSetting setSourceFilepath(String path) {
        sourceFilepath = path;
        return this;
    }

    public PLVideoEditSetting setDestFilepath(String path) {
        destFilepath = path;
        return this;
    }

    public PLVideoEditSetting setKeepOriginFile(boolean keep) {
        keepOriginFile = keep;
        return this;
    }

    String sourceFilepath() {
        return sourceFilepath;
    }

    String destFilepath() {
        return destFilepath;
    }

    boolean keepOriginFile() {
        return keepOriginFile;
    }
}
