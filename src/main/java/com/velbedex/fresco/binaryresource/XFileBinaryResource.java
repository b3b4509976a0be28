/*
 * File resource that passes null to its parent and instead tracks a temp file and a conf file,
 * reporting the temp file's length as tempSize.
 */
package com.velbedex.fresco.binaryresource;

import java.io.File;

public class XFileBinaryResource extends FileBinaryResource {

    private File mTemp;
    private File mConf;

    protected XFileBinaryResource(File temp, File conf) {
        super(null);
        mTemp = temp;
        mConf = conf;
    }

    @Override
    public long tempSize() {
        // A null or missing temp file counts as 0 bytes.
        return mTemp != null && mTemp.exists() ? mTemp.length() : 0;

    }

    /**
     * Returns null unless both files are given, so a new resource never starts with a null file.
     */
    public static XFileBinaryResource createOrNull(File temp, File conf) {
        if (temp == null || conf == null) {
            return null;
        }
        return new XFileBinaryResource(temp, conf);
    }

    public File getmTemp() {
        return mTemp;
    }

    public void setmTemp(File mTemp) {
        this.mTemp = mTemp;
    }


    public File getmConf() {
        return mConf;
    }

    public void setmConf(File mConf) {
        this.mConf = mConf;
    }
}
