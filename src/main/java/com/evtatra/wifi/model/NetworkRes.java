/*
 * Holds one download target: the source url, the file name and the directory. All three are set in
 * the constructor and are only read after that.
 */
package com.evtatra.wifi.model;

/**
 * A resource to download: its url, the file name and the directory it is saved in.
 */
public class NetworkRes {
    private String mUrl;
    private String mName;
    private String mPath;

    public NetworkRes(String url, String name, String path) {
        mUrl = url;
        mName = name;
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }
}
