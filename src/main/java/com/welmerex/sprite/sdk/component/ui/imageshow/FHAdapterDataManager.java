/*
 * Keeps a list of preview image URLs and a list of weakly held DataSetObservers. Callers change
 * the URL list through the add, set and clear methods, then call notifyObservers, which calls
 * onChanged on each observer still alive. Weak references let observers be garbage-collected
 * without being removed explicitly.
 */
package com.welmerex.sprite.sdk.component.ui.imageshow;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FHAdapterDataManager {
	private final ArrayList<WeakReference<DataSetObserver>> mObservers = new ArrayList<>();
	
	private static FHAdapterDataManager sInstance;
	
	// 图片的URL
	public ArrayList<String> previewImgUrl = new ArrayList<>();
	
	public ArrayList<String> getPreviewInfo(){
		// Returns the live list itself, so changes made through it are seen by every holder.
		return previewImgUrl;
	}
	
	public void addPreviewInfo(String imgUrl){
		if(imgUrl == null || imgUrl.length() <=0){
			return ;
		}
		previewImgUrl.add(imgUrl);
	}
	
	public void setPreviewInfo(String imgUrl ,int y){
		if(imgUrl == null || imgUrl.length() <=0){
			return ;
		}
		// y must lie between 0 and size minus 1, as ArrayList.set throws IndexOutOfBoundsException
		// otherwise; null or empty URLs are ignored.
		previewImgUrl.set(y, imgUrl);
	}
	
	public void clearPrefiewInfo(){
		if(previewImgUrl == null){
			return ;
		}
		previewImgUrl.clear();
	}
	
	public void addObserver(DataSetObserver observer) {
        // An observer added twice is held twice and receives onChanged twice per notification.
        final WeakReference<DataSetObserver> obs = new WeakReference<>(observer);
        mObservers.add(obs);
    }
	
	public void clearAllObserver(){
		if(mObservers == null){
			return ;
		}
		mObservers.clear();
	}

    public void notifyObservers() {
        // Notify live observers and drop references that have been cleared.
        final ArrayList<WeakReference<DataSetObserver>> observers = mObservers;
        // Walking from the end lets remove(i) drop a cleared entry without shifting entries not
        // yet visited.
        for (int i = observers.size() - 1; i >= 0; --i) {
            final WeakReference<DataSetObserver> weak = observers.get(i);
            final DataSetObserver obs = weak.get();
            if (obs != null) {
                obs.onChanged();
            } else {
                observers.remove(i);
            }
        }
    }
}
