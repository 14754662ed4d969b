// Stand-in for the Tencent IM SDK 4.x TIMSoundElem.
package com.tencent.imsdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TIMSoundElem extends TIMElem {

    private String path = "";
    private long duration;

    public void setPath(String path) {
        this.path = path;
    }

    /** In seconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /** Copies the recorded file (the stand-in's cloud keeps the sender's file) to path. */
    public void getSoundToFile(final String path, final TIMCallBack cb) {
        TIMServerSide.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(new File(TIMSoundElem.this.path).toPath(), new File(path).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    cb.onSuccess();
                } catch (IOException e) {
                    cb.onError(6004, e.toString());
                }
            }
        });
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
