/*
 * Merges events into a JSON object under three arrays: "i" for device data, "e" for page and timed
 * events, and "r" for exceptions. An entry is skipped when its serialized string already appears
 * in the target array. add returns the store, so calls can be chained.
 */
package us.melretix.bearing.report;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventStore {

	private JSONObject json;
	/**
	 * A static scratch list shared by all instances and rebuilt on every check, while add is
	 * synchronized only per instance.
	 */
	private static ArrayList<String> seenEntries = new ArrayList<String>();
	
	public EventStore(JSONObject json) {
		this.json = json;
	}

	/**
	 * 此条数据为新数据
	 * 
	 * @param persistEntries
	 * @param entry
	 * @return
	 * @throws JSONException
	 */
	private static boolean isNewEntry(JSONArray persistEntries, String entry)
			throws JSONException {
		boolean newEntry = true;
		seenEntries.clear();
		// Linear scan: each add copies the whole array to test for a duplicate.
		for (int i = 0; i < persistEntries.length(); i++) {
			seenEntries.add(persistEntries.getString(i));
		}
		if (seenEntries.contains(entry)) {
			newEntry = false;
		}
		return newEntry;
	}

	public final JSONObject getJson() {
		return json;
	}

	/**
	 * 往统计数据链中添加数据
	 * 
	 * @param event
	 * @return
	 */
	public final synchronized EventStore add(Event event) {
		try {
			if (event instanceof DeviceData) {
				if (json.has("i")) {
					//已有的数据
					JSONArray entries = json.getJSONArray("i");
					String entry = event.serialize();
					if (isNewEntry(entries, entry)) {
						json.getJSONArray("i").put(entry);
					} //else 舍弃重复的
				} else {
					json.put("i", new JSONArray().put(event.serialize()));
				}
			}
			// Both kinds share "e"; adding "t|home_apage|5" twice keeps only the first copy.
			if ( event instanceof PageEvent || event instanceof TimedEvent) {
				if (json.has("e")) {
					//已有的数据
					JSONArray entries = json.getJSONArray("e");
					String entry = event.serialize();
					if (isNewEntry(entries, entry)) {
						json.getJSONArray("e").put(entry);
					} //else 舍弃重复的
				} else {
					json.put("e", new JSONArray().put(event.serialize()));
				}
			}
		
			if (event instanceof ExceptionEvent) {
				if (json.has("r")) {
					JSONArray entries = json.getJSONArray("r");
					// Exceptions are stored as JSON objects rather than strings, unlike the other
					// two arrays.
					if (isNewEntry(entries, event.serialize())) {
						json.getJSONArray("r").put(new JSONObject(event.serialize()));
					}
				} else {
					json.put("r", new JSONArray().put(new JSONObject(event.serialize())));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return this;
	}

}
