/*
 * Models one tagged person, parsed from and written to a flat JSON object. handle() gives the
 * person an identity: obvitro people, and those with no serviceType, are keyed by nickname, and
 * all others by serviceType and id. equals and hashCode both go through handle(), so lists and
 * hash sets treat two Person objects with the same handle as one person.
 */
package com.obvitro.sdk;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person tagged in a photo, from obvitro, facebook or twitter (serviceType).
 */
public final class Person implements Serializable {

	private static final long serialVersionUID = -2800020519567815353L;
	
	public String id;
	public String serviceType;
	public boolean twitter;
	public String fullname;
	public String nickname;

	public Person(JSONObject json) {
		// An absent or JSON-null key becomes "" rather than null, so a Person parsed from a JSON
		// object has no null string fields.
		try { this.id = json.isNull("id") == true?"":json.optString("id", ""); } catch(Exception e) {}
		try { this.serviceType = json.isNull("serviceType") == true?"":json.optString("serviceType", ""); } catch(Exception e) {}
		try { this.twitter = json.optBoolean("twitter", false); } catch(Exception e) {}
		try { this.fullname = json.isNull("fullname") == true?"":json.optString("fullname", ""); } catch(Exception e) {}
		try { this.nickname = json.isNull("nickname") == true?"":json.optString("nickname", ""); } catch(Exception e) {}
	}
	
	public Person() {
	}
	
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		// put with a null value drops the key, so a Person from the no-arg constructor writes no
		// "id", and that reads back as "".
		try { json.put("id", id); } catch (JSONException e) {}
		try { json.put("serviceType", serviceType); } catch (JSONException e) {}
		try { json.put("twitter", twitter); } catch (JSONException e) {}
		try { json.put("fullname", fullname); } catch (JSONException e) {}
		try { json.put("nickname", nickname); } catch (JSONException e) {}
		return json;
	}

	/** How the API names the person in a photo's people: the nickname, or service:id for facebook and twitter people. */
	public String handle() {
		// Example: serviceType "twitter" with id "42" gives "twitter:42", and serviceType
		// "obvitro" with nickname "sam" gives "sam"; the twitter flag plays no part.
		if (serviceType == null || serviceType.length() == 0 || "obvitro".equals(serviceType)) return nickname;
		return serviceType + ":" + id;
	}

	@Override
	public String toString() {
		return fullname != null && fullname.length() > 0 ? fullname : nickname;
	}

	/** Equal by handle, so a person built anew from the same JSON is found in a list. */
	@Override
	public boolean equals(Object o) {
		// A null handle, which only an obvitro-style person with a null nickname can have, makes
		// equals false even against the same object.
		return o instanceof Person && handle() != null && handle().equals(((Person) o).handle());
	}

	@Override
	public int hashCode() {
		return handle() == null ? 0 : handle().hashCode();
	}
	
	public static JSONArray toJSONArray(ArrayList<Person> input) {
		JSONArray result = new JSONArray();
		if (input == null) return result;
		for (Person n : input) {
			result.put(n.toJSON());
		}
		return result;
	}

	public static ArrayList<Person> fromJSONArray(JSONArray input) {
		ArrayList<Person> result = new ArrayList<Person>();
		if (input == null || input.length() < 1) return result;
		JSONObject json;
		int count = input.length();
		for (int i = 0; i < count; i++) {
			json = input.optJSONObject(i);
			if (json != null) result.add(new Person(json));
		}
		return result;
	}

	public static Person fromJSON(JSONObject input) {
		return new Person(input);
	}
}
