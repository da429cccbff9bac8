/*
 * Inflates the sad_severin layout once per instance and puts the given text, or string resource,
 * into its text view.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;

public class SadSeverin {

    Context context;
    View view;

    public SadSeverin(Context context) {
        this.context = context;
        view = View.inflate(context, R.layout.sad_severin, null);
    }

    public View says(int stringId) {
        return says(App.the().getString(stringId));
    }

    /**
     * Every call reuses the same view, so it overwrites the earlier text.
     */
    public View says(String text) {
        ((TextView)view.findViewById(R.id.sad_severin_text)).setText(text);
        return view;
    }
}
