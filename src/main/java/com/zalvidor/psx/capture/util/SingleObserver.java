package com.zalvidor.psx.capture.util;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * A class for attaching a single-fire listener for when a livedata element changes
 */
public final class SingleObserver
{
	/**
	 * Observes for changes in a livedata element, responds, then unsubscribes.
	 * @param lifecycleOwner The activity, service, or application that will respond to the change
	 * @param liveData       The livedata element to observe
	 * @param callback       The callback to respond to changes in the livedata element
	 * @param <T>            The type of the livedata element
	 */
	public static <T> void observe(LifecycleOwner lifecycleOwner, LiveData<T> liveData, Observer<T> callback)
	{
		liveData.observe(lifecycleOwner, new Observer<T>()
		{
			@Override
			public void onChanged(final T t)
			{
				// Removed before the callback runs, so a value set inside the callback does not
				// trigger this observer again. Only the first value delivered is handled.
				liveData.removeObserver(this);
				callback.onChanged(t);
			}
		});
	}
}
