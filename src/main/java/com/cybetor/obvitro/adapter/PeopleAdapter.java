/*
 * Lists the people who can be tagged from a cursor and checks the ones already picked. Each row's
 * columns are copied into a JSONObject, and a Person is built from it. The row is checked when any
 * selected person has the same handle. The selected list is held and returned by reference, so the
 * caller and the adapter share one list.
 */
package com.cybetor.obvitro.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Person;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The people one may tag (PersonStorage's table, cursor rows with its PROJECTION), each row checked
 * while its person is among the selected ones (same handle).
 */
public class PeopleAdapter extends CursorAdapter {

    /**
     * Shared with the caller after setSelected; changing it does not redraw rows, so rows already
     * shown update only at their next bind.
     */
    private ArrayList<Person> selected = new ArrayList<Person>();

    public PeopleAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    /**
     * A null argument keeps the current list; the method returns this so it can be chained after
     * the constructor.
     */
    public PeopleAdapter setSelected(ArrayList<Person> people) {
        if (people != null) selected = people;
        return this;
    }

    public ArrayList<Person> selected() {
        return selected;
    }

    /** One row: the person's name and nickname, checked when selected. */
    public static class PersonView extends CheckedTextView {
        private Person person;

        public PersonView(Context context) {
            super(context);
            // Tools.dp2px(12) turns 12 dp into pixels, so the padding scales with screen density.
            int padding = Tools.dp2px(12);
            setPadding(padding, padding, padding, padding);
            setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
        }

        public Person person() {
            return person;
        }

        void bind(Person person, boolean checked) {
            this.person = person;
            setText(TextUtils.isEmpty(person.nickname) ? person.toString() : person + "  @" + person.nickname);
            setChecked(checked);
            // The check mark is a fixed drawable rather than a state list, so it is swapped here
            // to match the checked state.
            setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        }
    }

    /**
     * Rows are created empty; all content is set in bindView, which also runs for recycled rows.
     */
    @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new PersonView(context);
    }

    @Override public void bindView(View view, Context context, Cursor cursor) {
        JSONObject json = new JSONObject();
        try {
            for (String column : cursor.getColumnNames()) {
                // The twitter column is stored as an integer and becomes a boolean, where any
                // non-zero value is true; every other column is copied as a string.
                if ("twitter".equals(column)) json.put(column, cursor.getInt(cursor.getColumnIndex(column)) != 0);
                else json.put(column, cursor.getString(cursor.getColumnIndex(column)));
            }
        } catch (Exception e) {
            // a row that can't be read shows empty
        }
        // When a column fails to read, the Person is still built from the columns copied before
        // the failure.
        Person person = new Person(json);
        boolean checked = false;
        // Compares handles of every selected person with no early exit; TextUtils.equals counts
        // two null handles as equal.
        for (Person p : selected) {
            if (TextUtils.equals(p.handle(), person.handle())) checked = true;
        }
        ((PersonView) view).bind(person, checked);
    }
}
