/*
 * Builds the discovery screen header: a spinner above a three-line block showing a greeting, the
 * city or user name, and the temperature with an optional venue and weather icon. HeaderView
 * supplies the layout through the getHeader hooks, and getHeaderContent is where the three text
 * lines are captured. The background drawable is created on first layout, and populateMeta fills
 * both the background and the texts from the accepted DiscoverMeta. populateMeta therefore runs
 * from setMeta and again once the background exists. The background is a static map when the meta
 * has coordinates, otherwise the header image, otherwise a colour taken from the user's avatar or
 * a fixed fallback colour.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.HeaderBackgroundDrawable;
import com.cybetor.obvitro.geo.GeocodeProvider;
import com.obvitro.sdk.DiscoverMeta;
import com.obvitro.sdk.Weather;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DiscoverHeader extends HeaderView
{
    /**
     * Arguments in order: latitude, longitude, zoom, width, height; maps_link fills them.
     */
    public static final String STATIC_MAPS = "http://maps.googleapis.com/maps/api/staticmap?center=%1$s,%2$s&zoom=%3$d&size=%4$dx%5$d&sensor=true&format=jpeg";
    // Should be for sure uppercase
    private static final List<String> FAHRENHEIT_COUNTRIES_ISO_3166 = Arrays.asList("JAM", "CYM", "BLZ", "BHS", "USA", "PLW", "PRI", "GUM", "VIR");
    /**
     * Two-letter codes, used when the country comes from geocoding; that code is upper-cased
     * before lookup, while the three-letter list is compared with the locale value unchanged.
     */
    private static final List<String> FAHRENHEIT_COUNTRIES_ISO_3166_CODE_2 = Arrays.asList("JM", "KY", "BZ", "BS", "US", "PW", "PR", "GU", "VI");

    private TextView line_1;
    private TextView line_2;
    private TextView line_3;

    private Spinner spinner;

    private DiscoverMeta meta;
    /**
     * Time of the accepted meta; a later meta replaces it, an older one only when the filter
     * changes.
     */
    private long metaTime;
    private String filter;
    private HeaderBackgroundDrawable headerBackground;

    public DiscoverHeader(Context context)
    {
        super(context);
        init();
    }

    public DiscoverHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public DiscoverHeader(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // The frame around the spinner forwards its clicks so the whole area opens the dropdown;
        // the handler reads spinner at click time, so assigning it afterwards still works.
        LayoutInflater.from(getContext()).inflate(R.layout.actionbar_spinner, this, true);

        View v = findViewById(R.id.discover_header_spinner_frame);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);
    }

    public DiscoverHeader setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        spinner.setOnItemSelectedListener(onItemSelectedListener);
        return this;
    }

    public DiscoverHeader setAdapter(SpinnerAdapter adapter)
    {
        spinner.setAdapter(adapter);
        return this;
    }

    public void setCurrentSelected(int position)
    {
        // Skips setSelection when that position is already selected.
        if(position != spinner.getSelectedItemPosition())
        {
            spinner.setSelection(position);
        }
    }

    @Override
    protected View getHeaderContent()
    {
        // Inflated without attaching and returned for HeaderView to place; the three lines are
        // kept for populateMeta.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_discover_header, this, false);
        line_1 = (TextView) v.findViewById(R.id.line_1);
        line_2 = (TextView) v.findViewById(R.id.line_2);
        line_3 = (TextView) v.findViewById(R.id.line_3);
        return v;
    }

    @Override
    protected View getHeaderTabs()
    {
        return null;
    }

    @Override
    protected int getHeaderContentHeight()
    {
        return getResources().getDimensionPixelOffset(R.dimen.header_discover_height);
    }

    @Override
    public void reload() {}

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Built once, on the first layout, when the width is known; bounds span the full width and
        // the content height. populateMeta runs again because earlier calls skipped the background
        // while it was null.
        if( headerBackground == null )
        {
            headerBackground = new HeaderBackgroundDrawable(getContext());
            headerBackground.setBounds(0, 0, getWidth(), getHeaderContentHeight());
            //noinspection deprecation
            setBackgroundDrawable(headerBackground);

            // background needed
            populateMeta();
        }
    }

    public void setMeta(DiscoverMeta meta, long metaTime, String filter)
    {
        // Drops a null meta, a meta without a header, and the instance already shown. filter must
        // be non-null since equals is called on it. Example: with time 100 and filter "a"
        // accepted, time 90 with "a" is ignored but time 90 with "b" is taken.
        if(meta==null || meta.header == null || this.meta == meta) return;
        if(metaTime > this.metaTime || !filter.equals(this.filter))
        {
            this.filter = filter;
            this.meta = meta;
            this.metaTime = metaTime;
            populateMeta();
        }
    }

    public DiscoverMeta meta()
    {
        return meta;
    }

    private void populateMeta()
    {
        // meta.header is non-null here because setMeta rejects metas without one.
        if(meta == null) return;

        // background
        if(headerBackground != null)
        {
            boolean hasLocation = !TextUtils.isEmpty(meta.lat) && !TextUtils.isEmpty(meta.lng);
            if( hasLocation )
            {
                // Zoom 15, sized to the drawable's bounds; the lambda ignores the w and h it is
                // given and returns the URL built here.
                String url = maps_link(meta.lat, meta.lng, 15, headerBackground.getWidth(), headerBackground.getHeight());
                headerBackground.setImageUrl((w, h) -> url);
            }
            else
            {
                if(meta.header != null && !TextUtils.isEmpty(meta.header.image_url))
                {
                    headerBackground.setImageUrl((w, h) -> meta.header.image_url);
                }
                else
                {
                    try
                    {
                        // Last choice: a dark muted colour from the signed-in user's avatar; any
                        // exception thrown here falls back to a fixed colour resource.
                        headerBackground.setImageDarkMutedColor(App.the().account().user.thumbUrl(App.the().getResources().getDimensionPixelOffset(R.dimen.nav_drawer_profile_image_size)));
                    }
                    catch (Exception e)
                    {
                        // fallback
                        headerBackground.onNewColor(App.the().getResources().getColor(R.color.dark_muted_color_fallback));
                    }
                }
            }
        }

        // texts
        line_1.setText(meta.header.greeting);

        if(meta.header.city!=null)
        {
            line_2.setText(meta.header.city.name);

            if(meta.weather!=null && meta.header.venue!=null && !TextUtils.isEmpty(meta.weather.temp_c))
            {
                line_3.setText(getContext().getString(R.string.weather_text, temperature(meta.weather), meta.header.venue.name));
                Picasso.with(getContext())
                        .load(meta.weather.weather_icon)
                        .tag("picasso_tag")
                        .into(weatherTarget);
            }
            else if(meta.weather!=null && !TextUtils.isEmpty(meta.weather.temp_c))
            {
                line_3.setText(temperature(meta.weather));
                Picasso.with(getContext())
                        .load(meta.weather.weather_icon)
                        .tag("picasso_tag")
                        .into(weatherTarget);
            }
            else
            {
                // Cancelling keeps a late icon from reappearing on the line just cleared.
                Picasso.with(getContext()).cancelRequest(weatherTarget);
                line_3.setText("");
                line_3.setCompoundDrawables(null, null, null, null);
            }
        }
        else if(App.the().hasAccount())
        {
            line_2.setText(App.the().account().user.fullname);
            line_3.setText("");
            line_3.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Picks the unit from the country of the device's last location, checked against the
     * two-letter list, or else from the locale's three-letter country, or else Celsius. Example:
     * geocoded "us" upper-cases to "US" and gives temp_f + "°F"; no location with locale country
     * "DEU" gives temp_c + "°C".
     */
    private static String temperature(Weather weather)
    {
        String certainCountryCode = null;
        Location myLoc = App.the().getFusedLocationProvider().getLocation();
        if(myLoc != null)
        {
            GeocodeProvider.CityCountry cityCountry = GeocodeProvider.get().get(myLoc, 2);
            if(cityCountry != null)
            {
                certainCountryCode = cityCountry.countryCode;
            }
        }

        String ret;
        if( !TextUtils.isEmpty(certainCountryCode) )
        {
            if( FAHRENHEIT_COUNTRIES_ISO_3166_CODE_2.contains(certainCountryCode.toUpperCase(Locale.US)) )
            {
                ret = weather.temp_f + "°F";
            }
            else
            {
                ret = weather.temp_c + "°C";
            }
        }
        else
        {
            String iso3Country = null;
            try {
                // getISO3Country throws when the locale has no three-letter code; the exception is
                // swallowed so the result falls back to Celsius.
                iso3Country = App.the().getResources().getConfiguration().locale.getISO3Country();
            } catch (Exception e)
            {
            }

            if( TextUtils.isEmpty(iso3Country) )
            {
                ret = weather.temp_c + "°C";
            }
            else if( FAHRENHEIT_COUNTRIES_ISO_3166.contains(iso3Country) )
            {
                ret = weather.temp_f + "°F";
            }
            else
            {
                ret = weather.temp_c + "°C";
            }
        }

        return ret;
    }

    public static String maps_link(String lat, String lon, int zoom_lvl, int w, int h)
    {
        // Locale.US keeps the numbers in ASCII digits. The host is replaced by the system property
        // obvitro.maps.url when it is set, and left unchanged otherwise.
        return String.format(Locale.US, STATIC_MAPS, lat, lon, zoom_lvl, w, h).replace("http://maps.googleapis.com", System.getProperty("obvitro.maps.url", "http://maps.googleapis.com"));
    }

    private Target weatherTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Drawable d = new BitmapDrawable(getResources(), bitmap) {
                // ignore drawing failures, e.g. of an already recycled bitmap
                @Override
                public void draw(Canvas canvas) {
                    try
                    {
                        super.draw(canvas);
                    }
                    catch(Exception e)
                    {
                    }
                }
            };

            int hh = line_3.getHeight();
            d.setBounds(0,0,hh,hh);
            line_3.setCompoundDrawables(d, null, null, null);
            line_3.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.discover_header_padding));
            // Only a different bitmap replaces previous, and the old one is released first through
            // recycleMyCrap.
            if(previous!=bitmap)
            {
                recycleMyCrap();
                previous = bitmap;
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
    Bitmap previous;

    public void recycleMyCrap()
    {
        // Bitmaps are recycled explicitly only below API 16; on newer versions the reference is
        // simply dropped.
        if(previous != null && !previous.isRecycled() && Build.VERSION.SDK_INT<16)
        {
            previous.recycle();
        }
        previous = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases the last icon bitmap before the object is reclaimed.
        recycleMyCrap();
        super.finalize();
    }
}
