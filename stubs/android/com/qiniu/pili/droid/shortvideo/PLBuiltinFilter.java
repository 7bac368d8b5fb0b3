// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLBuiltinFilter: a built-in
// filter's name and asset path.
package com.qiniu.pili.droid.shortvideo;

public class PLBuiltinFilter {
    private final String name;
    private final String assetFilePath;

    PLBuiltinFilter(String name, String assetFilePath) {
        this.name = name;
        this.assetFilePath = assetFilePath;
    }

    public String getName() {
        return name;
    }

    public String getAssetFilePath() {
        return assetFilePath;
    }
}
