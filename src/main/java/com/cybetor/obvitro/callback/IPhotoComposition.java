/*
 * Defines the contract between a photo-composition host and its pages. Pages use it to navigate,
 * approve, and read shared upload state, specs, people and suggestions. They implement Callback to
 * learn about selection changes and back presses.
 */
package com.cybetor.obvitro.callback;

import com.cybetor.obvitro.Upload;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.sdk.Person;
import com.obvitro.sdk.UploadSpec;
import com.squareup.otto.Bus;

import java.util.ArrayList;

public interface IPhotoComposition {

    public static interface Callback extends Track.Page {
        void noLongerSelected();
        void onSelected();

        boolean onBackPressed();
    }

    void navigateBack();
    void navigateToPage(int index);
    void approveOfThis();

    Upload.State state();
    Bus bus();

    UploadSpec specs();
    long uploadId();
    long getFileSize();
    ArrayList<Person> people();
    void setPeople(ArrayList<Person> people);
    ArrayList<String> eyeVisionSuggestions();
}
