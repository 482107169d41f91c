/*
 * Serializable description of a published app build, whose only behaviour is building the package
 * download address from the base address and the channel id.
 */
package code.reader.bean;

import code.reader.common.base.TApplication;
import code.reader.common.utils.ResUtils;

import java.io.Serializable;

public class Version implements Serializable {

    public String version;
    public int build;
    public String info;
    public String downloadUrl;
    public String publishDate;


    public String getDownloadUrl() {

        // downloadUrl must be non-null. A base of "a/b" or "a/b/" both give
        // "a/b/<channel>/yeying.apk", so exactly one separator is kept.
        if (downloadUrl.endsWith("/"))
            return downloadUrl + ResUtils.getChannelId(TApplication.mContext) + "/yeying.apk";
        else
            return downloadUrl + "/" + ResUtils.getChannelId(TApplication.mContext) + "/yeying.apk";
    }
}
