/*
 * LRU cache whose size counts bitmap bytes, so maxSize is a byte budget; a 1000x750 bitmap at 4
 * bytes per pixel counts 3,000,000.
 */
package com.valrebex.tools;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

final class ThumbnailCache extends LruCache<String,BitmapDrawable>
{
	final FaxDocAdapter adapter;

	ThumbnailCache(FaxDocAdapter adapter,int maxSize)
	{
		super(maxSize);
		this.adapter = adapter;
	}
	
	@Override
	protected final int sizeOf(String key,BitmapDrawable value)
	{
		return value.getBitmap().getByteCount();
	}

}
