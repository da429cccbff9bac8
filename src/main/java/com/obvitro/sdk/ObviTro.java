/*
 * Builds API requests against one process-wide base URL. Static factories fill in a path, some
 * also a jsonpath, and some set the HTTP method or parameters; each returns an ObviTro that the
 * caller can extend and send. The base URL lives in a synchronized static field that every builder
 * reads through baseUrl(), so setBaseUrl reaches all instances. The overrides and helpers return
 * ObviTro rather than the base type, so chains keep its methods.
 */
package com.obvitro.sdk;

import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.mjolnir.oauth.Auth;

/**
 * The API's request builders. Paths are "/v2/..." under one base URL: {@link #setBaseUrl}, by
 * default the system property "obvitro.api.url" or http://127.0.0.1:8089.
 */
public class ObviTro extends RequestBuilder {

    private static final long serialVersionUID = -2800020519567815353L;

    private static String sBaseUrl;

    public static synchronized void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl != null && baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    public static synchronized String getBaseUrl() {
        // While no base is set, the system property is read on every call, so a later change to it
        // still takes effect.
        return sBaseUrl != null ? sBaseUrl : System.getProperty("obvitro.api.url", "http://127.0.0.1:8089");
    }

    public ObviTro() {
        super();
    }

    public ObviTro(String path) {
        super(path);
    }

    @Override
    protected String baseUrl() {
        // Each call returns the shared value current at that moment, not one fixed when the
        // builder was made.
        return getBaseUrl();
    }

    /** Every builder below already asks for what its screen shows; kept for the callers' chains. */
    public ObviTro defaults() {
        return this;
    }

    public ObviTro latlng(String lat, String lng) {
        // The result of param is ignored and this is returned, so the chain keeps the ObviTro
        // type.
        param("lat", lat).param("lng", lng);
        return this;
    }

    @Override
    public ObviTro with(Auth auth) {
        // Overridden only to narrow the return type to ObviTro; the work itself is done by
        // RequestBuilder.
        super.with(auth);
        return this;
    }

    public static ObviTro path(String path) {
        return new ObviTro(path);
    }

    private static ObviTro path(String path, String jsonpath) {
        ObviTro rb = new ObviTro(path);
        rb.jsonpath(jsonpath);
        return rb;
    }

    public static ObviTro user(String idOrNickname) {
        return path("/v2/users/" + idOrNickname, "user");
    }

    public static ObviTro photo(String id) {
        return path("/v2/photos/" + id, "photo");
    }

    public static ObviTro album(String id) {
        return path("/v2/albums/" + id, "album");
    }

    public static ObviTro mission(String id) {
        return path("/v2/missions/" + id, "mission");
    }

    public static ObviTro albumPhotos(String albumId) {
        return path("/v2/albums/" + albumId + "/photos", "photos.items");
    }

    public static ObviTro userLikedPhotos(String userId) {
        return path("/v2/users/" + userId + "/likedPhotos", "photos.items");
    }

    public static ObviTro popularPhotos() {
        return path("/v2/photos/popular", "photos.items");
    }

    public static ObviTro news() {
        return path("/v2/news", "news.items");
    }

    public static ObviTro userSearch(String query) {
        // includeAlbums is always sent as "0" alongside the query.
        ObviTro rb = path("/v2/search", "users.items");
        rb.param("q", query).param("includeAlbums", "0");
        return rb;
    }

    /** Method (PUT like, DELETE unlike) is set by the caller. */
    public static ObviTro likePhoto(String photoId) {
        return path("/v2/photos/" + photoId + "/likers");
    }

    /** Method (PUT follow, DELETE unfollow) is set by the caller. */
    public static ObviTro follow(String userId) {
        return path("/v2/users/me/friends/" + userId);
    }

    /** Method (PUT favorite, DELETE unfavorite) is set by the caller. */
    public static ObviTro favoriteAlbum(String albumId) {
        return path("/v2/users/me/favoritedAlbums/" + albumId);
    }

    public static ObviTro muteAlbum(String albumId) {
        ObviTro rb = path("/v2/albums/" + albumId + "/mute");
        // Mute and unmute share one path and differ only in the method: PUT here, DELETE in
        // unmuteAlbum.
        rb.put();
        return rb;
    }

    public static ObviTro unmuteAlbum(String albumId) {
        ObviTro rb = path("/v2/albums/" + albumId + "/mute");
        rb.delete();
        return rb;
    }

    /** Answers {"comment": {...}}. */
    public static ObviTro postComment(String photoId, String message) {
        ObviTro rb = path("/v2/photos/" + photoId + "/comments", "comment");
        rb.param("message", message).post();
        return rb;
    }

    public static ObviTro deleteComment(String photoId, String commentId) {
        ObviTro rb = path("/v2/photos/" + photoId + "/comments/" + commentId);
        rb.delete();
        return rb;
    }
}
