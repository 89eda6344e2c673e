/*
 * A process-wide holder of a single path list, shared through a synchronized getInstance. setPaths
 * is the only way to change the list that notifies observers.
 */
package com.welmerex.gaea.client.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The image files a photo preview shows, in order. Observers (the preview's pager) hear of each
 * change of the list.
 */
public class PhotoDataManager extends Observable {
	private static PhotoDataManager instance;

	private final ArrayList<String> paths = new ArrayList<String>();

	public static synchronized PhotoDataManager getInstance() {
		if (instance == null)
			instance = new PhotoDataManager();
		return instance;
	}

	/** The live list of file paths. */
	public ArrayList<String> getPaths() {
		// Callers get the same list object, not a copy. Changes made through it reach no observer.
		return paths;
	}

	/** Replaces the list with these files and tells the observers. */
	public void setPaths(List<String> files) {
		paths.clear();
		if (files != null)
			paths.addAll(files);
		// Observable sends nothing unless setChanged comes first. Observers receive the list
		// itself as the argument.
		setChanged();
		notifyObservers(paths);
	}
}
