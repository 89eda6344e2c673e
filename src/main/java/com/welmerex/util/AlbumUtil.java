/*
 * Loads every image row from the external media store once, while the singleton is built, and
 * groups the rows into albums by bucket id while also collecting a flat list of all photos.
 * getInstance builds the instance from the first context it receives and returns that same
 * instance on later calls, so media added afterwards is not reread. getAlbumList puts an extra
 * album holding the full photo list at the front on its first call. Every call returns the same
 * list objects, so callers share and can change them.
 */
package com.welmerex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.welmerex.mobileark.model.AlbumInfo;
import com.welmerex.mobileark.model.PhotoInfo;
import com.gzgas.mobileark.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumUtil {
	private Context mContext;
	private static AlbumUtil mInstance = null;
	private ContentResolver mResolver;
	
	private ArrayList<AlbumInfo> mAlbumList;
	private ArrayList<PhotoInfo> mPhotoList;
	private ArrayList<AlbumInfo> mAlbumListOut;

	private AlbumUtil(Context context) {
		this.mContext = context;
		this.mResolver = context.getContentResolver();
		mAlbumList= new ArrayList<AlbumInfo>();
		mPhotoList = new ArrayList<PhotoInfo>();
		mAlbumListOut = null;
		// The query runs inside the constructor, so both lists are already filled when getInstance
		// returns.
		getAlbumMap();
	}

	public static AlbumUtil getInstance(Context context) {
		if (mInstance == null ) {
			mInstance = new AlbumUtil(context);
		}
		return mInstance;
	}
	
	private void getAlbumMap() {
		String[] projection = {
				Media._ID, 
				Media.BUCKET_ID,
				Media.PICASA_ID, 
				Media.DATA, 
				Media.DISPLAY_NAME,
				Media.TITLE, 
				Media.SIZE, 
				Media.BUCKET_DISPLAY_NAME};

		Cursor cursor = mResolver.query(Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
		// Albums keyed by bucket id
		Map<String, AlbumInfo> albumInfoMap = new HashMap<String, AlbumInfo>();

		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndexOrThrow(Media._ID);
			int dataColumn = cursor.getColumnIndexOrThrow(Media.DATA);
			int albumColumn = cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
			int bucketIdColumn = cursor.getColumnIndexOrThrow(Media.BUCKET_ID);

			do {
				String imageId = cursor.getString(idColumn);
				String imagePath = cursor.getString(dataColumn);
				String albumName = cursor.getString(albumColumn);
				String bucketId = cursor.getString(bucketIdColumn);

				// The map only finds albums already seen. mAlbumList keeps them in the order each
				// bucket first appears in the cursor; for example, rows from buckets A, B, A give
				// albums [A, B] with counts 2 and 1.
				AlbumInfo albumItem = albumInfoMap.get(bucketId);
				if (albumItem == null) {
					albumItem = new AlbumInfo();
					
					albumItem.setName(albumName);
					
					albumInfoMap.put(bucketId, albumItem);
					
					mAlbumList.add(albumItem);
				}
				albumItem.setCount(albumItem.getCount() + 1);				
				PhotoInfo photoItem = new PhotoInfo();
				photoItem.setId(imageId);
				photoItem.setPath(imagePath);
				
				albumItem.addPhoto(photoItem);
				
				// Each photo object is shared by its album and the flat list.
				mPhotoList.add(photoItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	public ArrayList<AlbumInfo> getAlbumList() {
		// mAlbumListOut only records that the all-photos album was inserted. Without this check,
		// every call would insert another one at index 0.
		if (mAlbumListOut == null) {
			AlbumInfo albumItemAll = new AlbumInfo();
			albumItemAll.setName(mContext.getResources().getString(R.string.tv_photo_title));
			// The count is the total over all buckets, and the album holds mPhotoList itself
			// rather than a copy.
			albumItemAll.setCount(mPhotoList.size());
			albumItemAll.setPhotos(mPhotoList);
			// The "all photos" album goes first
			mAlbumList.add(0, albumItemAll);
			mAlbumListOut = mAlbumList;
		}
		return mAlbumList;
	}
	
	public ArrayList<PhotoInfo> getPhotoList() {
		return mPhotoList;
	}
}
