/*
 * A ListView of tag suggestions for the chips field it is bound to with setChipsEditText, which
 * also makes it that field's autocomplete listener. Each query change, while the list is shown and
 * a resolver is set, asks the resolver on a background thread and posts the results back through
 * the main-thread handler, where results for an outdated query are dropped. A tap hands the chosen
 * text to the field and hides the list; show and hide tell the visibility listener.
 */
package com.obvitro.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybetor.obvitro.App;
import com.obvitro.chips.ChipsEditText;

import java.util.ArrayList;

/**
 * The tag suggestions under a chips caption while a tag is typed: for an empty query the vision
 * suggestions and the tags used before, else what the resolver finds for the query (in the
 * background). A tap makes the suggestion the tag's chip and closes the list.
 */
public class AutocompletePopover extends ListView implements ChipsEditText.AutocompleteListener, AdapterView.OnItemClickListener {

    public interface Resolver {
        ArrayList<String> getSuggestions(String query) throws Exception;

        ArrayList<String> getEyeVisionSuggestions();

        ArrayList<String> getPreviouslyUsed();
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean visible);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private ChipsEditText chipsEditText;
    private Resolver resolver;
    private OnVisibilityChangedListener visibilityListener;
    private ArrayAdapter<String> adapter;
    /**
     * The latest query; a background result is applied only if its query still equals this one.
     */
    private String query = "";

    public AutocompletePopover(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public void setChipsEditText(ChipsEditText chipsEditText) {
        this.chipsEditText = chipsEditText;
        chipsEditText.setAutocompleteListener(this);
    }

    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    public void setOnVisibilityChanged(OnVisibilityChangedListener listener) {
        visibilityListener = listener;
    }

    public void show() {
        // Visibility is set before the query so that the isShown check in onQueryChanged passes
        // and the list is filled at once.
        setVisibility(VISIBLE);
        onQueryChanged(chipsEditText != null ? chipsEditText.manualText() : "");
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(true);
    }

    public void hide() {
        setVisibility(GONE);
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(false);
    }

    /**
     * Only this view's own visibility counts, not its ancestors' visibility or whether it is
     * attached.
     */
    @Override public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    /** Places the list right under the caption. */
    public void reposition() {
        if (chipsEditText == null || !(getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        int[] caption = new int[2], parent = new int[2];
        chipsEditText.getLocationInWindow(caption);
        ((View) getParent()).getLocationInWindow(parent);
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = caption[1] - parent[1] + chipsEditText.getHeight();
        requestLayout();
    }

    @Override public void onQueryChanged(final String q) {
        query = q;
        // The query is kept even when nothing is fetched, so results still in flight for an older
        // query are discarded.
        if (resolver == null || !isShown()) return;
        App.backgroundPost("AutocompletePopover", new Runnable() {
            @Override public void run() {
                ArrayList<String> found = new ArrayList<String>();
                try {
                    ArrayList<String> suggestions = resolver.getSuggestions(q);
                    if (suggestions != null) found.addAll(suggestions);
                    // Only for an empty query are previously used tags appended after the
                    // resolver's, skipping any already listed.
                    if (q.isEmpty()) {
                        for (String used : resolver.getPreviouslyUsed()) {
                            if (!found.contains(used)) found.add(used);
                        }
                    }
                } catch (Exception e) {
                    // no suggestions
                }
                // After an exception the tags gathered so far, possibly none, are still posted and
                // replace the list.
                main.post(new Runnable() {
                    @Override public void run() {
                        // If the user types "ca" and then "cat", and the "ca" results arrive after
                        // the query became "cat", those results are dropped.
                        if (!q.equals(query)) return;
                        adapter.clear();
                        adapter.addAll(found);
                    }
                });
            }
        });
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (chipsEditText != null) chipsEditText.finishManualMode(adapter.getItem(position));
        hide();
    }
}
