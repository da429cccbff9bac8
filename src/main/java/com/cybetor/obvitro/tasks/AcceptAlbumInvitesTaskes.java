package com.cybetor.obvitro.tasks;

import com.obvitro.poll.AsyncTaskCompat;
import com.obvitro.sdk.ObvitroApiV2;

public class AcceptAlbumInvitesTaskes extends AsyncTaskCompat<String[], Void, Void> {
    private String albumId;

    public AcceptAlbumInvitesTaskes(String _albumId) {
        super();
        this.albumId = _albumId;
    }


    @Override
    protected Void doInBackground(String[]... params) {
        try {
            // Any exception ends the loop, so request ids after a failing one are not accepted and
            // nothing is reported.
            for(String requestId : params[0]) {
                ObvitroApiV2.acceptInviteToAlbum(albumId, requestId);
            }
        } catch (Exception e) {
            // skip;
        }
        return null;
    }

}
