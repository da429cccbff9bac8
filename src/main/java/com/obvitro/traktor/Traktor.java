/*
 * Keeps a static schema of event names with their required parameters, and a table of accepted
 * values keyed "event.param", both filled once by the static block. It also holds one driver list,
 * shared by all events, that starts with LastDriver. A caller builds an Event, usually through a
 * subclass's with() and parameter helpers, and calls dispatch. dispatch checks the event against
 * both tables and asks the drivers, in list order, whether they accept each problem. It then
 * passes the event to every driver's onDispatch.
 */
package com.obvitro.traktor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's tracking events: each event's name, the parameters it needs and the values a
 * parameter accepts. dispatch checks an event against that and hands it to the drivers; a problem
 * that no driver accepts marks the event defective. LastDriver, the driver that is always there,
 * writes the events to the log: nothing is sent to an outside service.
 */
public class Traktor {

    /**
     * Each boolean callback answers whether this driver accepts the problem: true stops the
     * question reaching later drivers, and when all return false the event is marked defective;
     * onRedispatch returning true lets a repeated dispatch run.
     */
    public interface Driver {
        boolean onEventUndefined(Event event);

        boolean onMissingParam(Event event, String requiredParam);

        boolean onIllegalValue(Event event, String key, Object value, List<Object> acceptedValues);

        boolean onAcceptedValuesUndefined(Event event, String paramName);

        boolean onRedispatch(Event event);

        void onDispatch(Event event);
    }

    /**
     * Copy-on-write, so addDriver can run while a dispatch loop iterates; the loop keeps the
     * snapshot it started with. Nothing removes drivers, so LastDriver stays first and added
     * drivers follow in the order they were added.
     */
    private static final List<Driver> drivers = new CopyOnWriteArrayList<Driver>(new Driver[]{LastDriver.get()});

    public static void addDriver(Driver driver) {
        drivers.add(driver);
    }

    /** The events the app knows, by name, with their required parameters. */
    private static final Map<String, List<String>> schema = new LinkedHashMap<>();
    /** The accepted values of a parameter, keyed "event.param"; a parameter not here takes any value. */
    private static final Map<String, List<Object>> accepted = new LinkedHashMap<>();

    /**
     * A second define for the same name replaces the first; with no required names the list is
     * empty, not null, so the event still counts as defined.
     */
    private static void define(String event, String... required) {
        schema.put(event, Arrays.asList(required));
    }

    /**
     * For example, accept("app_launch", "launch_type", "system_push", "home_widget") stores that
     * two-value list under "app_launch.launch_type".
     */
    private static void accept(String event, String param, Object... values) {
        accepted.put(event + "." + param, Arrays.asList(values));
    }

    static {
        define("app_launch", "launch_type", "entry_screen");
        accept("app_launch", "launch_type", "system_push", "home_widget");
        accept("app_launch", "entry_screen", "upload_photo_picker", "photo_details", "album");
        define("market_signup_skip", "screen");
        define("market_signup_confirm", "screen");
        define("market_signup_error", "screen", "error_code");
        define("open_edit_try", "screen", "photo_id");
        define("upload_completed", "screen");
        // Events with no required parameters still need a define line, or dispatch treats them as
        // undefined.
        define("photos_selection_limit_info");
        define("discover_cta_tap");
        define("upload_limit_snackbar");
        define("blog_read");
        define("page", "page");
        define("access camera dialog");
        define("start upload", "source", "row_index");
    }

    /**
     * defective only ever turns on, since each check ORs into it and nothing clears it; params
     * keeps insertion order, which is the order drivers see.
     */
    public static class Event {
        private final String name;
        private final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        private boolean defective;
        private boolean dispatched;

        public Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isDefective() {
            return defective;
        }

        public Map<String, Object> getParams() {
            return params;
        }

        /**
         * A repeated key replaces the value but keeps its first position.
         */
        public Event param(String key, Object value) {
            params.put(key, value);
            return this;
        }

        /**
         * Worked case: app_launch with only launch_type = "home_widget". The schema lists
         * launch_type and entry_screen, so onMissingParam is asked about entry_screen, and if no
         * driver accepts, the event becomes defective. home_widget is in the accepted list, so no
         * illegal value is reported.
         */
        public void dispatch() {
            // On a second call the checks and onDispatch run again only if some driver accepts
            // onRedispatch.
            if (dispatched && !anyDriver(d -> d.onRedispatch(this))) return;
            dispatched = true;
            List<String> required = schema.get(name);
            if (required == null) {
                // An unknown name skips the required check but still gets its values checked and
                // is still dispatched.
                defective |= !anyDriver(d -> d.onEventUndefined(this));
            } else {
                for (String key : required) {
                    if (!params.containsKey(key)) defective |= !anyDriver(d -> d.onMissingParam(this, key));
                }
            }
            for (Map.Entry<String, Object> p : params.entrySet()) {
                // Every param is looked up, required or not; no entry means any value. contains
                // uses equals, so the Integer 1 would not match the String "1".
                List<Object> values = accepted.get(name + "." + p.getKey());
                if (values != null && !values.contains(p.getValue())) {
                    // Drivers get a copy of the accepted list, so a change they make to it does
                    // not reach the table.
                    defective |= !anyDriver(d -> d.onIllegalValue(this, p.getKey(), p.getValue(), new ArrayList<>(values)));
                }
            }
            // Runs for defective events too; drivers read isDefective to tell them apart.
            for (Driver driver : drivers) driver.onDispatch(this);
        }

        /**
         * Stops at the first driver that accepts; false when none does.
         */
        private boolean anyDriver(Check check) {
            for (Driver driver : drivers) if (check.accepts(driver)) return true;
            return false;
        }
    }

    private interface Check {
        boolean accepts(Driver driver);
    }

    /** One parameter of an event E; value sets it and hands back the event. */
    public static class Param<E extends Event> {
        /**
         * E is the concrete event type, so value returns it and calls chain, e.g.
         * app_launch.with().launch_type().system_push().
         */
        final E event;
        final String key;

        Param(E event, String key) {
            this.event = event;
            this.key = key;
        }

        public E value(Object value) {
            event.param(key, value);
            return event;
        }
    }

    /**
     * Sets "screen"; no accepted list exists for any screen parameter, so any value passes.
     */
    public static class Screen<E extends Event> extends Param<E> {
        Screen(E event) {
            super(event, "screen");
        }

        public E market_signup_form() {
            return value("market_signup_form");
        }
    }

    /**
     * launch_type and entry_screen offer only the values their accept lines list;
     * notification_type is neither required nor limited.
     */
    public static class app_launch extends Event {
        public app_launch() {
            super("app_launch");
        }

        public static app_launch with() {
            return new app_launch();
        }

        public LaunchType launch_type() {
            return new LaunchType(this);
        }

        public EntryScreen entry_screen() {
            return new EntryScreen(this);
        }

        public Param<app_launch> notification_type() {
            return new Param<>(this, "notification_type");
        }

        public static class LaunchType extends Param<app_launch> {
            LaunchType(app_launch event) {
                super(event, "launch_type");
            }

            public app_launch system_push() {
                return value("system_push");
            }

            public app_launch home_widget() {
                return value("home_widget");
            }
        }

        public static class EntryScreen extends Param<app_launch> {
            EntryScreen(app_launch event) {
                super(event, "entry_screen");
            }

            public app_launch upload_photo_picker() {
                return value("upload_photo_picker");
            }

            public app_launch photo_details() {
                return value("photo_details");
            }

            public app_launch album() {
                return value("album");
            }
        }
    }

    public static class market_signup_skip extends Event {
        public market_signup_skip() {
            super("market_signup_skip");
        }

        public static market_signup_skip with() {
            return new market_signup_skip();
        }

        public Screen<market_signup_skip> screen() {
            return new Screen<>(this);
        }
    }

    public static class market_signup_confirm extends Event {
        public market_signup_confirm() {
            super("market_signup_confirm");
        }

        public static market_signup_confirm with() {
            return new market_signup_confirm();
        }

        public Screen<market_signup_confirm> screen() {
            return new Screen<>(this);
        }
    }

    public static class market_signup_error extends Event {
        public market_signup_error() {
            super("market_signup_error");
        }

        public static market_signup_error with() {
            return new market_signup_error();
        }

        public Screen<market_signup_error> screen() {
            return new Screen<>(this);
        }

        public market_signup_error error_code(String errorCode) {
            param("error_code", errorCode);
            return this;
        }
    }

    /**
     * Both screen and photo_id are required; leaving either out asks onMissingParam.
     */
    public static class open_edit_try extends Event {
        public open_edit_try() {
            super("open_edit_try");
        }

        public static open_edit_try with() {
            return new open_edit_try();
        }

        public Screen<open_edit_try> screen() {
            return new Screen<>(this);
        }

        public open_edit_try photo_id(String photoId) {
            param("photo_id", photoId);
            return this;
        }
    }

    /**
     * The schema requires screen, and this class has no screen helper, so it must be set with
     * param("screen", ...) or onMissingParam is asked.
     */
    public static class upload_completed extends Event {
        public upload_completed() {
            super("upload_completed");
        }

        public static upload_completed with() {
            return new upload_completed();
        }
    }

    /**
     * This and the next three events take no parameters; their names are the ones IntercomDriver's
     * list forwards.
     */
    public static class photos_selection_limit_info extends Event {
        public photos_selection_limit_info() {
            super("photos_selection_limit_info");
        }

        public static photos_selection_limit_info with() {
            return new photos_selection_limit_info();
        }
    }

    public static class discover_cta_tap extends Event {
        public discover_cta_tap() {
            super("discover_cta_tap");
        }

        public static discover_cta_tap with() {
            return new discover_cta_tap();
        }
    }

    public static class upload_limit_snackbar extends Event {
        public upload_limit_snackbar() {
            super("upload_limit_snackbar");
        }

        public static upload_limit_snackbar with() {
            return new upload_limit_snackbar();
        }
    }

    public static class blog_read extends Event {
        public blog_read() {
            super("blog_read");
        }

        public static blog_read with() {
            return new blog_read();
        }
    }
}
