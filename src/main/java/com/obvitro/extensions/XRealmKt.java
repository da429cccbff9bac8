package com.obvitro.extensions;

import com.cybetor.obvitro.upload.UploadService;

/**
 * Changes to the stored uploads.
 */
public final class XRealmKt {

    private XRealmKt() {
    }

    /**
     * Applies the change to the stored uploads, then, if asked, has the upload queue send what
     * waits.
     */
    public static void executeForUpload(Runnable transaction, boolean startUploads) {
        transaction.run();
        if (startUploads) UploadService.check(0);
    }
}
