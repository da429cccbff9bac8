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
        // A failing request id is skipped; the ones after it are still accepted.
        for(String requestId : params[0]) {
            try {
                ObvitroApiV2.acceptInviteToAlbum(albumId, requestId);
            } catch (Exception e) {
                // skip;
            }
        }
        return null;
    }

}
