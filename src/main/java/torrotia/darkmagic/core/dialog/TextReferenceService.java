/*
 * Holds the current text store and answers lookups by id; setGlobals or setStore must run before
 * get or getSingle.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.darkmagic.core.userdata.Settings;

import java.util.List;

public class TextReferenceService {

	private TextStore textStore;

	public List<String> get(String id) {
		return textStore.get(id);
	}

	public String getSingle(String id) {
		// A missing id yields the id itself, because the store falls back to it.
		return textStore.get(id).get(0);
	}

	public void setGlobals(Settings.Language language) {
		this.textStore =  TextStore.loadStore("${maps}/global_textual", language);
	}

	/**
	 * Entries from the given path replace global entries with the same key.
	 */
	public void setStore(String path, Settings.Language language) {
		this.textStore = TextStore.merge(
				TextStore.loadStore("${maps}/global_textual", language),
				TextStore.loadStore(path, language));
	}

}
