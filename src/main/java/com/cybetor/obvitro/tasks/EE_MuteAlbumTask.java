/*
 * Mutes or unmutes an album through the request that ObviTro.muteAlbum or unmuteAlbum returns. On
 * start, and again on success, it deletes the album from discover storage, whatever the mute
 * value, and sets the stored album's muted flag.
 */
package com.cybetor.obvitro.tasks;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.storage.DiscoverStorage;
import com.obvitro.mjolnir.PersistentRequest;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.Album;
import com.obvitro.sdk.ObviTro;

public class EE_MuteAlbumTask extends ObviTroTask {

    String albumId;
    boolean mute;

    public EE_MuteAlbumTask() {
        super();
    }

    public EE_MuteAlbumTask(String albumId, boolean mute) {
        super();

        RequestBuilder builder;
        if (mute)
            builder = ObviTro.muteAlbum(albumId);
        else
            builder = ObviTro.unmuteAlbum(albumId);

        builder.with(App.the().account());
        setRequestBuilder(builder);
        this.albumId = albumId;
        this.mute = mute;
    }

    @Override
    public void onStart() {
        sync();
    }

    @Override
    public void onSuccess(PersistentRequest request, Object data) {
        sync();
    }

    public void sync(){
        // remove the album from the discover list
        DiscoverStorage.getInstance().delete(albumId);

        Album album = AlbumStorage.getInstance().get(albumId);
        if (album != null) {
            // The flag is assigned, not toggled, so the repeated call from onSuccess gives the
            // same result.
            album.muted = mute;
            AlbumStorage.getInstance().push(album);
        }
    }
}
